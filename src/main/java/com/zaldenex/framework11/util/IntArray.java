/*
 * Keeps a growable list of ints in two alternating buffers, with mIndex naming the live one. Each
 * change builds the new contents in the other slot, nulls the old slot and flips mIndex, so every
 * add or removal copies the whole array. array() returns the live buffer itself, which stops
 * reflecting the contents after the next change.
 */
package com.zaldenex.framework11.util;

public class IntArray {
  private int[][] mInt;
  private int mIndex = 0;
  public IntArray() {
    mInt = new int[2][0];
  }
  public int[] array() {
    return mInt[mIndex];
  }
  public void add(int value) {
    // The target is always the slot mIndex does not point to; for [4, 7], adding 9 makes a
    // length-3 buffer, copies two values and writes 9 at index 2.
    int i = (mIndex == 0) ? 1 : 0,
      len = mInt[mIndex].length + 1;
    mInt[i] = new int[len];
    System.arraycopy(mInt[mIndex], 0, mInt[i], 0, mInt[mIndex].length);
    mInt[i][mInt[i].length - 1] = value;
    mInt[mIndex] = null;
    mIndex = i;
  }
  public void replace(int[] v) {
    int i = (mIndex == 0) ? 1 : 0;
    mInt[i] = new int[v.length];
    // The values are copied into a fresh buffer, so later writes to the caller's array do not show
    // up here.
    System.arraycopy(v, 0, mInt[i], 0, v.length);
    mInt[mIndex] = null;
    mIndex = i;
  }
  private void removeByPosition(int position) {
    // A position outside 0..length-1 is ignored and the contents stay unchanged.
    if(position < mInt[mIndex].length && position >= 0) {
      int i = (mIndex == 0) ? 1 : 0;
      mInt[i] = new int[mInt[mIndex].length - 1];
      // k only advances on kept elements, so for [3, 5, 8] and position 1 the result is [3, 8].
      for(int j = 0, k = 0; j < mInt[mIndex].length; j++) {
        if(j != position) {
          mInt[i][k++] = mInt[mIndex][j];
        }
      }
      mInt[mIndex] = null;
      mIndex = i;
    }
  }
  public void removeByValue(int value) {
    for(int i = 0; i < mInt[mIndex].length; i++) {
      if(mInt[mIndex][i] == value) {
        // For [3, 5, 5] and value 5, the second 5 moves to index 1 and the decrement makes the
        // loop check index 1 again.
        removeByPosition(i);
        // the following elements shifted down by one
        i--;
      }
    }
  }
  public boolean contains(int value) {
    boolean rc = false;
    for(int i = 0; i < mInt[mIndex].length; i++) {
      if(mInt[mIndex][i] == value) {
        rc = true;
        break;
      }
    }
    return rc;
  }
  public int length() {
    return mInt[mIndex].length;
  }
}
