/*
 * Builds the JSON request envelope sent to a service. The constructor fills the header fields and
 * an empty collection array; addDubData and subclasses then append typed entries to that array,
 * setSecurityToken attaches a token object, and toJson serialises the whole envelope. Each entry
 * holds a model's JSON as text, after fixDate has escaped the slashes of date literals, next to
 * its type name. The static photo-path helpers build request paths signed with Util.hmac over the
 * access id and the path. The methods that change the envelope catch and print their own failures,
 * so bad input leaves out that piece instead of throwing.
 */
package com.zaldenex.framework11.dto;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.dub.DTOCollection;
import com.zaldenex.framework11.model.dub.DubModel;
import com.zaldenex.framework11.model.dub.SecurityToken;
import org.json.JSONArray;
import org.json.JSONObject;

public class DTODub implements IDTO {
    
    // Members
    //
    private JSONObject mJson;
    private String mServiceUrl;
    
    // Constructors
    //
    public DTODub(String serviceUrl) {
        // The URL must be set before doDubContainer runs, because that method copies it into the
        // ServiceLocation header.
        mServiceUrl = serviceUrl;
        doDubContainer();
    }
    
    public String getEndpoint() {
        return mServiceUrl;
    }
    
    public void reset(String serviceUrl) {
        // Clearing the envelope is what lets doDubContainer rebuild it; while the old object
        // exists, its null check keeps the previous entries and URL.
        mJson = null;
        mServiceUrl = serviceUrl;
        doDubContainer();
    }
    
    public void setSecurityToken(SecurityToken st) {
        try {
            // put replaces any token already stored under this key, so only the last call counts.
            mJson.put(SecurityToken.DTO_TYPE, new JSONObject(st.getData()));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    public String toJson() {
        return mJson.toString();
    }
    
    public void addDubData(DubModel model) {
        JSONObject dtoJson = new JSONObject();
        try {
            // The model's JSON is stored as a string, so the entry carries JSON text rather than a
            // nested object; if an earlier put throws, nothing is added.
            dtoJson.put(C.JSON_DTOJSON, fixDate(model.toJson()));
            dtoJson.put(C.JSON_DTOTYPE, model.getDTOType());
            addToCollection(dtoJson);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    public static String getPersonPhotoPath(String pvId, String accessId, String sharedHashKey) {
        return getPhotoPath("getpersonimage", pvId, accessId, sharedHashKey);
    }
    
    public static String getCardPhotoPath(String pvId, String accessId, String sharedHashKey) {
        return getPhotoPath("getcardimage", pvId, accessId, sharedHashKey);
    }
    
    public static String getContactPhotoPath(String contactUserId, String accessId, String sharedHashKey) {
        return getPhotoPath("getcontactimage", contactUserId, accessId, sharedHashKey);
    }
    
    public static String getPhotoPath(String rawType, String rawTypeId, String accessId, String sharedHashKey) {
        // For rawType getcardimage, id 42 and access id a1 the path is
        // /raw/getcardimage/photo/web/42/3_0/a1, and the appended segment is Util.hmac of "a1"
        // followed by that path.
        String path = "/raw/" + rawType + "/photo/web/" + rawTypeId + "/3_0/" + accessId;
        path += "/" + Util.hmac(accessId+path, sharedHashKey);
        return path;
    }
    
    // Package Methods
    //
    void addToCollection(JSONObject json) {
        try {
            // accumulate appends to the JSONArray that doDubContainer stored under this key, so
            // even a single entry stays inside an array.
            mJson.accumulate(DTOCollection.DTO_TYPE, json);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    // Escapes the slashes around "/Date(...)/" values
    static String fixDate(String json) {
        String rc = null;
        if (null != json) {
            StringBuffer buf = new StringBuffer(json);
            
            // Positions are found in the unchanged json, and j counts the backslashes already
            // inserted so each insert is shifted. For {"d":"/Date(1)/"} the quote is found at 5,
            // so the first insert goes at 6; then ')' is at 13, so the second goes at 13+1+1=15,
            // giving {"d":"\/Date(1)\/"}. Null input returns null.
            int j = 0;
            for (int i = json.indexOf("\"/Date"); i > 0 && i < json.length()-3; i = json.indexOf("\"/Date", i)) {
                buf.insert(i+1+j++, '\\');
                i = json.indexOf(")/\"", i);
                if (i > 0) {
                    buf.insert(i+1+j++, '\\');
                } else {
                    // No closing marker follows, so no later date is whole either.
                    break;
                }
            }
            
            rc = buf.toString();
        }
        return rc;
    }
    
    // Private Methods
    //
    private void doDubContainer() {
        if (null == mJson) {
            mJson = new JSONObject();
            try {
                mJson.put("ExternalAPIKey", C.DUB_EXTERNAL_API_KEY);
                mJson.put("ServiceLocation", mServiceUrl);
                mJson.put("ActionVerb", C.DUB_ACTION_VERB);
                mJson.put("APIVersion", C.DUB_API_VERSION);
                mJson.put("Source", C.DUB_SOURCE);
                mJson.put(DTOCollection.DTO_TYPE, new JSONArray());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
} // class DTODub
