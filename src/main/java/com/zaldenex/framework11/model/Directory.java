package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.util.U;
import org.json.JSONException;
import org.json.JSONStringer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Utility wrapper class for Directory entries.
 * 
 */
public class Directory extends JsonModel {
	/**
	 * Create a new Directory model instance from the given JsonModel.
	 * 
	 * @param v
	 *            IModel instance
	 * @return Directory wrapper, or null on error.
	 */
	public static Directory cast(IModel v) {
		// Anything that is not a JsonModel, including null, gives null rather than an exception.
		return v instanceof JsonModel ? new Directory((JsonModel) v) : null;
	}

	/**
	 * Construct a new Directory model instance from the given JsonModel.
	 * 
	 * @param v
	 *            JsonModel instance
	 */
	public Directory(JsonModel v) {
		super(v);
	}

	/**
	 * This utility method will format the "entries" array of this JsonModel
	 * and return it as a list of Directory.Item instances.
	 * <p>
	 * Converting the given JsonModel (opaque representation) to more meaningful
	 * types is potentially heavy operation, and therefore this method should be
	 * called from a worker thread.
	 * 
	 * @return Directory.Item array, or empty array.
	 */
	public Item[] getChildren() {
		// Starts as a zero-length array, so callers get an empty result and never null when the
		// data or the "entries" array is missing.
		Item[] rc = new Item[] {};
		Hashtable ht = getData();
		if (ht != null) {
			Object arr[] = getArray("entries");
			if (arr != null) {
				rc = new Item[arr.length];
				for (int i = 0; i < arr.length; i++) {
					// Every element of "entries" must be a Hashtable. Any other element type ends
					// the conversion with a ClassCastException.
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
	 */
	public static class Item extends JsonModel {
		/**
		 * Construct a new Directory item model instance from the given
		 * Hashtable obtained from JSON response.
		 * 
		 * @param v
		 */
		public Item(Hashtable v) {
			super(v);
		}

		/**
		 * Get this entity's full name.
		 * 
		 * @return Full name, or null
		 */
		public String getName() {
			// N, FN, NOTE, ORG, CATEGORIES and ROLE go through cleanup. URL and GEO are returned
			// without it.
			return cleanup(getString("N"));
		}

		/**
		 * Get this entity's formatted full name.
		 * 
		 * @return Formatted full name, or null
		 */
		public String getFormattedName() {
			return cleanup(getString("FN"));
		}

		/**
		 * Get this entity's note.
		 * 
		 * @return Notes attached, or null
		 */
		public String getNote() {
			return cleanup(getString("NOTE"));
		}

		/**
		 * Get this entity's organization name.
		 * 
		 * @return Organization name, or null
		 */
		public String getOrg() {
			return cleanup(getString("ORG"));
		}

		/**
		 * Get this entity's web address.
		 * 
		 * @return anchor address, or null
		 */
		public String getUrl() {
			// Matches by prefix, so a key such as "URL;TYPE=WORK" is found as well as a plain
			// "URL".
			return findOne("URL");
		}

		/**
		 * Get this entity's geolocation.
		 * 
		 * @return Geolocation data, or null
		 */
		public String getGeo() {
			// Not passed through cleanup, so surrounding semicolons are kept.
			return getString("GEO");
		}

		/**
		 * Get this entity's category.
		 * 
		 * @return category name, or null
		 */
		public String getCategory() {
			return cleanup(getString("CATEGORIES"));
		}

		/**
		 * Get this entity's role.
		 * 
		 * @return Role, or null
		 */
		public String getRole() {
			return cleanup(getString("ROLE"));
		}

		/**
		 * Get this entity's phone information.
		 * 
		 * @return Phones object with type, value
		 */
		public Phones getPhones() {
			// When searchKey yields null, formatPhones returns null. The same holds for getEmails
			// and getAddresses, so callers must handle a null result.
			Hashtable ht = searchKey("TEL");
			Phones rc = formatPhones(ht);
			return rc;
		}

		/**
		 * Get this entity's e-mail information.
		 * 
		 * @return Emails object with type, value
		 */
		public Emails getEmails() {
			Hashtable ht = searchKey("EMAIL");
			Emails rc = formatEmails(ht);
			return rc;
		}

		/**
		 * Get this entity's label information.
		 * 
		 * @return Hashtable of matching label entries
		 */
		public Hashtable getLabels() {
			Hashtable rc = searchKey("LABEL");
			return rc;
		}

		/**
		 * Get this entity's address information.
		 * <p>
		 * If the returned JsonModel is Addresses, this is technically a
		 * multi-valued property of a single entry. Array is valid.
		 * 
		 * @return Addresses object with type, value
		 */
		public Addresses getAddresses() {
			Hashtable ht = searchKey("ADR");
			Addresses rc = formatAddresses(ht);
			return rc;
		}

		/**
		 * Search through this item's keys and return the value of the first
		 * key starting with the given prefix.
		 * 
		 * @param v
		 *            Key prefix (case sensitive) to search for
		 * @return first matching value, or null if none found
		 */
		private String findOne(String v) {
			// When several keys share the prefix, the winner depends on Hashtable enumeration
			// order, which is unspecified. A non-string value under a matching key throws
			// ClassCastException.
			String rc = null;
			Hashtable ht = getData();
			for (Enumeration e = ht.keys(); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				if (k.startsWith(v)) {
					rc = (String) ht.get(k);
					break;
				}
			}
			return rc;
		}
	}

	/***************** static utility methods ****************************/

	/**
	 * Return an extracted element of the directory item, such as full name,
	 * formatted name, notes, organization and role.
	 * <p>
	 * Leading and trailing semi-colons are cleaned up.
	 * 
	 * @param v
	 *            Item string
	 * @return extracted element, or null
	 */
	private static String cleanup(String v) {
		// Null stays null. For example, "  ;;Doe;Jane;;  " trims to ";;Doe;Jane;;", loses its
		// leading semicolons to give "Doe;Jane;;", then loses its trailing ones to give
		// "Doe;Jane". Inner semicolons stay.
		String rc = v;
		if (rc != null) {
			rc = rc.trim();
			while (rc.length() > 0 && rc.charAt(0) == ';') {
				rc = rc.substring(1);
			}
			// A value made only of semicolons ends here as an empty string and skips U.unescape.
			if (rc.length() > 0) {
				// This loop cannot empty the string. After the leading loop the first character is
				// not a semicolon, so it stops there at the latest.
				while (rc.charAt(rc.length() - 1) == ';') {
					rc = rc.substring(0, rc.length() - 1);
				}
				// Runs after stripping, so its output is never stripped again.
				rc = U.unescape(rc);
			}
		}
		return rc;
	}

	/**
	 * Internal method for creating a Phones model from the given list of
	 * entries as Key-Value pairs relating to phone numbers.
	 * 
	 * @param ht
	 *            List of key-value pairs
	 * @return Phones object, or null
	 */
	private static Phones formatPhones(Hashtable ht) {
		Phones rc = null;
		if (ht != null) {
			// Builds an object with an array under Phones.DTO_TYPE, holding one type/value object
			// per key. Any JSONException is passed to Util.e and building carries on with the
			// remaining keys.
			JSONStringer json = new JSONStringer();
			try {
				json.object().key(Phones.DTO_TYPE).array();
			} catch (JSONException je) {
				Util.e(je.getMessage());
			}
			for (Enumeration e = ht.keys(); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				String v = (String) ht.get(k);
				try {
					// A key with no ';' gets the type "OTHER".
					if (k.indexOf(';') < 0) {
						json.object().key(C.JSON_TYPE_LOWER).value("OTHER")
								.key(C.JSON_VALUE_LOWER).value(v).endObject();
						continue;
					}
					String[] sa = U.split(k, ';');
					if (sa.length > 1) {
						StringBuffer sb = new StringBuffer();
						for (int i = 1; i < sa.length; i++) {
							// Parameters containing "ENCODING" never contribute to the type.
							if (sa[i].indexOf("ENCODING") < 0) {
								int pos = sa[i].indexOf('=');
								// A parameter with no '=' or a leading '=' is kept whole as a type
								// token.
								if (pos > 0) {
									String s = sa[i].substring(pos + 1);
									if (s.indexOf(',') >= 0) {
										String[] ta = U.split(s, ',');
										StringBuffer sbTypes = new StringBuffer();
										for (int j = 0; j < ta.length; j++) {
											// "voice" is dropped in any letter case, both inside
											// comma lists and as a single token. A parameter
											// holding only voice therefore adds nothing, and the
											// type can end up empty.
											if (!ta[j].equalsIgnoreCase("voice")) {
												sbTypes.append(" "+ta[j]);
											}
											sa[i] = sbTypes.toString().trim();
										}
									} else {
										sa[i] = s;
									}
								}
								if(!sa[i].equalsIgnoreCase("voice")) {
									sb.append(" "+sa[i]);
								}
							}
						}
						// Remaining tokens are joined by single spaces. The value is the key's
						// value, unchanged.
						json.object().key(C.JSON_TYPE_LOWER).value(sb.toString().trim())
								.key(C.JSON_VALUE_LOWER).value(v).endObject();
					}
				} catch (JSONException je) {
					Util.e(je.getMessage());
				}
			}
			try {
				json.endArray().endObject();
			} catch (JSONException je) {
				Util.e(je.getMessage());
			}
			// Whenever ht is non-null a Phones is returned, even if its array is empty.
			rc = new Phones(new JsonModel(json.toString()));
			json = null;
			return rc;
		}
		return rc;
	}

	/**
	 * Internal method for creating an Emails model from the given list of
	 * entries as Key-Value pairs relating to e-mail entries.
	 * 
	 * @param ht
	 *            List of key-value pairs
	 * @return Emails object, or null
	 */
	private static Emails formatEmails(Hashtable ht) {
		Emails rc = null;
		if (ht != null) {
			JSONStringer json = new JSONStringer();
			try {
				// This literal must stay equal to Emails.DTO_TYPE, which Emails.getChildren reads.
				// Changing only one of them loses the entries.
				json.object().key("emails").array();
			} catch (JSONException je) {
				Util.e(je.getMessage());
			}
			for (Enumeration e = ht.keys(); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				String v = (String) ht.get(k);
				try {
					if (k.indexOf(';') < 0) {
						json.object().key(C.JSON_TYPE_LOWER).value("OTHER")
								.key(C.JSON_VALUE_LOWER).value(v).endObject();
						continue;
					}
					String[] sa = U.split(k, ';');
					if (sa.length > 1) {
						// Unlike phones, each non-ENCODING parameter writes its own object. One
						// key with two parameters therefore yields two entries with the same
						// value.
						for (int i = 1; i < sa.length; i++) {
							if (sa[i].indexOf("ENCODING") < 0) {
								int pos = sa[i].indexOf('=');
								// Text after '=' is kept only when there is some. A parameter such
								// as "TYPE=" is used whole.
								if (pos > 0 && pos < sa[i].length() - 1) {
									sa[i] = sa[i].substring(pos + 1);
								}
								json.object().key(C.JSON_TYPE_LOWER)
										.value(sa[i]).key(C.JSON_VALUE_LOWER)
										.value(v).endObject();
							}
						}
					}
				} catch (JSONException je) {
					Util.e(je.getMessage());
				}
			}
			try {
				json.endArray().endObject();
			} catch (JSONException je) {
				Util.e(je.getMessage());
			}
			rc = new Emails(new JsonModel(json.toString()));
			json = null;
			return rc;
		}
		return rc;
	}

	/**
	 * Internal method for creating an Addresses model from the given list of
	 * entries as Key-Value pairs relating to address entries.
	 * 
	 * @param ht
	 *            List of key-value pairs
	 * @return Addresses object, or null
	 */
	private static Addresses formatAddresses(Hashtable ht) {
		Addresses rc = null;
		if (ht != null) {
			JSONStringer json = new JSONStringer();
			try {
				json.object().key(Addresses.DTO_TYPE).array();
			} catch (JSONException je) {
				Util.e(je.getMessage());
			}
			for (Enumeration e = ht.keys(); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				// The value is split before the type is known, and its parts are written once per
				// key.
				String ald[] = U.split((String) ht.get(k), ';');
				// ALD is address1,address2,address3,locality,region,postalCode,country
				try {
					json.object();
					if (k.indexOf(';') < 0) {
						json.key(C.JSON_TYPE_LOWER).value("OTHER");
						doAddressFields(json, ald);
					} else {
						String[] sa = U.split(k, ';');
						if (sa.length > 1) {
							// As for phones, the non-ENCODING parameters are joined by single
							// spaces into one type, written once with the address fields.
							StringBuffer sb = new StringBuffer();
							for (int i = 1; i < sa.length; i++) {
								if (sa[i].indexOf("ENCODING") < 0) {
									int pos = sa[i].indexOf('=');
									if (pos > 0) {
										sa[i] = sa[i].substring(pos + 1);
									}
									sb.append(" " + sa[i]);
								}
							}
							json.key(C.JSON_TYPE_LOWER).value(sb.toString().trim());
							doAddressFields(json, ald);
						}
					}
					json.endObject();
				} catch (JSONException je) {
					Util.e(je.getMessage());
				}
			}
			try {
				json.endArray().endObject();
			} catch (JSONException je) {
				Util.e(je.getMessage());
			}
			rc = new Addresses(new JsonModel(json.toString()));
			json = null;
			return rc;
		}
		return rc;
	}

	/**
	 * Internal helper method for formatting address fields.
	 * 
	 * @param in
	 *            JSONStringer instance to write to
	 * @param v
	 *            Array of strings of address data
	 */
	private static void doAddressFields(JSONStringer in, String[] v) {
		// fewer than seven parts: join everything into one street address
		if (v.length < 7) {
			// Needs at least one element, since v[0] is read unconditionally. The joined text is
			// not passed through U.unescape, unlike address1 to address3 below.
			StringBuffer sb = new StringBuffer(v[0]);
			for (int i = 1; i < v.length; i++) {
				sb.append(' ');
				sb.append(v[i]);
			}
			try {
				in.key("streetAddress").value(sb.toString());
			} catch (JSONException je) {
				Util.e(je.getMessage());
			}
			return;
		}

		try {
			// With seven or more parts, positions 0 to 6 map to the named fields. Extra parts are
			// ignored and empty parts are left out of the object.
			if (v[0].length() > 0) {
				in.key("address1").value(U.unescape(v[0]));
			}
			if (v[1].length() > 0) {
				in.key("address2").value(U.unescape(v[1]));
			}
			if (v[2].length() > 0) {
				in.key("address3").value(U.unescape(v[2]));
			}
			if (v[3].length() > 0) {
				in.key("locality").value(v[3]);
			}
			if (v[4].length() > 0) {
				in.key("region").value(v[4]);
			}
			if (v[5].length() > 0) {
				in.key("postalCode").value(v[5]);
			}
			if (v[6].length() > 0) {
				in.key("country").value(v[6]);
			}
		} catch (JSONException je) {
			Util.e(je.getMessage());
		}
	}
}
