/*
 * Wraps a JsonModel whose data lists agenda entries under AgendaList; getChildren turns each entry
 * into an Item that reads its fields by key. cast builds a new wrapper around any JsonModel and
 * gives null for anything else.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

public class Agendas extends JsonModel {
    
    public static Agendas cast(IModel model) {
        return (model instanceof JsonModel) ? new Agendas((JsonModel) model) : null;
    }
    
    public Agendas(JsonModel model) {
        super(model);
    }

    public Item[] getChildren() {
        // Returns an empty array when there is no data or no AgendaList; each element is cast to
        // Hashtable, so any other type throws ClassCastException.
        Item[] arr = new Item[0];
        Hashtable data = getData();
        if (null != data) {
            Object[] voArr = getArray("AgendaList");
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
        
        public String getDescription() {
            return getString("description");
        }

        public long getEndDate() {
            // Both date getters return the long that getDate gives for their key.
            return getDate("endDate");
        }
        
        public String getId() {
            return getString("id");
        }
        
        public String getLocation() {
            return getString("location");
        }
        
        public String getSpeakerName() {
            return getString("speakerName");
        }

        public long getStartDate() {
            return getDate("startDate");
        }
        
        public String getTitle() {
            // Title and type are read through the shared lower-case key constants.
            return getString(C.JSON_TITLE_LOWER);
        }

        public String getType() {
            return getString(C.JSON_TYPE_LOWER);
        }
      
    } // Item

} // class Agendas
