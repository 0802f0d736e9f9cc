/*
 * Stand-in for the J2ME JSON library com.org.json.me, which no registry serves: a JSON object
 * that hands the work on to the platform's org.json.JSONObject.
 */
package com.org.json.me;

import java.util.Hashtable;

public class JSONObject {

    final org.json.JSONObject mJson;

    public JSONObject() {
        mJson = new org.json.JSONObject();
    }

    public JSONObject(Hashtable map) {
        mJson = new org.json.JSONObject(map);
    }

    public JSONObject put(String key, Object value) throws JSONException {
        try {
            mJson.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JSONObject accumulate(String key, Object value) throws JSONException {
        try {
            mJson.accumulate(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public String toString() {
        return mJson.toString();
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).mJson;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).mJson;
        }
        return value;
    }
}
