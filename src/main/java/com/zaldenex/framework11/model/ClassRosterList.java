/*
 * Wraps a JsonModel whose data lists roster members under ClassRosterList; each entry becomes an
 * Item exposing names, user name and a faculty flag. cast gives null for anything that is not a
 * JsonModel.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class ClassRosterList extends JsonModel {
    
    public static ClassRosterList cast(IModel model) {
        return (model instanceof JsonModel) ? new ClassRosterList((JsonModel) model) : null;
    }
    
    public ClassRosterList(JsonModel model) {
        super(model);
    }
    
    public Item[] getChildren() {
        // Returns an empty array when there is no data or no list; each element is cast to
        // Hashtable, so any other type throws ClassCastException.
        Item[] arr = new Item[0];
        Hashtable data = getData();
        if (null != data) {
            Object[] voArr = getArray("ClassRosterList");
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
        
        public String getFirstName() {
            return getString("FirstName");
        }

        public String getLastName() {
            return getString("LastName");
        }
        public String getUserName() {
            return getString("UserName");
        }
        public boolean isFaculty() {
            // The faculty flag comes from getBoolean on the IsFaculty key.
            return getBoolean("IsFaculty");
        }


    } // Item

} // class ClassRosterList
