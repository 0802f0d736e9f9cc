/*
 * Holds a person's name as prefix, given-name and family-name fields of a JSON object. It builds a
 * display string from these fields when no "formatted" field is present, and equality compares the
 * display strings ignoring case.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

public class Name extends JsonModel {
  public static String DTO_TYPE = "name";
  
  public Name(String prefix, String first, String last) {
    super(new Hashtable());
    set("prefix", prefix);
    set(C.JSON_GIVENNAME, first);
    set(C.JSON_FAMILYNAME, last);
  }

  public Name(Hashtable data) { super(data); }
  public Name(String json) { super(json); }
  
  public String getPrefix() { return getString("prefix"); }
  public String getFirst() { return getString(C.JSON_GIVENNAME); }
  public String getLast() { return getString(C.JSON_FAMILYNAME); }
  public String getFormatted() {
    String rc =  getString("formatted");
    if (rc == null) {
      String prefix = getPrefix();
      String first = getFirst();
      String last = getLast();
      // Spaces go only between parts that are present: prefix "Dr", first null and last "Lee" give
      // "Dr Lee", while all three null give the empty string.
      last = (last == null)? "" : ((first == null && prefix == null)? last : " " + last);
      first = (first == null)? "" : ((prefix == null)? first : " " + first);
      rc = ((prefix == null)? "" : prefix) + first + last;
    }
    return rc;
  }
  public String toString() { return getFormatted(); }
  public boolean equals(Object obj) {
    boolean rc = false;
    if (obj != null && obj instanceof Name) {
      rc = (((Name)obj).toString().equalsIgnoreCase(this.toString()))? true : false;
    }
    return rc;
  }
}
