package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

/**
 * Directory search results.
 * <p>
 * Represents model components found in directory search results.
 * 
 */
public class DirectoryResults extends JsonModel {
	/**
	 * Create a new DirectoryResults model instance from the given JsonModel.
	 * 
	 * @param v
	 *            IModel instance
	 * @return DirectoryResults instance, or null on error.
	 */
	public static DirectoryResults cast(IModel v) {
		// Anything that is not a JsonModel, including null, gives null.
		return v instanceof JsonModel ? new DirectoryResults((JsonModel) v)
				: null;
	}

	/**
	 * Construct a new DirectoryResults instance from the given JSON model.
	 * 
	 * @param v
	 *            JsonModel instance from service
	 */
	public DirectoryResults(JsonModel v) {
		super(v);
	}

	/**
	 * Return a list of Items from the given directory results feed.
	 * <p>
	 * Converting the given JsonModel (opaque representation) to more meaningful
	 * types is potentially heavy operation, and therefore this method should be
	 * called from a worker thread.
	 * 
	 * @return Items array list instance
	 */
	public Item[] getChildren() {
		Item rc[] = new Item[0];
		Hashtable ht = getData();
		if (ht != null) {
			// The lower-camel key is tried first, and the capitalized key only when it is absent.
			// If both are missing the result is a zero-length array, never null.
			Object a[] = getArray("directoryResultsList");
			if (a == null) {
				// fall back to the capitalized key
				a = getArray("DirectoryResultsList");
			}
			if (a != null) {
				rc = new Item[a.length];
				for (int i = 0; i < a.length; i++) {
					// Each element must be a Hashtable, otherwise a ClassCastException ends the
					// conversion.
					rc[i] = new Item((Hashtable) a[i]);
				}
				return rc;
			}
		}
		return rc;
	}

	/**
	 * Utility wrapper class for an element returned by getChildren().
	 * <p>
	 * Models a directory search item result. Typed getter functions are
	 * available for convenience.
	 * 
	 */
	public static class Item extends CommonItems.CustomerIds {
		/**
		 * Construct a new instance of DirectoryResults Item from the given
		 * Hashtable.
		 * 
		 * @param v
		 *            Hashtable instance
		 */
		public Item(Hashtable v) {
			super(v);
		}


		/**
		 * Get this item's address.
		 * 
		 * @return Address
		 */
		public String getAddress() {
			// Address, employer name and image URL have no capitalized fallback key.
			return getString("address");
		}

		/**
		 * Get this item's employer name.
		 * 
		 * @return employer name
		 */
		public String getEmployerName() {
			return getString("employerName");
		}

		/**
		 * Get this item's image URL.
		 * 
		 * @return image URI
		 */
		public String getImageUrl() {
			return getString("imageURL");
		}

		/**
		 * Return true if this item is a member.
		 * 
		 * @return Boolean result
		 */
		public boolean isMember() {
			return getBoolean("isMember");
		}

		/**
		 * Get this item's last name.
		 * 
		 * @return last name
		 */
		public String getLastName() {
			// The lower-camel key wins, and the capitalized key is read only when it is absent.
			// The first name, preferred name and user name getters follow the same rule.
			String rc = getString("lastName");
			return rc == null ? getString("LastName") : rc;
		}

		/**
		 * Get this item's first name.
		 * 
		 * @return first name
		 */
		public String getFirstName() {
			String rc = getString("firstName");
			return rc == null ? getString("FirstName") : rc;
		}

		/**
		 * Get this item's preferred name, if members profile has a preferred
		 * name set.
		 * 
		 * @return Preferred name, or null
		 */
		public String getPreferredName() {
			String rc = getString("preferredName");
			return rc == null ? getString("PreferredName") : rc;
		}

		/**
		 * Get this item's DUB user name.
		 * 
		 * @return DUB user name
		 */
		public String getUserName() {
			String rc = getString("userName");
			return rc == null ? getString("UserName") : rc;
		}

		/**
		 * Get this item's type.
		 * 
		 * @return Type, or null
		 */
		public String getType() {
			return getString(C.JSON_TYPE_LOWER);
		}
	}
}
