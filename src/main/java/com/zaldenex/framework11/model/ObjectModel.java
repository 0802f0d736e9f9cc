/*
 * Wraps an arbitrary object as an IModel; cast returns the same instance only when it is already
 * an ObjectModel.
 */
package com.zaldenex.framework11.model;

public class ObjectModel implements IModel {
  static public ObjectModel cast(IModel model) {
    return (model instanceof ObjectModel)? (ObjectModel)model : null;
  }
  
  private Object mData;
  public ObjectModel(Object data) { mData = data; }
  public Object getData() { return mData; }
  
  public String toString() { return this.getClass().getName(); }
}
