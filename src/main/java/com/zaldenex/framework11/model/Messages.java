/*
 * Wraps a JSON object whose "messages" array holds message records, and getChildren turns each
 * element map into an Item. An Item reads author, list, subject, body and key fields as strings
 * and reads the posting time through getDate. Its setters write subject, body, message key and
 * list key into the same map, so an Item can also be built empty and filled in before it is
 * serialized.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Messages extends JsonModel {
  
  static public Messages cast(IModel model) {
    return (model instanceof JsonModel)? new Messages((JsonModel)model) : null;
  }

  public Messages(JsonModel data) { super(data); }
  public Item[] getChildren() {
    Item[] rc = new Item[0];
    Hashtable ht = getData();
    if (ht != null) {
      Object[] array = getArray("messages");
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
    public Item() { this(new Hashtable()); }
    public Item(Hashtable data) { super (data); }

    public String getAuthorKey() { return getString("AuthorKey"); }
    public String getAuthorName() { return getString("AuthorName"); }
    public String getAuthorPictureUrl() { return getString("AuthorPictureUrl"); }
    public String getBody() { return getString("Body"); }
    public String getId() { return getString("id"); }
    public String getListKey() { return getString("ListKey"); }
    public String getListName() { return getString("ListName"); }
    public String getMessageKey() { return getString("MessageKey"); }
    /**
     * PostedOn is expected as "/Date(millis)/" text; a missing or unmatched value gives 0.
     */
    public long getPostedOn() { return getDate("PostedOn"); }
    public String getSubject() { return getString("Subject"); }

    /**
     * Passing null removes the key rather than storing null.
     */
    public void setSubject(String value) { set("Subject", value); }
    public void setBody(String value) { set("Body", value); }
    public void setMessageKey(String value) { set("MessageKey", value); }
    public void setListKey(String value) { set("ListKey", value); }
  }
}
