/*
 * Reads the "NotificationList" array of a JSON object and wraps each element map in an Item with
 * description, link and label strings and a start time.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Notifications extends JsonModel {
    
  /**
   * Shares the given model's map; gives null for models that are not a JsonModel.
   */
  static public Notifications cast(IModel model) {
    return (model instanceof JsonModel)? new Notifications((JsonModel)model) : null;
  }

  public Notifications(JsonModel data) { super(data); }
  public Item[] getChildren() {
    Item[] rc = new Item[0];
    Hashtable ht = getData();
    if (ht != null) {
      Object[] array = getArray("NotificationList");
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
    public Item(Hashtable data) {
      super(data);
    }
    public String getDescription() { return getString("Description"); }
    public String getDescriptionDetails() { return getString("DescriptionDetails"); }
    public String getHyperlink() { return getString("Hyperlink"); }
    public String getLinkLabel() { return getString("LinkLabel"); }
    /**
     * StartDate is parsed by getDate from "/Date(millis±hhmm)/" text with whole-hour offsets
     * applied; a missing value gives 0.
     */
    public long getStartDate() { return getDate("StartDate"); }
  }
}
