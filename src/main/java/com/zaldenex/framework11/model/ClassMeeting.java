/*
 * Wraps a JsonModel and lists its classMeeting entries as Items. Classes.Item.getClassMeeting
 * applies cast to a class record, so the meetings read are those nested in that record.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class ClassMeeting extends JsonModel {
    
    public static ClassMeeting cast(IModel model) {
        return (model instanceof JsonModel) ? new ClassMeeting((JsonModel) model) : null;
    }
    
    public ClassMeeting(JsonModel model) {
        super(model);
    }
    
    public Item[] getChildren() {
        // Returns an empty array when there is no data or no classMeeting list; each element is
        // cast to Hashtable.
        Item[] arr = new Item[0];
        Hashtable data = getData();
        if (null != data) {
            Object[] voArr = getArray("classMeeting");
            if (null != voArr) {
                arr = new Item[voArr.length];
                for (int i = 0; i < voArr.length; i++) {
                    arr[i] = new Item((Hashtable)voArr[i]);
                }
                return arr;
            }
        }
        return arr;
    }
    
    /* ========================================================================
     * Item Class
     * ======================================================================== */

    public static class Item extends JsonModel {

        /**
         * Item adds no accessors; its fields are read through JsonModel's own getters.
         */
        public Item(Hashtable data) {
            super(data);
        }
        
        
    } // Item
    
} // class ClassMeeting
