/*
 * Wraps a job description whose payload is a nested Hashtable under the Items key. It can be built
 * empty, from a JsonModel or from a raw Hashtable, as JobStatusData.Item does.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class JobInfo extends JsonModel {

    public static String DTO_TYPE = "JobInfo";
    
    public static JobInfo cast(IModel model) {
        return model instanceof JsonModel ? new JobInfo((JsonModel)model) : null;
    }
    
    public JobInfo(){
       super(new Hashtable());
    }

    public JobInfo(JsonModel data) {
        super(data);
    }
    
    public JobInfo(Hashtable data){
       super(data);
    }
    
    /**
     * Returns the nested Items object as a raw Hashtable, not wrapped.
     */
    public Hashtable getItems(){
        return getHashtable("Items");
    }
}
