/*
 * Wraps a JsonModel whose data lists booths under the booths key; getChildren exposes each entry
 * as an Item with venue accessors. cast wraps any JsonModel and gives null for anything else.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Booths extends JsonModel {

    public static Booths cast(IModel model) {
        return (model instanceof JsonModel) ? new Booths((JsonModel) model) : null;
    }
    
    public Booths(JsonModel model) {
        super(model);
    }
    
    public Booths() {
        super(new Hashtable());
    }
    
    public Item[] getChildren() {
        // Returns an empty array when there is no data or no booths list; each element must be a
        // Hashtable or the cast throws.
        Item[] arr = new Item[0];
        Hashtable data = getData();
        if (null != data) {
            Object[] voArr = getArray("booths");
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
        
        public Item() {
            super(new Hashtable());
        }
        
        public String getVenueName() {
            // Both accessors return whatever getString gives for their key; the lookup itself does
            // no checking.
            return getString("venueName");
        }

        public String getVenueKey() {
            return getString("venueKey");
        }
        
    } // Item
    
} // class Booths
