package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

/**
 * Utility wrapper class for Grades entries.
 * 
 */
public class Grades extends JsonModel {
	/**
	 * Create a new Grades model instance from the given JsonModel.
	 * 
	 * @param v
	 *            JsonModel instance
	 * @return Grades instance, or null on error.
	 */
	public static Grades cast(IModel v) {
		return v instanceof JsonModel ? new Grades((JsonModel) v) : null;
	}

	/**
	 * Construct a new Grades model instance from the given JsonModel.
	 * 
	 * @param v
	 *            JsonModel instance
	 */
	public Grades(JsonModel v) {
		super(v);
	}

	/**
	 * Return the list of Grades from the given feed as a list of Items.
	 * 
	 * @return Item array list instance
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[] {};
		Hashtable ht = getData();
		if (ht != null) {
			// The array key is the capitalized "Grades", while item keys are lower case. A missing
			// array gives a zero-length result, and each element must be a Hashtable.
			Object[] arr = getArray("Grades");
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
	 * <p>
	 * Typed getter methods are defined for convenience.
	 * 
	 * 
	 */
	public static class Item extends JsonModel {

		/**
		 * Construct a new Grades model instance from the given Hashtable.
		 * 
		 * @param v
		 *            Elements Hashtable instance
		 */
		public Item(Hashtable v) {
			super(v);
		}

		/**
		 * Default constructor to create an empty Grades model object.
		 * 
		 */
		public Item() {
			// Starts with an empty, non-null table rather than null data.
			super(new Hashtable());
		}

		/**
		 * Returns the name.
		 * 
		 * @return the name
		 */
		public String getName() {
			return getString(C.JSON_NAME_LOWER);
		}

		/**
		 * Returns the Grade.
		 * 
		 * @return the grade
		 */
		public String getGrade() {
			return getString("grade");
		}

		/**
		 * Returns the average grade.
		 * 
		 * @return the average grade
		 */
		public String getAverageGrade() {
			// Keys are single lower-case words without camel case, such as "averagegrade" and
			// "requiresgrading".
			return getString("averagegrade");
		}

		/**
		 * Returns whether grading is required.
		 * 
		 * @return the requires-grading value
		 */
		public String getRequiresGrading() {
			// Returned as the raw string, not a boolean. Callers decide how to read it.
			return getString("requiresgrading");
		}

		/**
		 * Returns the location of the preview
		 * 
		 * @return the URL
		 */
		public String getUrl() {
			return getString("url");
		}

	}
}
