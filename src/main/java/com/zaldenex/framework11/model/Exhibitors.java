package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

/**
 * Utility wrapper class for Exhibitors feed.
 * 
 */
public class Exhibitors extends JsonModel {
	/**
	 * Create a new Exhibitors model instance from the given JsonModel.
	 * 
	 * @param v
	 *            IModel instance
	 * @return Exhibitors instance, or null on error.
	 */
	public static Exhibitors cast(IModel v) {
		// Anything that is not a JsonModel, including null, gives null.
		return v instanceof JsonModel ? new Exhibitors((JsonModel) v) : null;
	}

	/**
	 * Construct a new Exhibitors model instance from the given JsonModel.
	 * 
	 * @param v
	 *            JsonModel instance
	 */
	public Exhibitors(JsonModel v) {
		super(v);
	}

	/**
	 * Get the list of Exhibitors from the exhibitors feed.
	 * <p>
	 * Reads the "ExhibitorList" array, falling back to the "results" array.
	 * 
	 * @return Item array list, or empty array
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[] {};
		Hashtable ht = getData();
		if (ht != null) {
			// "ExhibitorList" wins, and "results" is read only when it is absent. If neither
			// exists the result is a zero-length array.
			Object arr[] = getArray("ExhibitorList");
			if (arr == null) {
				arr = getArray("results");
			}
			if (arr != null) {
				rc = new Item[arr.length];
				for (int i = 0; i < arr.length; i++) {
					// Each element must be a Hashtable, otherwise a ClassCastException ends the
					// conversion.
					rc[i] = new Item((Hashtable) arr[i]);
				}
				return rc;
			}
		}
		return rc;
	}

	/**
	 * Utility method for extracting the exhibitor node and its properties from
	 * the given Exhibitors model, if it exists.
	 * 
	 * @return First-level exhibitor node, or an empty Item
	 */
	public Item getChild() {
		// Starts as an Item over null data, so callers get an Item, not null, even when
		// "exhibitor" is missing.
		Item rc = new Item(null);
		Hashtable ht = getData();
		if (ht != null) {
			Object obj = get("exhibitor");
			if (obj != null) {
				// "exhibitor" must hold a Hashtable, otherwise a ClassCastException is thrown.
				rc = new Item((Hashtable) obj);
			}
		}
		return rc;
	}

	/**
	 * Utility wrapper class for an element returned by getChildren().
	 * <p>
	 * Typed getter methods are defined for convenience.
	 * 
	 */
	public static class Item extends CommonItems.CustomerIds {
		/**
		 * Construct a new Exhibitor model instance from the given Hashtable.
		 * 
		 * @param v
		 *            Elements Hashtable instance
		 */
		public Item(Hashtable v) {
			super(v);
		}

		/**
		 * Get this entity's internal ID.
		 * 
		 * @return {@link String} value or null
		 */
		public String getId() {
			return getString("id");
		}

		/**
		 * Get this entity's description.
		 * 
		 * @return {@link String} value or null
		 */
		public String getDescription() {
			return getString("description");
		}

		/**
		 * Get this entity's category.
		 * 
		 * @return {@link String} value or null
		 */
		public String getCategory() {
			return getString("category");
		}

		/**
		 * Get this entity's exhibitor ID, eg booth id
		 * 
		 * @return {@link String} value or null
		 */
		public String getBoothId() {
			// This key is all lower case, unlike "boothNos". Lookups are case sensitive.
			return getString("boothid");
		}
		
		/**
		 * Get this entity's exhibitor booth numbers.
		 * 
		 * @return {@link String} value or null
		 */
		public String getBoothNos() {
			return getString("boothNos");
		}

		/**
		 * Get this entity's URL address.
		 * 
		 * @return URI string, or null
		 */
		public String getUrl() {
			return getString("url");
		}

		/**
		 * Get this entity's name as a first-level Exhibitor node name.
		 * 
		 * @return {@link String} value or null
		 */
		public String getExhibitorName() {
			String rc = getString("exhibitorName");
			// Prefers "exhibitorName" and falls back to the name key. getName uses the opposite
			// order, so the two can differ when both keys are present.
			return rc == null ? getString(C.JSON_NAME_LOWER) : rc;
		}

		/**
		 * Get this entity's exhibition ID for an exhibitor.
		 * 
		 * @return {@link String} value or null
		 */
		public String getExhibitionId() {
			return getString("exhibitionId");
		}

		/**
		 * Get this entity's exhibition product code for an exhibitor.
		 * 
		 * @return {@link String} value or null
		 */
		public String getExhibitionProductCode() {
			return getString("exhibitionProductCode");
		}

		/**
		 * Get this entity's exhibition parent code for an exhibitor.
		 * 
		 * @return {@link String} value or null
		 */
		public String getExhibitionParentCode() {
			return getString("exhibitionParentCode");
		}

		/**
		 * Get this entity's name.
		 * 
		 * @return {@link String} value or null
		 * @see #getExhibitorName()
		 */
		public String getName() {
			String rc = getString(C.JSON_NAME_LOWER);
			return rc == null ? getString("exhibitorName") : rc;
		}

		/**
		 * Return this object cast to the Products model.
		 */
		public Products getProducts() {
			// Products, Contacts and Booths are each built by passing this same item to their
			// cast.
			return Products.cast(this);
		}

		/**
		 * Return this object cast to the Contacts model.
		 */
		public Contacts getContacts() {
			return Contacts.cast(this);
		}

		/**
		 * Return this object cast to the Booths model.
		 */
		public Booths getBooths() {
			return Booths.cast(this);
		}
	}
}
