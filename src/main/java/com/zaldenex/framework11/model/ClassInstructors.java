/*
 * Reads instructor entries from the classInstructor list, overriding getChildren from Instructors
 * to use that key. Classes.Item.getClassInstructors wraps a class record through cast, so the list
 * is read from inside that record.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class ClassInstructors extends Instructors {
    
    public static ClassInstructors cast(IModel model) {
        return (model instanceof JsonModel) ? new ClassInstructors((JsonModel) model) : null;
    }
    
    public ClassInstructors(JsonModel model) {
        super(model);
    }
    
    public Item[] getChildren() {
        // Returns an empty array when there is no data or no list; elements must be Hashtables.
        Item[] arr = new Item[0];
        Hashtable data = getData();
        if (null != data) {
            Object[] voArr = getArray("classInstructor");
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

}
