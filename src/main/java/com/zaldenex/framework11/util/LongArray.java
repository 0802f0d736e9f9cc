/*
 * Holds longs with index access, in-place overwrite and in-place sorting on top of the
 * alternating-buffer scheme. Appends and removals rebuild the array in the other buffer.
 * replace(int, long) and sort() work on the live buffer directly without switching buffers.
 */
package com.zaldenex.framework11.util;

import java.util.Arrays;

/*
 * Growable long array kept in two alternating buffers; each add()
 * builds the new array in the other buffer and drops the old one.
 */
public class LongArray {
  private long[][] mLong;
  private int mIndex = 0;
  
  public LongArray() {
    mLong = new long[2][0];
  }
  
  public long[] array() {
    return mLong[mIndex];
  }
  
  public long get(int position) {
    // Returns -1 for any index outside 0..length-1.
    if(position < mLong[mIndex].length && position >= 0) {
      return mLong[mIndex][position];
    }
    return -1;
  }
  
  public void add(long value) {
    int i = (mIndex == 0) ? 1 : 0,
        len = mLong[mIndex].length + 1;
    mLong[i] = new long[len];
    System.arraycopy(mLong[mIndex], 0, mLong[i], 0, mLong[mIndex].length);
    mLong[i][mLong[i].length - 1] = value;
    mLong[mIndex] = null;
    mIndex = i;
  }

  public void replace(int position, long value) {
    // An in-range position is overwritten in the live buffer, so an array already obtained from
    // array() sees the new value.
    if(position < mLong[mIndex].length &&
       position >= 0) {
      mLong[mIndex][position] = value;
    } else {
      // An out-of-range position appends instead: with length 3 and position 5, the value lands at
      // index 3.
      add(value);
    }
  }
  
  public void replace(long[] v) {
    int i = (mIndex == 0) ? 1 : 0;
    mLong[i] = new long[v.length];
    System.arraycopy(v, 0, mLong[i], 0, v.length);
    mLong[mIndex] = null;
    mIndex = i;
  }

  public void remove(int position) {
    // An out-of-range position leaves the contents unchanged.
    if(position < mLong[mIndex].length && position >= 0) {
      int i = (mIndex == 0) ? 1 : 0;
      mLong[i] = new long[mLong[mIndex].length - 1];
      for(int j = 0, k = 0; j < mLong[mIndex].length; j++) {
        if(j != position) {
          mLong[i][k++] = mLong[mIndex][j];
        }
      }
      mLong[mIndex] = null;
      mIndex = i;
    }
  }
  
  public void sort() {
    // This sorts the live buffer in place, so an array returned earlier by array() also shows the
    // new order.
    Arrays.sort(mLong[mIndex], 0, mLong[mIndex].length);
  }
  
  public int length() {
    return mLong[mIndex].length;
  }
}
