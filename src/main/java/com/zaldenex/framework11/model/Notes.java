/*
 * Wraps a JSON object whose "notes" key holds a list of note records; getChildren wraps each
 * element map in an Item that exposes its "note" string.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Notes extends JsonModel {
  
  static public Notes cast(IModel model) {
    return (model instanceof JsonModel)? new Notes((JsonModel)model) : null;
  }

  public static String DTO_TYPE = "notes";
  public Notes(JsonModel data) { super(data); }
  public Item[] getChildren() {
    // Callers get an empty array, not null, when the key is absent or holds no list.
    Item[] rc = new Item[0];
    Hashtable ht = getData();
    if (ht != null) {
      Object[] array = getArray(DTO_TYPE);
      if (array != null) {
        rc = new Item[array.length];
        for (int i = 0; i < array.length; i++) {
          rc[i] = new Item((Hashtable)array[i]);
        }
      }
    }
    return rc;   
  }
  
  public static class Item extends JsonModel {
    public Item() { super(new Hashtable()); }
    public Item(Hashtable data) { super(data); }
    public String getNote() { return getString("note"); }
  }
}
