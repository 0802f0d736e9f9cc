package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

/**
 * Convenience helper for the custom fields.
 * 
 */
public class CustomFields extends JsonModel {

	/**
	 * Cast from IModel; returns null unless the model is a JsonModel.
	 * 
	 * @param model
	 */
	public static CustomFields cast(IModel model) {
		// Any JsonModel is accepted whatever its content. Any other IModel type, or null, gives
		// null.
		return model instanceof JsonModel ? new CustomFields((JsonModel) model) : null;
	}

	/**
	 * Wraps an existing JsonModel.
	 * 
	 * @param model
	 */
	public CustomFields(JsonModel model) {
		super(model);
	}

	/**
	 * Blank foundation.
	 */
	public CustomFields() {
		super(new Hashtable());
	}

	/**
	 * CustomField.
	 */
	public void addItem(Item item) {
		// A null item is ignored. Otherwise its data is appended under the same customfields key
		// that getChildren reads back.
		if (item != null) {
			addToArray("customfields", item.getData());
		}
	}

	/**
	 * Children of the Data node.
	 */
	public Item[] getChildren() {
		// Starts empty, so a missing data node or a missing customfields array gives a zero-length
		// array and never null.
		Item[] result = {};
		Hashtable data = getData();
		if (data != null) {
			Object[] list = getArray("customfields");
			if (list != null) {
				result = new Item[list.length];
				for (int i = 0; i < list.length; i++) {
					result[i] = new Item((Hashtable) list[i]);
				}
			}
		}
		return result;
	}

	public static class Item extends JsonModel {

		public Item(Hashtable dictionary) {
			super(dictionary);
		}

		/**
		 * Blank foundation.
		 */
		public Item() {
			super(new Hashtable());
		}

		public String getValue() {
			return getString(C.JSON_VALUE_LOWER);
		}

		public String getType() {
			// Reads the name key, not a type key. The type reported for a custom field is its name
			// entry.
			return getString(C.JSON_NAME);
		}
	}

}
