/*
 * Wraps a contact tracking JSON model with two views: getChildren turns each entry of the
 * contactList array into an Item, and getChild wraps the single contactDetail object. Items extend
 * CustomerIds, so each exposes master and sub customer ids alongside its activity, code, flag and
 * date fields.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Helper for contact tracking json array dto.
 * 
 */
public class ContactTracking extends JsonModel {

	/**
	 * Cast from IModel; returns null unless the model is a JsonModel.
	 * 
	 * @param model
	 */
	public static ContactTracking cast(IModel model) {
		return model instanceof JsonModel ? new ContactTracking((JsonModel) model) : null;
	}

	/**
	 * Wraps an existing JsonModel.
	 * 
	 * @param model
	 */
	public ContactTracking(JsonModel model) {
		super(model);
	}

	/**
	 * Children of the Data node.
	 */
	public Item[] getChildren() {
		// Returns an empty array, not null, when there is no data or no contactList.
		Item[] result = {};
		Hashtable data = getData();
		if (data != null) {
			Object[] list = getArray("contactList");
			if (list != null) {
				result = new Item[list.length];
				for (int i = 0; i < list.length; i++) {
					result[i] = new Item((Hashtable) list[i]);
				}
			}
		}
		return result;
	}

	public Item getChild() {
		// Starts with an Item over a null dictionary, so callers get an object rather than null
		// when contactDetail is absent.
		Item result = new Item(null);
		Hashtable data = getData();
		if (data != null) {
			Object dict = get("contactDetail");
			if (dict != null) {
				// The contactDetail value must be a Hashtable for this cast to succeed.
				result = new Item((Hashtable) dict);
			}
		}
		return result;
	}

	public static class Item extends CommonItems.CustomerIds {
		public Item(Hashtable dictionary) {
			super(dictionary);
		}

		public String getActivityId() {
			return getString("activityId");
		}

		public long getActivityDate() {
			// Dates come back as long values through getDate, not as the raw strings.
			return getDate("activityDate");
		}

		public String getCallTypeCode() {
			return getString("CallTypeCode");
		}

		public String getKeyCode() {
			return getString("KeyCode");
		}

		public String getListCode() {
			return getString("ListCode");
		}

		public String getMarketCode() {
			return getString("MarketCode");
		}

		public String getPrivateFlag() {
			return getString("PrivateFlag");
		}

		public String getPersonContacted() {
			return getString("PersonContacted");
		}

		public long getResolvedDate() {
			return getDate("ResolvedDate");
		}

		public String getResolvedFlag() {
			return getString("ResolvedFlag");
		}

		public String getStaffUserId() {
			return getString("StaffUserId");
		}

		public String getSubject() {
			return getString("Subject");
		}

		public String getTopic() {
			return getString("Topic");
		}
	}

}
