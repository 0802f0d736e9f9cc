/*
 * Wraps a JsonModel whose data lists planned courses under PlannerList. getChildren turns each
 * entry into an Item exposing catalog number, subject, offer number, course id and title, all as
 * strings. cast wraps any JsonModel and gives null for anything else, null included.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class ClassPlanner extends JsonModel {
    
    public static ClassPlanner cast(IModel model) {
        return (model instanceof JsonModel) ? new ClassPlanner((JsonModel) model) : null;
    }
    
    public ClassPlanner(JsonModel model) {
        super(model);
    }
    
    public Item[] getChildren() {
        // An empty array is returned when there is no data or no PlannerList; every element is
        // cast to Hashtable, so any other type throws ClassCastException.
        Item[] arr = new Item[0];
        Hashtable data = getData();
        if (null != data) {
            Object[] voArr = getArray("PlannerList");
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
        
        public String getCatalogNo() {
            // Keys in this item start in lower case, such as catalogNo and courseTitle.
            return getString("catalogNo");
        }
        
        public String getSubject() {
            return getString("subject");
        }
        
        public String getSubjectDescr() {
            return getString("subjectDescr");
        }        
        
        public String getCourseOfferNo() {
            return getString("courseOfferNo");
        }
  
        public String getCourseId() {
            return getString("courseId");
        }
        
        public String getCourseTitle() {
            return getString("courseTitle");
        }

    } // Item
    
} // class ClassPlanner
