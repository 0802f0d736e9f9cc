package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * The {@link Forums} is a utility model class for forum entries.
 * 
 * 
 */
public class Forums extends JsonModel {
	/**
	 * Create a new Forums model instance from the given IModel.
	 * 
	 * @param v
	 *            IModel instance
	 * @return Forums instance, or null on error.
	 */
	public static Forums cast(IModel v) {
		return v instanceof JsonModel ? new Forums((JsonModel) v) : null;
	}

	/**
	 * Construct a new Forums model instance from the given JsonModel.
	 * 
	 * @param v
	 *            JsonModel instance
	 */
	public Forums(JsonModel v) {
		super(v);
	}

	/**
	 * Return a list of forums for this feed as a list of Item wrappers.
	 * 
	 * @return Item array list
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[] {};
		Hashtable ht = getData();
		if (ht != null) {
			// Forums come from the "lists" array. A missing array gives a zero-length result,
			// never null, and each element must be a Hashtable.
			Object[] arr = getArray("lists");
			if (arr != null) {
				rc = new Item[arr.length];
				for (int i = 0; i < arr.length; i++) {
					rc[i] = new Item((Hashtable) arr[i]);
				}
				return rc;
			}
		}
		return rc;
	}

	/**
	 * Utility wrapper class for an element returned by getChildren().
	 * 
	 */
	public static class Item extends JsonModel {
		public Item(Hashtable v) {
			super(v);
		}

		/**
		 * Returns the DUB list key for this Item.
		 * 
		 * @return the Item's list key
		 */
		public String getListKey() {
			// Item keys are capitalized, "ListKey" and "ListName", unlike the lower-case "lists"
			// key that holds them.
			return getString("ListKey");
		}

		/**
		 * Returns the list name of this Item.
		 * 
		 * @return the Item's list name
		 */
		public String getListName() {
			return getString("ListName");
		}
	}
}
