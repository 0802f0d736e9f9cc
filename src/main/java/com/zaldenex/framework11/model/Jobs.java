/*
 * Reads job listings from the "jobs" array of a JSON object and exposes each one as an Item. An
 * Item has string fields such as salary, title and web page, plus a nested address. getChildren
 * wraps each stored map without copying it.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

public class Jobs extends JsonModel {
  
  static public Jobs cast(IModel model) {
    return (model instanceof JsonModel)? new Jobs((JsonModel)model) : null;
  }

  public Jobs(JsonModel data) { super(data); }
  public Item[] getChildren() {
    Item[] rc = new Item[0];
    Hashtable ht = getData();
    if (ht != null) {
      Object[] array = getArray("jobs");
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
    public String getName() { return getString(C.JSON_NAME_LOWER); }
    public String getSalary() { return getString("salary"); }
    public String getTitle() { return getString(C.JSON_TITLE_LOWER); }
    public String getWebPage() { return getString("webPage"); }
    /**
     * Returns null when "address" is missing or is not a nested object; otherwise wraps that
     * nested map as an Addresses.Item.
     */
    public Addresses.Item getAddress() { 
      Addresses.Item rc = null;
      Hashtable ht = getHashtable("address");
      if (ht != null) rc = new Addresses.Item(ht);
      return rc;
    }
    public String getDescription() { return getString("description"); }
    public String getField() { return getString("field"); }
  }
}
