/*
 * Reads entries tagged JobStatusData from a DubModel payload. Each Item exposes the nested JobInfo
 * object stored under the key named by JobInfo.DTO_TYPE. getChildren handles the filtering and
 * parsing, and getJobInfo the second-level unwrapping.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class JobStatusData extends DubModel {
    
    public static String DTO_TYPE = "JobStatusData";
    
    public static JobStatusData cast(IModel model) {
        return model instanceof JsonModel ? new JobStatusData((JsonModel)model) : null;
    };

    public JobStatusData(JsonModel data) {
        super(data);
    }

    public JobStatusData() {
        super(new Hashtable());
    }

    public String getDTOType() {
        return DTO_TYPE;
    }
    
    /**
     * Each JobStatusData entry in the DTOCollection array is parsed from its JSON string into an
     * Item. No entries give an empty array.
     */
    public Item[] getChildren() {
        Item[] items = new Item[0];
        JsonModel[] children =  getChildren(DTO_TYPE);
        if(children!=null) {
            items = new Item[children.length];
            for(int i=0; i<children.length; i++) {
                items[i] = new Item( children[i] );
            }
            children = null;
            return items;
        }
        return items;
    }
    
    public static class Item extends JsonModel {

        public Item(JsonModel data) {
            super(data);
        }        
        
        /**
         * Unlike the MapInfo getters in ContactLiteData, there is no null check before wrapping
         * the nested Hashtable.
         */
        public JobInfo getJobInfo(){
            return new JobInfo(getHashtable(JobInfo.DTO_TYPE));
        }
    }
}
