/*
 * Builds a DTODub envelope carrying at most one TrackingData entry, added in the constructor right
 * after the base class has set up the header and the empty collection.
 */
package com.zaldenex.framework11.dto;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Hashtable;

public class DTOTrack extends DTODub {

    // Constructors
    //
    public DTOTrack(String serviceUrl, StringBuffer pageViews, Hashtable profileData) {
        super(serviceUrl);
        doDTOJsonBody(pageViews, profileData);
    }
    
    // Private Methods
    //
    private void doDTOJsonBody(StringBuffer pageViews, Hashtable profileData) {
        JSONObject entry = new JSONObject();
        JSONObject dtoJson = new JSONObject();
        try {
            dtoJson.put("TrackingId", Util.getAnonymousId());
            
            // Profile and PageViews are left out, not set to null, when their inputs are null.
            if (null != profileData) {
                dtoJson.put("Profile", new JSONObject(profileData));
            }
            
            if (null != pageViews) {
                // Page-view text that is not a JSON array makes this throw; because
                // addToCollection comes last, no entry is added.
                dtoJson.put("PageViews", new JSONArray(pageViews.toString()));
            }
            
            entry.put(C.JSON_DTOJSON, fixDate(dtoJson.toString()));
            entry.put(C.JSON_DTOTYPE, "TrackingData");
            addToCollection(entry);
            
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

} // class DTOTrack
