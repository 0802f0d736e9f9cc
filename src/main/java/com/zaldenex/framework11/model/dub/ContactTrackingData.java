/*
 * Builds an outgoing tracking record for one action on one contact. The constructor stamps the
 * creation and start times, and the setters fill in the contact id, contact type and action type.
 */
package com.zaldenex.framework11.model.dub;

import java.util.Date;
import java.util.Hashtable;

public class ContactTrackingData extends DubModel {

    /**
     * Action codes for setActionType. The setter stores any int, so only these values carry
     * meaning.
     */
    public static int ACTION_TYPE_VIEW = 1;
    public static int ACTION_TYPE_EMAIL= 2;
    public static int ACTION_TYPE_CALL = 3;
    public static int ACTION_TYPE_TEXT = 4;

    /**
     * Contact type codes for setType.
     */
    public static int TYPE_BUSINESS = 1;
    public static int TYPE_PERSONAL = 2;
    public static int TYPE_SERVICE_PROVIDER = 3;

    public static String DTO_TYPE = "ContactTrackingData";
    
    /**
     * One Date instance backs both fields, so CreatedDate and StartDate always hold the same
     * moment.
     */
    public ContactTrackingData() {
        super(new Hashtable());
        Date date = new Date();
        set("CreatedDate"   ,date);
        set("StartDate"     ,date);
    }

    public String getDTOType() {
        return ContactTrackingData.DTO_TYPE;
    }
    
    public void setContactId(String contactId) {
        set("ContactId",contactId);
    }
    
    public void setType(int type) {
        set("Type",type);
    }

    public void setActionType(int actionType) {
        set("ActionType",actionType);
    }

}
