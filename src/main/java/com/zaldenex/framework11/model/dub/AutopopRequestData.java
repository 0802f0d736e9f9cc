/*
 * A DubModel that starts with an empty table and reports "AutopopRequestData" as its DTO type.
 */
package com.zaldenex.framework11.model.dub;

import java.util.Hashtable;

public class AutopopRequestData extends DubModel {
	
	public static String DTO_TYPE = "AutopopRequestData";
	
	public AutopopRequestData(){
		super(new Hashtable());
	}
	
	public String getDTOType(){
		return DTO_TYPE;
	}

}
