/*
 * Keeps a growable list of Strings in two alternating buffers. Each add copies the list into the
 * other buffer, one slot longer, and stores the value, including null, at the end.
 */
package com.zaldenex.framework11.util;

public class StringArray {
  private String[][] mObject;
  private int mIndex = 0;
  public StringArray() {
    mObject = new String[2][0];
  }
  public void add(String value) {
    int i = (mIndex == 0) ? 1 : 0,
      len = mObject[mIndex].length + 1;
    mObject[i] = new String[len];
    System.arraycopy(mObject[mIndex], 0, mObject[i], 0, mObject[mIndex].length);
    mObject[i][mObject[i].length - 1] = value;
    mObject[mIndex] = null;
    mIndex = i;
  }
  public String[] array(boolean sort) {
    String[] rc = mObject[mIndex];
    // When sort is true, the live buffer itself goes to U.sort, not a copy.
    if(sort) {
      U.sort(rc, String.class);
    }
    return rc;
  }
}
