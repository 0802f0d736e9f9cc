package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Authenticated User has a Profile. Represents the same information returned in the contact node.
 */
public class Profile extends JsonModel {
  public static class Item extends Contacts.Item {
    public Item(Hashtable ht) {
      super(ht);
    }
    public Item() {
      super(new Hashtable());
    }
    /**
     * Add clean Child Arrays for any that are missing...
     */
    public String toJson() {
      if (get(Addresses.DTO_TYPE) == null) {
        this.set(Addresses.DTO_TYPE, new ObjectArray());
      }
      if (get(Emails.DTO_TYPE) == null) {
        this.set(Emails.DTO_TYPE, new ObjectArray());
      }
      if (get(Phones.DTO_TYPE) == null) {
        this.set(Phones.DTO_TYPE, new ObjectArray());
      }
      if (get(Urls.DTO_TYPE) == null) {
        this.set(Urls.DTO_TYPE, new ObjectArray());
      }
      return super.toJson();
    }
  }

  public static Profile cast(IModel model) {
    return model instanceof JsonModel ? new Profile((JsonModel) model) : null;
  }

  /**
   * Copy constructor
   */
  public Profile(JsonModel model) {
    super(model);
  }

  /**
   * Empty Item Query
   */
  public Profile() {
    super(new Hashtable());
  }

  /**
   * Get the single entry from the payload.
   */
  public Item getChild() {
    Item rc = new Item(null);
    Hashtable ht = getData();
    if (ht != null) {
      Object o = get("entry");
      if (o != null) {
        rc = new Item((Hashtable) o);
      }
    }
    return rc;
  }
}
