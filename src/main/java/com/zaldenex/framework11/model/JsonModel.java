/*
 * Stores a JSON object as a Hashtable and gives typed access to it; the model classes here extend
 * it and wrap the same map. The setters store scalars as strings, with dates as "/Date(millis)/",
 * and the getters convert them back, giving 0, false or null when a key is missing. Parsing and
 * writing use one shared JsonReader and one shared JsonWriter, each guarded by its own lock.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.parser.JsonReader;
import com.zaldenex.framework11.parser.JsonWriter;
import com.zaldenex.framework11.util.ObjectArray;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class JsonModel implements IModel {
  /**
   * Shared by all instances: reads are serialized because init is static synchronized, and writes
   * are serialized by the LOCK monitor.
   */
  private static JsonReader READER = new JsonReader();
  private static JsonWriter WRITER = new JsonWriter();
  private static Integer LOCK = new Integer(1230);

  /**
   * Returns null when json is null or does not parse to an object, so the Hashtable constructor
   * then substitutes an empty map.
   */
  private static synchronized Hashtable init(String json) {
    Hashtable rc = null;
    if (json != null) {
      Object o = READER.read(json);
      if (o instanceof Hashtable) {
        rc = (Hashtable)o;
      }
    }
    return rc;
  }

  private Hashtable mData = null;
 
  public JsonModel(String json) { this(init(json)); }
  /**
   * Shares the other model's map rather than copying it, so subclass wrappers over one model see
   * each other's changes.
   */
  public JsonModel(JsonModel model) {
    mData = (model == null)? new Hashtable() : model.getData();
  }
  public JsonModel(Hashtable data) {
    mData = (data == null)? new Hashtable() : data;
  }
  
  // Create a string representation of this JsonModel object.
  public String toJson() {
    String rc = null;
    synchronized (LOCK) { rc = WRITER.write(getData()); }
    return rc;
  }

  // return true if the Hashtable is empty (meaning there are no key/value pairs)
  public boolean isEmpty() { 
    if (mData.size() == 0) return true; 
    return false;
  }

  /**
   * Yields a plain JsonModel, not the subclass, built by writing this model to JSON and reading it
   * back.
   */
  public JsonModel clone() { return new JsonModel(new String(toJson())); }

  public void set(String key, String value) { 
    if (key != null) {
      // Hashtable rejects null values, so a null value removes the key; a null key is ignored.
      if (value == null)
        mData.remove(key);
      else
        mData.put(key, value);
    }
  }
  /**
   * Stores the wrapped map itself, so later edits made through value show in this model.
   */
  public void set(String key, JsonModel value) {
    if (key != null) {
      if (value == null) mData.remove(key);
      else mData.put(key, value.getData());
    }
  }
  public void set(String key, Hashtable value) {
    if (key != null) {
      if (value == null)
        mData.remove(key);
      else
        mData.put(key, value);
    }
  }
  public void set(String key, ObjectArray value) {
    if (key != null) {
      if (value == null) 
        mData.remove(key);
      else
        mData.put(key, value);
    }
  }
  /**
   * Appends each element to any list already under key instead of replacing it; null elements are
   * skipped.
   */
  public void set(String key, JsonModel[] value) {
    if (key != null) {
      if (value != null) {
        for (int i = 0; i < value.length; i++) addToArray(key, value[i]);
      } else mData.remove(key);
    }
  }
  public void set(String key, boolean value) {
    if (key != null) mData.put(key, new Boolean(value).toString());
  }
  public void set(String key, int value) {
    if (key != null) mData.put(key, Integer.toString(value));
  }
  public void set(String key, long value) {
    if (key != null) mData.put(key, Long.toString(value));
  }
  public void set(String key, Date value) {
    // A null date leaves any existing value in place instead of removing it.
    if (key != null && value != null) {
      // For example, 1000 ms is stored as "/Date(1000)/", the form that getDate parses.
      mData.put(key, new StringBuilder("/Date(").append(Long.toString(value.getTime())).append(")/").toString()); 
    }
  }

  public Object get(Object key) {
    if (key == null) return null;
    return mData.get(key);
  }
  
  public Hashtable getData() { return mData; }

  public int getInt(String key) {
    int rc = 0; 
    String s = getString(key);
    if (s != null) {
      // Missing or non-numeric text, such as "12x", yields 0.
      try { rc = Integer.parseInt(s); } catch (NumberFormatException e) {}
    }
    return rc;
  }
  public long getLong(String key) {
    long rc = 0L;
    String s = getString(key);
    if (s != null) {
      try { rc = Long.parseLong(s); } catch (NumberFormatException e) {}
    }
    return rc;
  }

  public boolean getBoolean(String key) {
    Object value = (mData == null)? null : mData.get(key);
    // Any value starting with "t" counts as true; a stored value that is not a String throws
    // ClassCastException.
    return (value == null)? false : ((String)value).startsWith("t");
  }
  
  public String toString() { return toJson(); }
  
  public long getDate(String key) { return getDate(key, false); }
  public long getDate(String key, boolean ignoreOffset) {
    long rc = 0L, offset = 0L;
    String v = (String)get(key);
    if (v != null) {
      int start = v.indexOf("/Date(");
      if (start >= 0) {
        start += 6;
        int end = v.indexOf(')', start);
        if (end > start) {
          String s = v.substring(start,end);
          // optional "+hhmm" / "-hhmm" time zone offset after the millis
          if ((s.lastIndexOf('-') > 0) || (s.indexOf('+') > 0)) {
            // The last minus at index > 0 is the offset's; one at index 0 is negative millis.
            int sign = (s.lastIndexOf('-') > 0)? -1 : 1;
            end = (sign < 0)? s.lastIndexOf('-') : s.indexOf('+');
            if (!ignoreOffset) {
              try {
                // For "/Date(1000+0200)/" the offset text "0200" gives 200, and 200/100 is 2
                // hours, so 7200000 ms is added for a result of 7201000. Minutes are dropped, so
                // "+0530" counts as 5 hours.
                offset = Long.parseLong(s.substring(end + 1, s.length()));
                offset /= 100;
                offset *= (sign * 60 * 60 * 1000);
              } catch (NumberFormatException ex) {}
            }
            s = s.substring(0, end);
          }
          // A bad offset is swallowed and leaves the offset at 0, but a non-numeric millisecond
          // part throws NumberFormatException.
          rc = Long.parseLong(s) + offset;
        }
      }
    }
    return rc;
  }
  
  
  public String getString(Object key) {
    Object o = get(key);
    // Non-string values, such as nested maps, come back as their toString text.
    return (o == null || (o instanceof String))? (String)o : o.toString();
  }

  /**
   * Returns null, not an empty table, when no key starts with prefix. Matched values are shared,
   * not copied, and every key must be a String.
   */
  public Hashtable searchKey(String prefix) {
    Hashtable rc = null;
    Hashtable ht = getData();    
    Enumeration e = ht.keys();
    String k;
    while (e.hasMoreElements()) {
      k = (String)e.nextElement();
      if (k.startsWith(prefix)) {
        if (rc == null) rc = new Hashtable();
        rc.put(k, ht.get(k));
      }
    }
    e = null;
    return rc;
  }
  
  public void addToArray(String key, JsonModel value) { if (value != null) addToArray(key, value.getData()); }

  public void addToArray(String key, Object value) { 
    if (key != null && value != null) {
      ObjectArray oa = getObjectArray(key);
      // A key that holds some other type of value gets a fresh list, which replaces that value.
      if (oa == null)   
        oa = new ObjectArray();
      oa.add(value);
      set(key, oa);
    }
  }
  
  public String[] getStringArray(String key) {
    String[] rc = null;
    Object[] array = getArray(key);
    if (array != null) {
      rc = new String[array.length];
      for (int i = 0; i < rc.length; i++) rc[i] = new String(array[i].toString());
    }
    return rc;
  }

  public Object[] getArray(String key) {
    Object [] rc = null;
    ObjectArray oa = getObjectArray(key);
    if (oa != null) rc = oa.array();
    return rc;
  }
  
  protected Hashtable getHashtable(String key) {
    Hashtable rc = null;
    Object o = (mData == null)? null : mData.get(key);
    if (o != null && o instanceof Hashtable) rc = (Hashtable)o;
    return rc;
  }

  protected ObjectArray getObjectArray(String key) {
    ObjectArray rc = null;
    if (key == null) return null;
    Object o = (mData == null)? null : mData.get(key);
    if (o != null && o instanceof ObjectArray) rc = (ObjectArray)o;
    return rc;
  }
}
