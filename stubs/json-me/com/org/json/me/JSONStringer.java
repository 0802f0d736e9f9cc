/*
 * Stand-in for the J2ME JSON library com.org.json.me, which no registry serves: a JSON writer
 * that hands the work on to the platform's org.json.JSONStringer.
 */
package com.org.json.me;

public class JSONStringer {

    private interface Step {
        void run() throws org.json.JSONException;
    }

    private final org.json.JSONStringer mJson = new org.json.JSONStringer();

    private JSONStringer step(Step step) throws JSONException {
        try {
            step.run();
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    public JSONStringer object() throws JSONException {
        return step(mJson::object);
    }

    public JSONStringer endObject() throws JSONException {
        return step(mJson::endObject);
    }

    public JSONStringer array() throws JSONException {
        return step(mJson::array);
    }

    public JSONStringer endArray() throws JSONException {
        return step(mJson::endArray);
    }

    public JSONStringer key(String name) throws JSONException {
        return step(() -> mJson.key(name));
    }

    public JSONStringer value(Object value) throws JSONException {
        return step(() -> mJson.value(JSONObject.unwrap(value)));
    }

    public String toString() {
        return mJson.toString();
    }
}
