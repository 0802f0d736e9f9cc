/*
 * Stand-in for the J2ME JSON library com.org.json.me, which no registry serves: a JSON array
 * that hands the work on to the platform's org.json.JSONArray.
 */
package com.org.json.me;

public class JSONArray {

    final org.json.JSONArray mJson;

    public JSONArray() {
        mJson = new org.json.JSONArray();
    }

    public JSONArray(String json) throws JSONException {
        try {
            mJson = new org.json.JSONArray(json);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}
