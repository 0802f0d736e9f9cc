/*
 * Wraps a JsonModel whose data lists assignments under the Assignments key, exposing each entry as
 * an Item with read-only accessors.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

public class Assignments extends JsonModel {
    
    public static Assignments cast(IModel model) {
        return (model instanceof JsonModel) ? new Assignments((JsonModel) model) : null;
    }
    
    public Assignments(JsonModel model) {
        super(model);
    }

    public Item[] getChildren() {
        // Returns an empty array when there is no data or no list; non-Hashtable elements make the
        // cast throw.
        Item[] arr = new Item[0];
        Hashtable data = getData();
        if (null != data) {
            Object[] voArr = getArray("Assignments");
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
        
        public Item(Hashtable data) {
            super(data);
        }
        
        public String getDescription() {
            // Keys in this item are capitalised: Description, DueDate and Url.
            return getString("Description");
        }

        public long getDueDate() {
            return getDate("DueDate");
        }
        
        public String getName() {
            return getString(C.JSON_NAME);
        }
        
        public String getUrl() {
            return getString("Url");
        }

    } // Item

} // class Assignments
