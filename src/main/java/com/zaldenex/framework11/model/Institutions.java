/*
 * Wraps a JSON object whose "institution" key holds a list of entries, each with "institution" and
 * "institutionDescr" string fields. addItem appends an entry's map under that key, and getChildren
 * wraps each stored map back into an Item.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Institutions extends JsonModel {
  
  static public Institutions cast(IModel model) {
    return (model instanceof JsonModel)? new Institutions((JsonModel)model) : null;
  }

  public static String DTO_TYPE = "institution";
  public Institutions(JsonModel data) { super(data); }
  public Institutions() { super(new Hashtable()); } 
  public void addItem(Item item) { 
    if (item != null) addToArray(DTO_TYPE, item.getData());
  }
  
  public Item[] getChildren() {
    // Starts as an empty array so callers get zero items, not null, when the list key is missing.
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
    public Item(Hashtable data) { super(data); }
    public Item() { super(new Hashtable()); } 
    public String getInstitution() { return getString("institution"); }
    public String getInstitutionDescr() { return getString("institutionDescr"); }
  }
}
