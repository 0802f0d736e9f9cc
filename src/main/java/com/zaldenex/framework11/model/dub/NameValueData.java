/*
 * Wraps a JsonModel as the NameValueData DTO and lists its children, read under DTO_TYPE, as Item
 * views whose name and value come from the C.JSON_NAME and C.JSON_VALUE keys; the no-argument
 * constructor starts from an empty Hashtable.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NameValueData extends DubModel {

	public static String DTO_TYPE = "NameValueData";
	
	public static NameValueData cast(IModel model) {
		if (model instanceof JsonModel) {
			return new NameValueData((JsonModel)model);
		}
		return null;
	}
	
	public NameValueData(JsonModel jsonModel) {
		super(jsonModel);
	}
	
	public NameValueData() {
		super(new Hashtable<Object, Object>());
	}
	
	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

	/**
	 * Returns an empty array, never null, when getChildren(DTO_TYPE) finds no children; otherwise
	 * one Item per child, in the same order.
	 */
	public Item[] getChildren() {
		Item[] result = new Item[0];
		JsonModel[] children = getChildren(DTO_TYPE);
		if (children != null) {
			result = new Item[children.length];
			for (int i = 0; i < children.length; i++) {
				result[i] = new Item(children[i]);
			}
			children = null;
		}
		return result;
	}

	public static class Item extends JsonModel {

		public Item(JsonModel jsonModel) {
			super(jsonModel);
		}
		
		public String getName() {
			return getString(C.JSON_NAME);
		}
		
		public String getValue() {
			return getString(C.JSON_VALUE);
		}

	}
}
