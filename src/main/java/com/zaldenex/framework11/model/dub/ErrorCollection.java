/*
 * Reads a service error list stored as an array of Hashtables under the ErrorCollection key and
 * wraps each one as an Item.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ErrorCollection extends JsonModel {

    public static String DTO_TYPE = "ErrorCollection";

    /**
     * Returns null for null or non-JsonModel input.
     */
    public static ErrorCollection cast(IModel model) {
        return model instanceof JsonModel ? new ErrorCollection((JsonModel)model) : null;
    };

    public ErrorCollection(JsonModel data) {
        super(data);
    }

    /**
     * An absent data map or array yields an empty array. Elements must be Hashtables.
     */
    public Item[] getChildren() {
        Item[] items = new Item[0];
        Hashtable data_item = getData();
        if(data_item!=null) {
            Object[] array = getArray(DTO_TYPE);
            if(array!=null) {
                items = new Item[array.length];
                for(int i=0; i<array.length; i++) {
                    Hashtable h = (Hashtable)(array[i]);
                    items[i] = new Item( h );
                }
            }
        }
        return items;
    }

    public static class Item extends JsonModel {
        public Item(Hashtable data) {
            super(data);
        }
    }
}
