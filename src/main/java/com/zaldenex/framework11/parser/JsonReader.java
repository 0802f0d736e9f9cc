package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.util.ObjectArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Reads JSON text into Hashtables (objects), ObjectArrays (arrays) and Strings (every scalar, as
 * its text). A JSON null leaves its key or element out.
 */
public class JsonReader {

	/**
	 * Returns null for null input or text that is not JSON.
	 */
	public Object read(String json) {
		Object rc = null;
		if (json != null) {
			try {
				JSONTokener tokener = new JSONTokener(json);
				Object value = tokener.nextValue();
				// org.json reads a bare word as a string and stops after the first value; neither
				// is JSON text
				boolean bareWord = value instanceof String && json.trim().charAt(0) != '"';
				if (!bareWord && tokener.nextClean() == 0) {
					rc = convert(value);
				}
			} catch (JSONException e) {
				rc = null;
			}
		}
		return rc;
	}

	private Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			Hashtable rc = new Hashtable();
			for (Iterator i = o.keys(); i.hasNext();) {
				String key = (String) i.next();
				Object v = convert(o.get(key));
				if (v != null) {
					rc.put(key, v);
				}
			}
			return rc;
		}
		if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			ObjectArray rc = new ObjectArray();
			for (int i = 0; i < a.length(); i++) {
				// add skips null, so JSON nulls drop out
				rc.add(convert(a.get(i)));
			}
			return rc;
		}
		return (value == null || JSONObject.NULL.equals(value)) ? null : value.toString();
	}
}
