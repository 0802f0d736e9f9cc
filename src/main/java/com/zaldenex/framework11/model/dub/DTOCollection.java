/*
 * Wraps a service response whose entries sit in a DTOCollection array. getChildren returns every
 * entry unfiltered, unlike DubModel.getChildren(String). The status flags, errors and
 * notifications are all read from this same model.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class DTOCollection extends DubModel {

    public static String DTO_TYPE = "DTOCollection";

    public static DTOCollection cast(IModel model) {
        return model instanceof JsonModel ? new DTOCollection((JsonModel)model) : null;
    };

    public DTOCollection(JsonModel data) {
        super(data);
    }

    /**
     * Each raw Hashtable becomes an Item directly, with no type filter or JSON parsing. A missing
     * data map or array gives an empty result.
     */
    public Item[] getChildren() {
        Item[] items = new Item[0];
        Hashtable data_item = getData();
        if(data_item!=null) {
            Object[] array = getArray(DTOCollection.DTO_TYPE);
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
    public boolean isResultTrue(){
        return getBoolean(C.JSON_ISRESULTTRUE);
    }
    
    public boolean isSuccess(){
        return getBoolean(C.JSON_ISSUCCESS);
    }
    
    /**
     * Views this same model as an ErrorCollection, whose getChildren reads the ErrorCollection key
     * rather than DTOCollection.
     */
    public ErrorCollection getErrorCollection(){
        return ErrorCollection.cast(this);
    }
    
    public NotificationMessageData getNotificationMessageData(){
        return NotificationMessageData.cast(this);
    }

    public static class Item extends JsonModel {
        public Item(String json_dub_data) {
            super(json_dub_data);
        }
        public Item(Hashtable data_items) {
            super(data_items);
        }        
    }
}
