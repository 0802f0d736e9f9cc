/*
 * Holds raw bytes as an IModel; cast returns the same instance rather than wrapping it, and
 * toString reports size 0 for null data.
 */
package com.zaldenex.framework11.model;

public class BinaryModel implements IModel {
    
    private byte[] mData;
    
    public static BinaryModel cast(IModel model) {
        return (model instanceof BinaryModel) ? (BinaryModel) model : null;
    }
    
    public BinaryModel(byte[] data) {
        mData = data;
    }
    
    public byte[] getData() {
        return mData;
    }
    
    public String toString() {
        return "BinaryModel data size=" + ((null == mData) ? 0 : mData.length);
    }
    
} // class BinaryModel
