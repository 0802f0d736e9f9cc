/*
 * Wraps a JsonModel whose data lists campuses under CampusList; getChildren turns each entry into
 * an Item that reads campus, district, college and institution fields. cast builds a new wrapper
 * around any JsonModel and gives null for other objects, null included.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Campuses extends JsonModel {
    
    public static Campuses cast(IModel model) {
        return (model instanceof JsonModel) ? new Campuses((JsonModel) model) : null;
    }
    
    public Campuses(JsonModel model) {
        super(model);
    }
    
    public Item[] getChildren() {
        // An empty array comes back when there is no data or no CampusList; every element is cast
        // to Hashtable, so another element type throws ClassCastException.
        Item[] arr = new Item[0];
        Hashtable data = getData();
        if (null != data) {
            Object[] voArr = getArray("CampusList");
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
        
        public String getCampus() {
            // Keys here are capitalised, as Campus, DistrictCode and CampusDescr.
            return getString("Campus");
        }
        
        public String getDistrictCode() {
            return getString("DistrictCode");
        }
        
        public String getCollegeDescr() {
            return getString("CollegeDescr");
        }
        
        public String getCampusDescr() {
            return getString("CampusDescr");
        }
        
        public String getInstitution() {
            return getString("Institution");
        }
        
    } // Item
    
} // class Campuses
