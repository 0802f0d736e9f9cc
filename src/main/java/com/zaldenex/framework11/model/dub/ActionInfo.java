/*
 * Wraps action data; getArgs passes this object to Args.cast, so the "Args" array is read from the
 * same data.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ActionInfo extends JsonModel {
	
	public static String DTO_TYPE = "ActionInfo";
	
	public ActionInfo( Hashtable data ){
		super(data);
	}
	
	public Args getArgs() {
		return Args.cast(this);
	}

}
