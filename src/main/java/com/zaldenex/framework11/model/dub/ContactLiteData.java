/*
 * Reads one DTO type, ContactLiteData, out of a DubModel payload and exposes each matching entry
 * as a contact item. cast and the constructors wrap an existing JsonModel or start from an empty
 * Hashtable. getChildren walks the inherited DTOCollection lookup. The items add two optional
 * nested map-info objects on top of Contacts.Item.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ContactLiteData extends DubModel {
    
    private static String DTO_TYPE = "ContactLiteData";

    /**
     * Returns null for anything that is not a JsonModel, including null, because instanceof is
     * false for null.
     */
    public static ContactLiteData cast(IModel model) {
        return model instanceof JsonModel ? new ContactLiteData((JsonModel)model) : null;
    };

    public ContactLiteData(JsonModel data) {
        super(data);
    }

    public ContactLiteData() {
        super(new Hashtable());
    }

    public String getDTOType() {
        return DTO_TYPE;
    }
    
    /**
     * Each inherited match under DTOCollection whose type is ContactLiteData becomes one Item, in
     * array order. With no matches the result is an empty array, never null.
     */
    public Item[] getChildren() {
        Item[] items = new Item[0];
        JsonModel[] children =  getChildren(ContactLiteData.DTO_TYPE);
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
    
    public static class Item extends Contacts.Item {
        
        public Item() {
            super(new Hashtable());
        }

        public Item(JsonModel data) {
            super(data);
        }        

        public Item(Hashtable hashtable) {
            super(hashtable);
        }
        
        /**
         * Returns null when the workMapInfo key has no nested object, so callers must check before
         * reading coordinates.
         */
        public MapInfo getWorkMapInfo(){
        		Hashtable mapInfoObj = getHashtable("workMapInfo");
        		return mapInfoObj == null ? null : new MapInfo(mapInfoObj);
        }
        public MapInfo getPersonalMapInfo(){
        		Hashtable mapInfoObj = getHashtable("personalMapInfo");
        		return mapInfoObj == null ? null : new MapInfo(mapInfoObj);
        }
    }
}
