/*
 * Wraps a JSON object whose "ims" key holds a list of instant-messenger entries. addItem appends
 * an entry's map to that list, and getChildren wraps each stored map back into an Item, so entries
 * added here come back from getChildren.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class InstantMessengers extends JsonModel {
  
  static public InstantMessengers cast(IModel model) {
    // Any JsonModel is accepted and its map is shared, not copied; other models give null.
    return (model instanceof JsonModel)? new InstantMessengers((JsonModel)model) : null;
  }

  public static String DTO_TYPE = "ims";
  public InstantMessengers(JsonModel data) { super(data); }
  public InstantMessengers() { super(new Hashtable()); } 
  public void addItem(Item item) { 
    if (item != null) addToArray(DTO_TYPE, item.getData());
  }
  
  public Item[] getChildren() {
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
  
  public static class Item extends CommonItems.TypeValue {
    public Item(Hashtable data) { super(data); }
    public Item() { super(new Hashtable()); }
  }
}
