/*
 * Wraps a contacts JSON model that can be read or built up: addItem appends an Item's backing
 * Hashtable to the contacts array, getChildren wraps each entry of that same array back into an
 * Item, and getChild wraps a single entry object. Item exposes flat contact fields directly. It
 * hands nested sections such as addresses, phones and custom fields to their own wrapper types
 * through cast(this), so all of them read the same underlying data.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

/**
 * Convenience helper for the contacts.
 * 
 */
public class Contacts extends JsonModel {

	/**
	 * Cast from IModel; returns null unless the model is a JsonModel.
	 * 
	 * @param model
	 */
	public static Contacts cast(IModel model) {
		return model instanceof JsonModel ? new Contacts((JsonModel) model) : null;
	}

	/**
	 * Wraps an existing JsonModel.
	 * 
	 * @param model
	 */
	public Contacts(JsonModel model) {
		super(model);
	}

	/**
	 * Blank foundation.
	 */
	public Contacts() {
		// Starts from an empty Hashtable so that addItem has a model to append to.
		super(new Hashtable());
	}

	/**
	 * Contact.
	 */
	public void addItem(Item item) {
		// A null item is ignored rather than adding an empty entry.
		if (item != null) {
			addToArray("contacts", item.getData());
		}
	}

	/**
	 * Children of the Data node.
	 */
	public Item[] getChildren() {
		// Returns an empty array, not null, when there is no data or no contacts array.
		Item[] result = {};
		Hashtable data = getData();
		if (data != null) {
			Object[] list = getArray("contacts");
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
		// The Hashtable cast chooses between Item's two one-argument constructors, because a bare
		// null would be ambiguous and not compile. This empty Item is what callers get when entry
		// is absent.
		Item result = new Item((Hashtable) null);
		Hashtable data = getData();
		if (data != null) {
			Object dict = get("entry");
			if (dict != null) {
				result = new Item((Hashtable) dict);
			}
		}
		return result;
	}

	/**
	 * Item.
	 */
	public static class Item extends CommonItems.CustomerIds {

		public Item(JsonModel model) {
			super(model);
		}

		public Item(Hashtable dictionary) {
			super(dictionary);
		}

		/**
		 * Blank.
		 */
		public Item() {
			super(new Hashtable());
		}

		/**
		 * Set the display name.
		 */
		public void setDisplayName(String value) {
			set(C.JSON_DISPLAYNAME, value);
		}

		public String getDisplayName() {
			return getString(C.JSON_DISPLAYNAME);
		}

		public String getAddress() {
			return getString("address");
		}

		public String getEmployerName() {
			return getString("employerName");
		}

		public String getImageUrl() {
			return getString("imageURL");
		}

		public boolean isMember() {
			return getBoolean("isMember");
		}

		public String getLastName() {
			// Falls back to the C.JSON_FAMILYNAME field only when lastName yields null; an empty
			// lastName is returned as it is.
			String result = getString("lastName");
			return result == null ? getString(C.JSON_FAMILYNAME) : result;
		}

		public String getFirstName() {
			// Uses the same fallback as getLastName, reading C.JSON_GIVENNAME when firstName
			// yields null.
			String s = getString("firstName");
			return s == null ? getString(C.JSON_GIVENNAME) : s;
		}

		public String getGivenName() {
			// Alias of getFirstName, so it applies the same fallback.
			return getFirstName();
		}

		public String getFamilyName() {
			return getLastName();
		}

		public String getPreferredName() {
			return getString("preferredName");
		}

		public String getId() {
			return getString("id");
		}

		public String getProfileUrl() {
			return getString("profileUrl");
		}

		public String getCardId() {
			return getString("cardId");
		}

		public String getContactId() {
			return getString(C.JSON_CONTACTID);
		}

		public Notes getNotes() {
			return Notes.cast(this);
		}

		public long getUpdatedDate() {
			return getDate("updatedDate");
		}

		public long getCreatedDate() {
			return getDate("createdDate");
		}

		public String getVersion() {
			return getString("version");
		}

		public String getEmail() {
			return getString("email");
		}

		public String getFax() {
			return getString("fax");
		}

		public String getPhone() {
			return getString("phone");
		}

		public String getType() {
			return getString(C.JSON_TYPE_LOWER);
		}

		public String[] getTags() {
			return getStringArray(C.JSON_TAGS);
		}

		public Name getName() {
			// Returns null when the Name.DTO_TYPE object is absent, rather than wrapping an empty
			// dictionary.
			Hashtable dictionary = getHashtable(Name.DTO_TYPE);
			return dictionary == null ? null : new Name(dictionary);
		}

		public ProfileInfo getProfileInfo() {
			Hashtable dictionary = getHashtable("profileInfo");
			return dictionary == null ? null : new ProfileInfo(dictionary);
		}

		public Addresses getAddresses() {
			// Each section getter wraps this same Item through that section's cast. Item is a
			// JsonModel, so the result is never null, even when the section is missing from the
			// data.
			return Addresses.cast(this);
		}

		public Photos getPhotos() {
			return Photos.cast(this);
		}

		public Urls getUrls() {
			return Urls.cast(this);
		}

		public Organizations getOrganizations() {
			return Organizations.cast(this);
		}

		public Phones getPhoneNumbers() {
			return Phones.cast(this);
		}

		public Emails getEmails() {
			return Emails.cast(this);
		}

		public InstantMessengers getIms() {
			return InstantMessengers.cast(this);
		}

		public Roles getRoles() {
			return Roles.cast(this);
		}

		public SocialProfiles getSocialProfiles() {
			return SocialProfiles.cast(this);
		}

		public String getPreferredCurrency() {
			return getString("preferredCurrency");
		}

		public String getCCNumber() {
			return getString("ccNumber");
		}

		public String getCCType() {
			return getString("ccType");
		}

		public String getOrganizationId() {
			return getString("organizationId");
		}

		public String getOrganizationUnitId() {
			return getString("organizationUnitId");
		}

		public String getJobTitle() {
			return getString(C.JSON_JOBTITLE);
		}

		public String getCredentials() {
			return getString("credentials");
		}

		public CustomFields getCustomFields() {
			return CustomFields.cast(this);
		}

	}

}
