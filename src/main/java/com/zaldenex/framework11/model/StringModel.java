/*
 * Lets a plain string travel as an IModel; cast returns the same instance when it already is a
 * StringModel, otherwise null.
 */
package com.zaldenex.framework11.model;

public class StringModel implements IModel {
	
	public static StringModel cast(IModel m) {
		return (m instanceof StringModel) ? (StringModel) m : null;
	}

	private String mData;
	
	public StringModel( String data ){
		mData = data;
	}
	
	public String getData(){
		return mData;
	}

	public String toString(){
		return mData;
	}
}
