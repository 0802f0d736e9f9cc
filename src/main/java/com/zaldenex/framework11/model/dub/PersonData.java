/*
 * Views a JsonModel as PersonData and lists its children, read under DTO_TYPE, as plain Item
 * wrappers that add no accessors of their own.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PersonData extends DubModel {

	public static String DTO_TYPE = "PersonData";
	
	/**
	 * Gives null for any model that is not a JsonModel.
	 */
	public static PersonData cast(IModel model) {
		if (model instanceof JsonModel) {
			return new PersonData((JsonModel)model);
		}
		return null;
	}
	
	public PersonData(JsonModel jsonModel) {
		super(jsonModel);
	}

	public PersonData() {
		super(new Hashtable<Object, Object>());
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

	/**
	 * Builds a new array on each call; with no children it is empty, not null.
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

	}
}
