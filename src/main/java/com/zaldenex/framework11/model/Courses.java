/*
 * Wraps a course JSON model whose CourseList array entries become Items with course, section and
 * assignment fields. Section meetings and instructors are read by wrapping the same course Item
 * through their own cast, so they work on that course entry's data rather than on the outer model.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Generic collaboration engine unit courses.
 * 
 */
public class Courses extends JsonModel {

	/**
	 * Casting from abstraction to concrete.
	 * 
	 * @param model
	 */
	public static Courses cast(IModel model) {
		// Null or non-JsonModel input yields null.
		return model instanceof JsonModel ? new Courses((JsonModel) model) : null;
	}

	/**
	 * Wraps an existing JsonModel.
	 * 
	 * @param model
	 */
	public Courses(JsonModel model) {
		super(model);
	}

	/**
	 * Children of the Data node.
	 */
	public Item[] getChildren() {
		// Returns an empty array, never null, when the data or CourseList is missing; each entry
		// must be a Hashtable.
		Item[] result = {};
		Hashtable data = getData();
		if (data != null) {
			Object[] list = getArray("CourseList");
			if (list != null) {
				result = new Item[list.length];
				for (int i = 0; i < list.length; i++) {
					result[i] = new Item((Hashtable) list[i]);
				}
			}
		}
		return result;
	}

	/**
	 * Item.
	 */
	public static class Item extends JsonModel {

		public Item(Hashtable dictionary) {
			super(dictionary);
		}

		public String getCourseDescription() {
			return getString("CourseDescription");
		}

		public String getCourseName() {
			return getString("CourseName");
		}

		public boolean isHasAssignments() {
			return getBoolean("HasAssignments");
		}

		public String getPath() {
			return getString("Path");
		}

		public String getPortalGUID() {
			return getString("PortalGUID");
		}

		public String getSectionID() {
			return getString("SectionId");
		}

		public String getSectionTerm() {
			return getString("SectionTerm");
		}

		public long getSectionTermStartDate() {
			// Returned as a long through getDate, not as the raw string.
			return getDate("SectionTermStartDate");
		}

		public String getSectionTitle() {
			return getString("SectionTitle");
		}

		public SectionMeetings getSectionMeetings() {
			return SectionMeetings.cast(this);
		}

		public Instructors getInstructors() {
			return Instructors.cast(this);
		}

	}

}
