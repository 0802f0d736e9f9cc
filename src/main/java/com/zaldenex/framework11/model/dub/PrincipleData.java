/*
 * A DubModel that only reports PrincipleData as its DTO type; cast wraps any JsonModel and returns
 * null for anything else.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PrincipleData extends DubModel {

	public static String DTO_TYPE = "PrincipleData";
	
	public static PrincipleData cast(IModel model) {
		if (model instanceof JsonModel) {
			return new PrincipleData((JsonModel)model);
		}
		return null;
	}
	
	public PrincipleData(JsonModel jsonModel) {
		super(jsonModel);
	}
	
	public PrincipleData() {
		super(new Hashtable<Object, Object>());
	}
	
	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

}
