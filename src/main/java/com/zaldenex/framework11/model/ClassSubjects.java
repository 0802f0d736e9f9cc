/*
 * Wraps a JsonModel whose data lists subjects under SubjectList; getChildren turns each entry into
 * an Item exposing subject code, description and institution. cast gives null for any object that
 * is not a JsonModel.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class ClassSubjects extends JsonModel {
    
    public static ClassSubjects cast(IModel model) {
        return (model instanceof JsonModel) ? new ClassSubjects((JsonModel) model) : null;
    }
    
    public ClassSubjects(JsonModel model) {
        super(model);
    }
    
    public Item[] getChildren() {
        // An empty array, not null, is returned when there is no data or no SubjectList; elements
        // must be Hashtables or the cast throws.
        Item[] arr = new Item[0];
        Hashtable data = getData();
        if (null != data) {
            Object[] voArr = getArray("SubjectList");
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
        
        public String getSubject() {
            // Keys here are capitalised: Subject, SubjectDescr and Institution.
            return getString("Subject");
        }

        public String getSubjectDescr() {
            return getString("SubjectDescr");
        }

        public String getInstitution() {
            return getString("Institution");
        }

    } // Item

} // class ClassSubjects
