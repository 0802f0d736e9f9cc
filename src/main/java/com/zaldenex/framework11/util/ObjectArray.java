/*
 * Holds objects in two alternating buffers, switching to the other buffer whenever an element is
 * added, removed or the contents are replaced. get() returns null for out-of-range positions.
 * add() skips null values, so add never stores a null. replace(long[]) fills the list with boxed
 * longs.
 */
package com.zaldenex.framework11.util;

public class ObjectArray {
  private Object[][] mObject;
  private int mIndex = 0;
  
  public ObjectArray() {
    mObject = new Object[2][0];
  }
  
  public Object[] array() {
    return mObject[mIndex];
  }
  
  public int length() {
    return mObject[mIndex].length;
  }
  
  public void replace(long[] v) {
    int i = (mIndex == 0) ? 1 : 0;
    mObject[i] = new Object[v.length];
    // primitives must be boxed one by one; arraycopy can't store long into Object[]
    for(int j = 0; j < v.length; j++) {
      mObject[i][j] = v[j];
    }
    mObject[mIndex] = null;
    mIndex = i;
  }

  public void remove(int position) {
    // A position outside 0..length-1 is ignored.
    if(position < mObject[mIndex].length && position >= 0) {
      int i = (mIndex == 0) ? 1 : 0;
      mObject[i] = new Object[mObject[mIndex].length - 1];
      // k only advances on kept elements, so removing position 0 from [a, b, c] gives [b, c].
      for(int j = 0, k = 0; j < mObject[mIndex].length; j++) {
        if(j != position) {
          mObject[i][k++] = mObject[mIndex][j];
        }
      }
      mObject[mIndex] = null;
      mIndex = i;
    }
  }
  
  public void add(Object value) {
    // A null value is dropped without changing the length.
    if(value != null) {
      int i = (mIndex == 0) ? 1 : 0,
      len = mObject[mIndex].length + 1;
      mObject[i] = new Object[len];
      System.arraycopy(mObject[mIndex], 0, mObject[i], 0, mObject[mIndex].length);
      mObject[i][mObject[i].length - 1] = value;
      mObject[mIndex] = null;
      mIndex = i;
    }
  }
  
  public Object get(int position) {
    if(position < mObject[mIndex].length && position >= 0) {
      return mObject[mIndex][position];
    } else {
      return null;
    }
  }
  
  public void clear() {
    // The live slot gets a new empty array and mIndex stays the same, so arrays returned earlier
    // keep their old contents.
    mObject[mIndex] = new Object[0];
  }
}
