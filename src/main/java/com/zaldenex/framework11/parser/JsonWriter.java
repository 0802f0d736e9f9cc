package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.util.ObjectArray;

import org.json.JSONObject;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes Hashtables as JSON objects, ObjectArrays as arrays and every other value as a JSON
 * string of its text, so that JsonReader reads back the same data.
 */
public class JsonWriter {

	public String write(Hashtable data) {
		StringBuilder sb = new StringBuilder();
		append(sb, data);
		return sb.toString();
	}

	private void append(StringBuilder sb, Object value) {
		if (value instanceof Hashtable) {
			Hashtable h = (Hashtable) value;
			sb.append('{');
			for (Enumeration e = h.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				sb.append(JSONObject.quote(key.toString())).append(':');
				append(sb, h.get(key));
				if (e.hasMoreElements()) sb.append(',');
			}
			sb.append('}');
		} else if (value instanceof ObjectArray) {
			Object[] a = ((ObjectArray) value).array();
			sb.append('[');
			for (int i = 0; i < a.length; i++) {
				if (i > 0) sb.append(',');
				append(sb, a[i]);
			}
			sb.append(']');
		} else {
			sb.append(JSONObject.quote(String.valueOf(value)));
		}
	}
}
