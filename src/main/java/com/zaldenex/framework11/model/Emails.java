package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Utility wrapper class for Emails entries.
 * 
 */
public class Emails extends JsonModel {
	/**
	 * The DTO component type or key name.
	 */
	public static String DTO_TYPE = "emails";

	/**
	 * Create a new Emails model instance from the given JsonModel.
	 * 
	 * @param v
	 *            IModel instance
	 * @return Emails instance, or null on error.
	 */
	public static Emails cast(IModel v) {
		// Anything that is not a JsonModel, including null, gives null.
		return v instanceof JsonModel ? new Emails((JsonModel) v) : null;
	}

	/**
	 * Construct a new Emails model instance from the given JsonModel.
	 * 
	 * @param v
	 *            JsonModel instance
	 */
	public Emails(JsonModel v) {
		super(v);
	}

	/**
	 * Construct a new Emails model instance from the given JsonModel JSON
	 * string.
	 * 
	 * @param v
	 *            JSON string
	 */
	public Emails(String v) {
		super(v);
	}

	/**
	 * Construct a new Emails model instance with empty list.
	 * 
	 */
	public Emails() {
		super(new Hashtable());
	}

	/**
	 * Return the list of Emails from the given feed as a list of Items.
	 * 
	 * @return Item array list instance
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[] {};
		Hashtable ht = getData();
		if (ht != null) {
			// Reads the same key that addItem writes to. A missing array gives a zero-length
			// result.
			Object[] arr = getArray(DTO_TYPE);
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
	 * Add the given Emails item to this list.
	 * <p>
	 * The given entry is not checked for validity.
	 * 
	 * @param v
	 *            Entry to add; null is ignored
	 */
	public void addItem(Emails.Item v) {
		if (v != null) {
			// Appends under DTO_TYPE, the key that getChildren reads. The item's data is not
			// checked.
			addToArray(DTO_TYPE, v.getData());
		}
	}

	/**
	 * Inner Emails Item.
	 * <p>
	 * The definition of the Emails Item is a type and value.
	 * 
	 */
	public static class Item extends CommonItems.TypeValue {
		public Item(Hashtable v) {
			super(v);
		}

		/**
		 * Construct an empty item.
		 */
		public Item() {
			super(new Hashtable());
		}

		/**
		 * Convert this data object to a human readable type.
		 * 
		 * @return human readable data by concatenating type and value
		 **/
		public String toString() {
			return getType() + " " + getValue();
		}

		/**
		 * Compare this instance with the provided Object instance to validate
		 * that they are the same.
		 * <p>
		 * Two items are equal when their text representations match, ignoring
		 * case.
		 * 
		 * @param obj
		 *            Instance of Item object. If not, will return false.
		 * @return True if the remote object equals this instance
		 **/
		public boolean equals(Object obj) {
			boolean rc = false;
			if (obj != null && obj instanceof Item) {
				rc = ((Item) obj).toString().equalsIgnoreCase(toString());
			}
			return rc;
		}
	}
}
