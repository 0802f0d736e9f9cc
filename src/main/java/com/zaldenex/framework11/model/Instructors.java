/*
 * Reads the instructor records stored under the "Instructors" key of a JSON object, exposing each
 * one as an Item with name, user name and id strings. Items are built over the stored maps, so
 * changes made through an Item show in this model.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

public class Instructors extends JsonModel {
  
  static public Instructors cast(IModel model) {
    return (model instanceof JsonModel)? new Instructors((JsonModel)model) : null;
  }

  public Instructors(JsonModel data) { super(data); }
  public Item[] getChildren() {
    Item[] rc = new Item[0];
    Hashtable ht = getData();
    if (ht != null) {
      Object[] array = getArray("Instructors");
      if (array != null) {
        rc = new Item[array.length];
        for (int i = 0; i < array.length; i++) {
          // Each element must be a Hashtable; any other element type throws ClassCastException
          // here.
          rc[i] = new Item((Hashtable)array[i]);
        }
      }
    }
    return rc;   
  } 
  
  static public class Item extends JsonModel {
    public Item(Hashtable data) { super(data); }
    public Item() { super(new Hashtable()); } 
    public String getName() { return getString(C.JSON_NAME); } // Returns the full name of the instructor
    public String getUserName() { return getString("UserName"); } // Gets the instructor's user name
    public String getId() { return getString("Id"); } // Gets the instructor's ID number
  }
}
