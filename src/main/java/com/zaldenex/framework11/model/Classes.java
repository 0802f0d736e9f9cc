/*
 * Wraps a JsonModel whose data lists class sections under ClassList; getChildren turns each entry
 * into an Item. Item reads scheduling, enrolment and status fields, and opens its nested meeting,
 * instructor and requirement lists through the cast methods of ClassMeeting, ClassInstructors and
 * ClassRequirements. Those wrappers read the classMeeting, classInstructor and classRequirement
 * arrays stored inside the same class record.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Classes extends JsonModel {
    
    public static Classes cast(IModel model) {
        return (model instanceof JsonModel) ? new Classes((JsonModel) model) : null;
    }
    
    public Classes(JsonModel model) {
        super(model);
    }
    
    public Item[] getChildren() {
        // Returns an empty array when there is no data or no ClassList; every element is cast to
        // Hashtable, so another element type throws ClassCastException.
        Item[] arr = new Item[0];
        Hashtable data = getData();
        if (null != data) {
            Object[] voArr = getArray("ClassList");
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
        
        public String getInstitution() {
            return getString("institution");
        }
        
        public String getTermNo() {
            return getString("termNo");
        }
        
        public String getClassNo() {
            return getString("classNo");
        }
        
        public String getCourseId() {
            return getString("courseId");
        }
        
        public String getCourseOfferNo() {
            return getString("courseOfferNo");
        }
        
        public String getSessionCode() {
            return getString("sessionCode");
        }
        
        public String getClassSection() {
            return getString("classSection");
        }
        
        public String getClassEndDate() {
            // Dates are returned as the raw strings stored in the record, not converted through
            // getDate as in Agendas.
            return getString("classEndDate");
        }
        
        public String getClassStartDate() {
            return getString("classStartDate");
        }
        
        public String getCourseDescr() {
            return getString("courseDescr");
        }
        
        public String getSubject() {
            return getString("subject");
        }
        
        public String getSubjectDescr() {
            return getString("subjectDescr");
        }
        
        public String getCatalogNo() {
            return getString("catalogNo");
        }
        
        public String getClassTitle() {
            return getString("classTitle");
        }
        
        public String getClassDescr() {
            return getString("classDescr");
        }
        
        public String getEnrollmentStatus() {
            return getString("enrollmentStatus");
        }
        
        public String getClassType() {
            return getString("classType");
        }
        
        public String getEnrollmentCap() {
            // Capacities and totals are also returned as strings; callers must parse them to do
            // arithmetic.
            return getString("enrollmentCap");
        }
        
        public String getWaitListCap() {
            return getString("waitListCap");
        }
        
        public String getEnrollmentTotal() {
            return getString("enrollmentTotal");
        }

        public String getWaitListTotal() {
            return getString("waitListTotal");
        }
        
        public String getClassStatus() {
            return getString("classStatus");
        }
        
        public String getCourseDescrLong() {
            return getString("courseDescrLong");
        }
        
        public ClassMeeting getClassMeeting() {
            // Wraps this same item, so the meeting list is read from the classMeeting array inside
            // this class record; since Item is a JsonModel, cast never gives null here.
            return ClassMeeting.cast(this);
        }
        
        public ClassInstructors getClassInstructors() {
            // Also wraps this item; ClassInstructors reads its classInstructor array.
            return ClassInstructors.cast(this);
        }
        
        public ClassRequirements getClassRequirements() {
            // Also wraps this item; ClassRequirements reads its classRequirement array.
            return ClassRequirements.cast(this);
        }

    } // Item
    
} // class Classes
