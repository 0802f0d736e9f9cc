package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.InstantMessengers;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Organizations;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.Photos;
import com.zaldenex.framework11.model.SocialProfiles;
import com.zaldenex.framework11.model.Urls;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Typed view over a JSON payload whose DTO_TYPE array holds items carrying card settings, person
 * photos and wrapper groups; the per-card lookups below all walk those items.
 */
public class MasterCardPayloadData extends DubModel {

	public static String DTO_TYPE = "MasterCardPayloadData";
	
	/**
	 * Wraps any JsonModel in a new instance; anything else, including null, gives null.
	 */
	public static MasterCardPayloadData cast(IModel model) {
		if (model instanceof JsonModel) {
			return new MasterCardPayloadData((JsonModel)model);
		}
		return null;
	}
	
	public MasterCardPayloadData(JsonModel jsonModel) {
		super(jsonModel);
	}

	/**
	 * Starts from an empty Hashtable so fields can be set before serializing.
	 */
	public MasterCardPayloadData() {
		super(new Hashtable<Object, Object>());
	}

	/**
	 * Never returns null: gives an empty array when there is no DTO_TYPE array, otherwise one Item
	 * per child, in order.
	 */
	public Item[] getChildren() {
		Item[] result = new Item[0];
		JsonModel[] children = getChildren(DTO_TYPE);
		if (children != null) {
			result = new Item[children.length];
			for (int i = 0; i < children.length; i++) {
				result[i] = new Item(children[i]);
			}
			children = null;
		}
		return result;
	}
	
	@Override
	public String toJson() {
		// Adds the service tag to Tags while the tag is set and Tags does not hold it yet, then
		// serializes as usual.
		Object[] tags = getArray("Tags");
		if (C.SERVICE_TAG != null && (tags == null || !Arrays.asList(tags).contains(C.SERVICE_TAG))) {
			addToArray("Tags", C.SERVICE_TAG);
		}
		return super.toJson();
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}
	
	/**
	 * Get an array of the card ids in the card settings associated with this model.
	 * @return The array of card ids, or null if there are no card settings.  Individual values in the array may be null and SHOULD be checked before used.
	 */
	public String[] getCardIds() {
		String[] result = null;
		Item[] items = getChildren();
		for (int i = 0; i < items.length; i++) {
			CardSettings cardSettings = items[i].getCardSettings();
			if (cardSettings != null) {
				CardSettings.Item[] settings = cardSettings.getChildren();
				// Each item's card ids follow those of the items before it.
				String[] before = (result == null) ? new String[0] : result;
				result = new String[before.length + settings.length];
				System.arraycopy(before, 0, result, 0, before.length);
				for (int ii = 0; ii < settings.length; ii++) {
					result[before.length + ii] = settings[ii].getString("CardId");
				}
			}
		}
		return result;		
	}
	
	/**
	 * Given a card id, return the card name of that card.
	 * @param cardId The card id to get the card name of.
	 * @return The card name for the given card id (or null if none can be found).
	 */
	public String getCardNameForCardId(String cardId) {
		// A null id gives null without scanning.
		String result = null;
		if (cardId != null) {
			Item[] items = getChildren();
			// Stops at the first item that yields a name; the break below only leaves the inner
			// loop.
			for (int i = 0; i < items.length && result == null; i++) {
				CardSettings cardSettings = items[i].getCardSettings();
				if (cardSettings != null) {
					CardSettings.Item[] settings = cardSettings.getChildren();
					for (int ii = 0; ii < settings.length; ii++) {
						// A matching setting whose name is null leaves result null, so the search
						// goes on to later items.
						if (cardId.equals(settings[ii].getString("CardId"))) {
							result = settings[ii].getString(C.JSON_NAME);
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Given a card id, return the photos for that card id.
	 * @param cardId The card id to get the photos of.
	 * @return The photos for the given card id.  Also, individual values in the array may be null and SHOULD be checked before used.
	 */
	public Photos getPhotosForCardId(String cardId) {
		// Gathers photos from every item, so the result is null rather than an empty Photos when
		// nothing matches.
		Photos result = null;
		if (cardId != null) {
			Item[] items = getChildren();
			for (int i = 0; i < items.length; i++) {
				PersonPhotos photos = items[i].getPersonPhotos();
				if (photos != null) {
					PersonPhotos.Item[] personPhotoItems = photos.getChildren();
					for (int ii = 0; ii < personPhotoItems.length; ii++) {
						String[] cardIds = personPhotoItems[ii].getCardIdList();
						if (cardIds != null) {
							for (int iii = 0; iii < cardIds.length; iii++) {
								// Each match adds all entries of that item's photo map, so an id
								// listed twice in CardIdList adds its photos twice.
								if (cardId.equals(cardIds[iii])) {
									PhotoMap photoMap = personPhotoItems[ii].getPhotoMap();
									if (photoMap != null) {
										PhotoMap.Item[] photoMapItems = photoMap.getChildren();
										for (int iiii = 0; iiii < photoMapItems.length; iiii++) {
											Photos.Item item = new Photos.Item();
											// Profile name becomes the photo type and Url the
											// photo value.
											item.set(C.JSON_TYPE_LOWER, photoMapItems[iiii].getString("ProfileName"));
											item.set(C.JSON_VALUE_LOWER, photoMapItems[iiii].getString("Url"));
											if (result == null) {
												result = new Photos();
											}
											result.addItem(item);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Given a card id, return the PersonName (from master card payload data) for the card. 
	 * @param cardId The card id to get the PersonName from.
	 * @return The PersonName for the given card (or null if none can be found).
	 */
	public Name getPersonNameForCardId(String cardId) {
		Name result = null;
		if (cardId != null) {
			Item[] items = getChildren();
			// The first PersonName group with a FieldIdList wins; a matching group without one is
			// passed over and the search continues.
			for (int i = 0; i < items.length && result == null; i++) {
				WrapperGroups wrapperGroups = items[i].getWrapperGroups();
				if (wrapperGroups != null) {
					WrapperGroups.Item[] wrapperGroup = wrapperGroups.getChildren();
					for (int ii = 0; ii < wrapperGroup.length; ii++) {
						if (wrapperGroup[ii].isForCardId(cardId) &&
							"PersonName".equals(wrapperGroup[ii].getString("GroupType"))) {
							FieldIdList fieldIdList = wrapperGroup[ii].getFieldIdList();
							if (fieldIdList != null) {
								// Builds the name from prefix, first and last name only; any of
								// them may be null.
								result = new Name(fieldIdList.getString("NamePrefix"), fieldIdList.getString("FirstName"), fieldIdList.getString("LastName"));
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Given a card id, return the emails for that card.
	 * @param cardId The card id to get the emails of.
	 * @return The emails for the given card id.  Also, individual values in the array may be null and SHOULD be checked before used.
	 */
	public Emails getEmailsForCardId(String cardId) {
		// Collects every Email group for the card across all items; result is created lazily, so
		// no match gives null.
		Emails result = null;
		if (cardId != null) {
			Item[] items = getChildren();
			for (int i = 0; i < items.length; i++) {
				WrapperGroups wrapperGroups = items[i].getWrapperGroups();
				if (wrapperGroups != null) {
					WrapperGroups.Item[] wrapperGroup = wrapperGroups.getChildren();
					for (int ii = 0; ii < wrapperGroup.length; ii++) {
						if (wrapperGroup[ii].isForCardId(cardId) &&
							"Email".equals(wrapperGroup[ii].getString("GroupType"))) {
							FieldIdList fieldIdList = wrapperGroup[ii].getFieldIdList();
							if (fieldIdList != null) {
								Emails.Item item = new Emails.Item();
								// EmailType becomes the type and Email the value.
								item.set(C.JSON_TYPE_LOWER, fieldIdList.getString("EmailType"));
								item.set(C.JSON_VALUE_LOWER, fieldIdList.getString("Email"));
								if (result == null) {
									result = new Emails();
								}
								result.addItem(item);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Given a card id, return the social profiles for that card.
	 * @param cardId The card id to get the social profile of.
	 * @return The social profiles for the given card id.  Also, individual values in the array may be null and SHOULD be checked before used.
	 */
	public SocialProfiles getSocialProfilesForCardId(String cardId) {
		// Same scan as the emails, limited to SocialProfile groups.
		SocialProfiles result = null;
		if (cardId != null) {
			Item[] items = getChildren();
			for (int i = 0; i < items.length; i++) {
				WrapperGroups wrapperGroups = items[i].getWrapperGroups();
				if (wrapperGroups != null) {
					WrapperGroups.Item[] wrapperGroup = wrapperGroups.getChildren();
					for (int ii = 0; ii < wrapperGroup.length; ii++) {
						if (wrapperGroup[ii].isForCardId(cardId) &&
							"SocialProfile".equals(wrapperGroup[ii].getString("GroupType"))) {
							FieldIdList fieldIdList = wrapperGroup[ii].getFieldIdList();
							if (fieldIdList != null) {
								SocialProfiles.Item item = new SocialProfiles.Item();
								// CardContext becomes the type and URL the value.
								item.set(C.JSON_TYPE_LOWER, fieldIdList.getString("CardContext"));
								item.set(C.JSON_VALUE_LOWER, fieldIdList.getString("URL"));
								if (result == null) {
									result = new SocialProfiles();
								}
								result.addItem(item);
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Given a card id, return the urls for that card.
	 * @param cardId The card id to get the urls of.
	 * @return The urls for the given card id.  Also, individual values in the array may be null and SHOULD be checked before used.
	 */
	public Urls getUrlsForCardId(String cardId) {
		// Same scan, limited to Website groups; URLName becomes the type and URL the value.
		Urls result = null;
		if (cardId != null) {
			Item[] items = getChildren();
			for (int i = 0; i < items.length; i++) {
				WrapperGroups wrapperGroups = items[i].getWrapperGroups();
				if (wrapperGroups != null) {
					WrapperGroups.Item[] wrapperGroup = wrapperGroups.getChildren();
					for (int ii = 0; ii < wrapperGroup.length; ii++) {
						if (wrapperGroup[ii].isForCardId(cardId) &&
							"Website".equals(wrapperGroup[ii].getString("GroupType"))) {
							FieldIdList fieldIdList = wrapperGroup[ii].getFieldIdList();
							if (fieldIdList != null) {
								Urls.Item item = new Urls.Item();
								item.set(C.JSON_TYPE_LOWER, fieldIdList.getString("URLName"));
								item.set(C.JSON_VALUE_LOWER, fieldIdList.getString("URL"));
								if (result == null) {
									result = new Urls();
								}
								result.addItem(item);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Given a card id, return the instant messengers for that card.
	 * @param cardId The card id to get the instant messengers of.
	 * @return The instant messengers for the given card id.  Also, individual values in the array may be null and SHOULD be checked before used.
	 */
	public InstantMessengers getInstantMessengersForCardId(String cardId) {
		// Same scan, limited to IM groups, using the same CardContext and URL mapping as social
		// profiles.
		InstantMessengers result = null;
		if (cardId != null) {
			Item[] items = getChildren();
			for (int i = 0; i < items.length; i++) {
				WrapperGroups wrapperGroups = items[i].getWrapperGroups();
				if (wrapperGroups != null) {
					WrapperGroups.Item[] wrapperGroup = wrapperGroups.getChildren();
					for (int ii = 0; ii < wrapperGroup.length; ii++) {
						if (wrapperGroup[ii].isForCardId(cardId) &&
							"IM".equals(wrapperGroup[ii].getString("GroupType"))) {
							FieldIdList fieldIdList = wrapperGroup[ii].getFieldIdList();
							if (fieldIdList != null) {
								InstantMessengers.Item item = new InstantMessengers.Item();
								item.set(C.JSON_TYPE_LOWER, fieldIdList.getString("CardContext"));
								item.set(C.JSON_VALUE_LOWER, fieldIdList.getString("URL"));
								if (result == null) {
									result = new InstantMessengers();
								}
								result.addItem(item);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Given a card id, return the phones for that card.
	 * @param cardId The card id to get the phones of.
	 * @return The phones for the given card id.  Also, individual values in the array may be null and SHOULD be checked before used.
	 */
	public Phones getPhonesForCardId(String cardId) {
		// Same scan, limited to Phone groups.
		Phones result = null;
		if (cardId != null) {
			Item[] items = getChildren();
			for (int i = 0; i < items.length; i++) {
				WrapperGroups wrapperGroups = items[i].getWrapperGroups();
				if (wrapperGroups != null) {
					WrapperGroups.Item[] wrapperGroup = wrapperGroups.getChildren();
					for (int ii = 0; ii < wrapperGroup.length; ii++) {
						if (wrapperGroup[ii].isForCardId(cardId) &&
							"Phone".equals(wrapperGroup[ii].getString("GroupType"))) {
							FieldIdList fieldIdList = wrapperGroup[ii].getFieldIdList();
							if (fieldIdList != null) {
								Phones.Item item = new Phones.Item();
								String extension = fieldIdList.getString("PhoneExtension");
								// An extension is appended after " x", so PhoneNumber "555-0100"
								// with PhoneExtension "42" gives "555-0100 x42"; with no extension
								// the number stands alone.
								extension = (extension == null) ? "" : " x" + extension;
								item.set(C.JSON_TYPE_LOWER, fieldIdList.getString("PhoneNumberType"));
								item.set(C.JSON_VALUE_LOWER, fieldIdList.getString("PhoneNumber")+extension);
								if (result == null) {
									result = new Phones();
								}
								result.addItem(item);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Given a card id, return the organizations (titles/companies) for that card.
	 * @param cardId The card id to get the organizations of.
	 * @return The organizations for the given card id.  Also, individual values in the array may be null and SHOULD be checked before used.
	 */
	public Organizations getOrganizationsForCardId(String cardId) {
		// Same scan, limited to TitleCompany groups.
		Organizations result = null;
		if (cardId != null) {
			Item[] items = getChildren();
			for (int i = 0; i < items.length; i++) {
				WrapperGroups wrapperGroups = items[i].getWrapperGroups();
				if (wrapperGroups != null) {
					WrapperGroups.Item[] wrapperGroup = wrapperGroups.getChildren();
					for (int ii = 0; ii < wrapperGroup.length; ii++) {
						if (wrapperGroup[ii].isForCardId(cardId) &&
							"TitleCompany".equals(wrapperGroup[ii].getString("GroupType"))) {
							FieldIdList fieldIdList = wrapperGroup[ii].getFieldIdList();
							if (fieldIdList != null) {
								Organizations.Item item = new Organizations.Item();
								// JobTitle becomes the title and Organization the name.
								item.set(C.JSON_TITLE_LOWER, fieldIdList.getString("JobTitle"));
								item.set(C.JSON_NAME_LOWER, fieldIdList.getString("Organization"));
								if (result == null) {
									result = new Organizations();
								}
								result.addItem(item);
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Given a card id, return the addresses for that card.
	 * @param cardId The card id to get the addresses of.
	 * @return The addresses for the given card id.  Also, individual values in the array may be null and SHOULD be checked before used.
	 */
	public Addresses getAddressesForCardId(String cardId) {
		// Same scan, limited to Address groups; each address field is copied under its lower-case
		// key.
		Addresses result = null;
		if (cardId != null) {
			Item[] items = getChildren();
			for (int i = 0; i < items.length; i++) {
				WrapperGroups wrapperGroups = items[i].getWrapperGroups();
				if (wrapperGroups != null) {
					WrapperGroups.Item[] wrapperGroup = wrapperGroups.getChildren();
					for (int ii = 0; ii < wrapperGroup.length; ii++) {
						if (wrapperGroup[ii].isForCardId(cardId) &&
							"Address".equals(wrapperGroup[ii].getString("GroupType"))) {
							FieldIdList fieldIdList = wrapperGroup[ii].getFieldIdList();
							if (fieldIdList != null) {
								Addresses.Item item = new Addresses.Item();
								item.set("address1", fieldIdList.getString("Address1"));
								item.set("address2", fieldIdList.getString("Address2"));
								item.set("city", fieldIdList.getString("CityName"));
								item.set("stateorprovince", fieldIdList.getString("StateOrProvince"));
								item.set("postalcode", fieldIdList.getString("PostalCode"));
								item.set("countryname", fieldIdList.getString("CountryName"));
								item.set(C.JSON_TYPE_LOWER, fieldIdList.getString("AddressType"));
								if (result == null) {
									result = new Addresses();
								}
								result.addItem(item);
							}
						}
					}
				}
			}
		}
		return result;
	}
	/**
	 * One entry of the payload array; the getters below give a new typed view of this same item,
	 * or null if casting fails.
	 */
	public static class Item extends JsonModel {

		public Item(JsonModel jsonModel) {
			super(jsonModel);
		}
		
		public CardSettings getCardSettings() {
			return CardSettings.cast(this);
		}
		
		public PersonPhotos getPersonPhotos() {
			return PersonPhotos.cast(this);
		}	
		
		public WrapperGroups getWrapperGroups() {
			return WrapperGroups.cast(this);
		}
		
	}
}
