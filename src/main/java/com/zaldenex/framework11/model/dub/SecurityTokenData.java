/*
 * Wraps a JsonModel as a DubModel typed "SecurityTokenData" and exposes its children of that same
 * type as Item wrappers.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class SecurityTokenData extends DubModel {

	public static String DTO_TYPE = "SecurityTokenData";

	/**
	 * Returns null rather than throwing when the model is not a JsonModel, so callers must check
	 * the result.
	 */
	public static SecurityTokenData cast(IModel model) {
		return (model instanceof JsonModel) ? new SecurityTokenData(
				(JsonModel) model) : null;
	}

	public SecurityTokenData(JsonModel data) {
		super(data);
	}

	public SecurityTokenData() {
		super(new Hashtable());
	}

	public static class Item extends JsonModel {
		public Item(JsonModel data) {
			super(data);
		}
	}

	/* ***********************************************************
	 * IModel overrides
	 * ***********************************************************
	 */

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

	/**
	 * Builds one Item per JsonModel returned by getChildren(DTO_TYPE); a null lookup gives an
	 * empty array, never null.
	 */
	public Item[] getChildren() {
		Item[] children = new Item[0];
		JsonModel[] data = getChildren(DTO_TYPE);
		if (data != null) {
			children = new Item[data.length];
			for (int i = 0; i < children.length; i++) {
				children[i] = new Item(data[i]);
			}
			data = null;
		}
		return children;
	}

}
