/*
 * Extracts entries tagged IdentifierData from a DubModel payload and wraps each as an Item. cast,
 * the JsonModel constructor and the empty constructor cover parsing, adapting and building.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class IdentifierData extends DubModel {
    
    public static String DTO_TYPE = "IdentifierData";
    
    /**
     * instanceof makes the result null for a null model.
     */
    public static IdentifierData cast(IModel model) {
        return model instanceof JsonModel ? new IdentifierData((JsonModel)model) : null;
    };

    public IdentifierData(JsonModel data) {
        super(data);
    }

    public IdentifierData() {
        super(new Hashtable());
    }

    public String getDTOType() {
        return DTO_TYPE;
    }
    
    /**
     * Delegates to DubModel.getChildren with this class's type, so only IdentifierData entries are
     * returned, parsed from their embedded JSON. No matches give an empty array.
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

        public Item(JsonModel model) {
            super(model);
        }

    }
    
}
