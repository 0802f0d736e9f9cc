/*
 * Pairs a name and a value as two string fields of a JSON object; a null argument leaves that
 * field absent, so its getter returns null.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

public class NameValue extends JsonModel {
  
  public NameValue(String name, String value) {
    this();
    set(C.JSON_NAME, name);
    set(C.JSON_VALUE, value);
  }

  public NameValue(Hashtable data) { super(data); }
  public NameValue() { super(new Hashtable()); } 
  
  public String getValue() { return getString(C.JSON_VALUE); }
  public String getName() { return getString(C.JSON_NAME); }
}
