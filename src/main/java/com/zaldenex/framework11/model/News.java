/*
 * Reads a news feed held as a JSON object: feed-level title and dates, plus an "entries" array
 * whose element maps become Item objects. Dates are stored as text and turned into milliseconds by
 * Util.parseDateString, which tries one field name and falls back to another (updated then
 * lastBuildDate, published then pubDate). Item caches its two parsed dates and falls back between
 * pairs of fields such as description and content, or id and guid.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;

import java.util.Hashtable;

public class News extends JsonModel {
  public static News cast(IModel model) {
    return (model instanceof JsonModel)? new News((JsonModel)model) : null;
  }

  public News(JsonModel data) { super(data); }
    
  public Item[] getChildren() {
    Item[] rc = new Item[0];
    Hashtable ht = getData();
    if (ht != null) {
      Object[] array = getArray("entries");
      if (array != null) {
        rc = new Item[array.length];
        for (int i = 0; i < array.length; i++) rc[i] = new Item((Hashtable)array[i]);
      }
    }
    return rc;   
  }

  public String getTitle() { return getString(C.JSON_TITLE_LOWER); }
  public long getUpdated() {
    String s = getString("updated");
    // The fallback field is used only when "updated" is absent, not when its text fails to parse.
    return ((s == null)? Util.parseDateString(getString("lastBuildDate")) : Util.parseDateString(s));
  }
  
  public long getPublished() {
    String s = getString("published");    
    return (s == null)? Util.parseDateString(getString("pubDate")) : Util.parseDateString(s);
  }

  public static class Item extends JsonModel {
    public Item(Hashtable data) { super(data); }
    public long getPublished() {
      // -1 means not parsed yet; after the first call the result is kept, so later edits to these
      // fields are not seen.
      if (mCachedPublished < 0) {
        String s = getString("published");    
        mCachedPublished = (s == null)? Util.parseDateString(getString("pubDate")) : Util.parseDateString(s);
      }
      return mCachedPublished;
    }
    /**
     * Description and content stand in for each other; getContent checks the two in the opposite
     * order.
     */
    public String getDescription() {
      String rc = getString("description");
      return (rc == null)? getString("content") : rc;
    }
    public String getContent() {
      String rc = getString("content");
      return (rc == null)? getString("description") : rc;
    }
   
    public String getEnclosureUrl() { return getString("enclosureUrl"); }
    public String getEnclosureType() { return getString("enclosureType"); }
    
    public long getUpdated() {
      if (mCachedUpdated < 0) {
        String s = getString("updated");
        mCachedUpdated = (s == null)? Util.parseDateString(getString("lastBuildDate")) : Util.parseDateString(s);
      }
      return mCachedUpdated;
    }
    public long getUpdatedOrPublished() {
      long rc = getUpdated();
      // Falls back to the published time only when the updated time comes out as exactly 0.
      return (rc == 0)? getPublished() : rc;
    }
    public String getTitleOrDescription() {
      String rc = getTitle();
      return (rc == null)? getDescription() : rc;
    }
    
    public String getLink() { return getString("link"); }
    public String getTitle() { return getString(C.JSON_TITLE_LOWER); }
    public String getSummary() { return getString("summary"); }
    public String getId() { 
      String rc = getString("id");
      return (rc == null)? getString("guid") : rc; 
    }
    public String getAuthor() { return getString("author"); }
    public String getName() { return getString(C.JSON_NAME_LOWER); }
    public String getCategory() { return getString("category"); }
    
    private long mCachedPublished = -1;
    private long mCachedUpdated = -1;
  }
}
