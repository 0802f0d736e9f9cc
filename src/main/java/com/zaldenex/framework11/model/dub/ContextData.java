/*
 * Reads entries tagged ContextData from a DubModel payload and wraps each one as a plain JsonModel
 * item. cast and the constructors adapt an existing model or start empty.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ContextData extends DubModel {
    
    public static String DTO_TYPE = "ContextData";

    /**
     * A null or non-JsonModel argument yields null.
     */
    public static ContextData cast(IModel model) {
        return model instanceof JsonModel ? new ContextData((JsonModel)model) : null;
    };

    public ContextData(JsonModel data) {
        super(data);
    }

    public ContextData() {
        super(new Hashtable());
    }

    public String getDTOType() {
        return DTO_TYPE;
    }
    
    /**
     * Filters the inherited DTOCollection array by type ContextData and parses each match's
     * embedded JSON. For example, entries typed [ContextData, X, ContextData] give two Items, and
     * no matches give an empty array.
     */
    public Item[] getChildren() {
        Item[] items = new Item[0];
        JsonModel[] children =  getChildren(ContextData.DTO_TYPE);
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

    }
}
