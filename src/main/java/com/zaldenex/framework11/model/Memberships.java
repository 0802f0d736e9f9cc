/*
 * Reads the "membershipList" array of a JSON object and wraps each element map in an Item whose
 * only field is the "membership" string.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Memberships extends JsonModel {
  
  static public Memberships cast(IModel model) {
    return (model instanceof JsonModel)? new Memberships((JsonModel)model) : null;
  }

  public Memberships(JsonModel data) { super(data); }
  public Item[] getChildren() {
    // Gives an empty array, never null, when the list is missing.
    Item[] rc = new Item[0];
    Hashtable ht = getData();
    if (ht != null) {
      Object[] array = getArray("membershipList");
      if (array != null) {
        rc = new Item[array.length];
        for (int i = 0; i < array.length; i++) {
          // An element that is not a Hashtable throws ClassCastException.
          rc[i] = new Item((Hashtable)array[i]);
        }
      }
    }
    return rc;   
  }
  
  public static class Item extends JsonModel {
    public Item(Hashtable data) { super (data); }
    public String getMembership() { return getString("membership"); }
  }
}
