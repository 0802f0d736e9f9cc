package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Utility wrapper class for enrollment entries.
 */
public class Enrollments extends JsonModel {
	/**
	 * Create a new Enrollments instance from the given JsonModel.
	 * 
	 * @param v
	 *            IModel instance
	 * @return Enrollments instance, or null on error.
	 */
	public static Enrollments cast(IModel v) {
		// Anything that is not a JsonModel, including null, gives null.
		return v instanceof JsonModel ? new Enrollments((JsonModel) v) : null;
	}

	/**
	 * Construct a new Enrollments instance from the given model.
	 * 
	 * @param v
	 *            JsonModel instance
	 */
	public Enrollments(JsonModel v) {
		super(v);
	}

	/**
	 * Get the list of enrollments from the given feed.
	 * 
	 * @return Item instance of enrollments
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[] {};
		Hashtable ht = getData();
		if (ht != null) {
			// The "EnrollmentList" key is case sensitive and has no fallback. If it is missing the
			// result is a zero-length array, never null.
			Object[] arr = getArray("EnrollmentList");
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
	 * Data object containing the attributes of an Enrollments Item.
	 * 
	 */
	public static class Item extends JsonModel {
		public Item(Hashtable v) {
			super(v);
		}

		/**
		 * @return the institution
		 */
		public String getInstitution() {
			return getString("institution");
		}

		/**
		 * @return the termNo
		 */
		public String getTermNo() {
			return getString("termNo");
		}

		/**
		 * @return the classNo
		 */
		public String getClassNo() {
			return getString("classNo");
		}

		/**
		 * @return the courseId
		 */
		public String getCourseId() {
			return getString("courseId");
		}

		/**
		 * @return the courseOfferNo
		 */
		public String getCourseOfferNo() {
			return getString("courseOfferNo");
		}

		/**
		 * @return the sessionCode
		 */
		public String getSessionCode() {
			return getString("sessionCode");
		}

		/**
		 * @return the classSection
		 */
		public String getClassSection() {
			return getString("classSection");
		}

		/**
		 * @return the classEndDate
		 */
		public String getClassEndDate() {
			// Start and end dates come back as the raw strings from the feed. Nothing here parses
			// them.
			return getString("classEndDate");
		}

		/**
		 * @return the classStartDate
		 */
		public String getClassStartDate() {
			return getString("classStartDate");
		}

		/**
		 * @return the courseDescr
		 */
		public String getCourseDescr() {
			return getString("courseDescr");
		}

		/**
		 * Returns the subject value. Its description comes from getSubjectDescr.
		 */
		public String getSubject() {
			return getString("subject");
		}

		/**
		 * @return the subjectDescr
		 */
		public String getSubjectDescr() {
			return getString("subjectDescr");
		}

		/**
		 * @return the catalogNo
		 */
		public String getCatalogNo() {
			return getString("catalogNo");
		}

		/**
		 * @return the classTitle
		 */
		public String getClassTitle() {
			return getString("classTitle");
		}

		/**
		 * @return the classDescr
		 */
		public String getClassDescr() {
			return getString("classDescr");
		}

		/**
		 * @return the enrollmentStatus
		 */
		public String getEnrollmentStatus() {
			return getString("enrollmentStatus");
		}

		/**
		 * @return the classType
		 */
		public String getClassType() {
			return getString("classType");
		}

		/**
		 * @return the enrollmentCap
		 */
		public String getEnrollmentCap() {
			// Caps and totals are returned as strings, not numbers. Callers must parse them and
			// handle a missing value.
			return getString("enrollmentCap");
		}

		/**
		 * @return the waitListCap
		 */
		public String getWaitListCap() {
			return getString("waitListCap");
		}

		/**
		 * @return the enrollmentTotal
		 */
		public String getEnrollmentTotal() {
			return getString("enrollmentTotal");
		}

		/**
		 * @return the waitListTotal
		 */
		public String getWaitListTotal() {
			return getString("waitListTotal");
		}

		/**
		 * @return the classStatus
		 */
		public String getClassStatus() {
			return getString("classStatus");
		}

		/**
		 * @return the courseDescrLong
		 */
		public String getCourseDescrLong() {
			return getString("courseDescrLong");
		}
		
		/**
		 * Return this object cast to the cross-referenced model. 
		 */
		public ClassMeeting getClassMeeting() {
			// Reads no field itself. The result depends on what ClassMeeting.cast makes of this
			// item.
			return ClassMeeting.cast(this);
		}
	}
}
