/*
 * Reads the PhotoMap array from a JsonModel as Items, each a Hashtable; MasterCardPayloadData
 * reads ProfileName and Url from each to build Photos entries.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PhotoMap extends JsonModel {

	public static String DTO_TYPE = "PhotoMap";
	
	public static PhotoMap cast(IModel model) {
		if (model instanceof JsonModel) {
			return new PhotoMap((JsonModel)model);
		}
		return null;
	}
	
	public PhotoMap(JsonModel jsonModel) {
		super(jsonModel);
	}
	
	/**
	 * Empty when getData() is null or the PhotoMap array is absent; elements must be Hashtables or
	 * the cast fails.
	 */
	public Item[] getChildren() {
		Item[] result = new Item[0];
		Object[] children;
		if (getData() != null &&
			(children = getArray(DTO_TYPE)) != null) {
			result = new Item[children.length];
			for (int i = 0; i < children.length; i++) {
				result[i] = new Item((Hashtable<?, ?>)children[i]);
			}
			children = null;
		}
		return result;
	}

	public static class Item extends JsonModel {

		public Item(Hashtable<?, ?> data) {
			super(data);
		}
	}
}
