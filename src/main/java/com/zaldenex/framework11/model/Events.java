package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.LongArray;
import com.zaldenex.framework11.util.U;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * {@link Events} instance.
 * 
 */
public class Events extends JsonModel {
	/**
	 * Cast the given IModel instance as Events.
	 * 
	 * @param v
	 *            IModel instance
	 * @return Events instance for valid feed, or null on error
	 */
	public static Events cast(IModel v) {
		// Anything that is not a JsonModel, including null, gives null.
		return v instanceof JsonModel ? new Events((JsonModel) v) : null;
	}

	/**
	 * Construct a new Events model instance from the given IModel instance.
	 * 
	 * @param v
	 *            JsonModel instance
	 */
	public Events(JsonModel v) {
		super(v);
	}

	/**
	 * Construct a new Events model instance from the given Hashtable instance.
	 * 
	 * @param v
	 *            Elements Hashtable instance
	 */
	public Events(Hashtable v) {
		super(v);
	}

	/**
	 * Return a list of Item components representing this instance.
	 * <p>
	 * The entries are sorted before conversion.
	 * <p>
	 * Converting the given IModel (opaque representation) to more meaningful
	 * types is potentially heavy operation, and therefore this method should be
	 * called from a worker thread.
	 * <p>
	 * 
	 * @return Item array list
	 */
	public Item[] getChildren() {
		Item[] rc = new Item[] {};
		Hashtable ht = getData();
		if (ht != null) {
			Object arr[] = getArray("entries");
			if (arr != null) {
				// The sort runs before conversion, so the result follows the order U.sort leaves,
				// not the feed order.
				U.sort(arr, Item.class);
				rc = new Item[arr.length];
				for (int i = 0; i < arr.length; i++) {
					// An element may already be a model or still be a Hashtable, and both are
					// accepted. Any other element type leaves a null slot in the result.
					if (arr[i] instanceof JsonModel) {
						rc[i] = (Item) arr[i];
					} else if (arr[i] instanceof Hashtable) {
						rc[i] = new Item((Hashtable) arr[i]);
					}
				}
				return rc;
			}
		}
		return rc;
	}

	/**
	 * Inner data object containing the Event concrete implementation.
	 * <p>
	 * An Event has a summary, start date, end date, duration, description,
	 * location, time zone, unique identifier and recurrence rules.
	 * 
	 */
	public static class Item extends JsonModel {
		/**
		 * This field is not part of the key-value data, so clone does not carry it over.
		 */
		private LongArray mRecurseDates;

		/**
		 * Create a new Item instance from the given Hashtable.
		 * 
		 * @param v
		 *            Elements Hashtable instance
		 */
		public Item(Hashtable v) {
			super(v);
		}

		/**
		 * Create an empty Item instance.
		 */
		public Item() {
			super(new Hashtable());
		}

		/**
		 * Get this event item's unique identifier.
		 * 
		 * @return UID string, or null
		 */
		public String getUid() {
			return getString("UID");
		}

		/**
		 * Get this event items's timezone spec.
		 * 
		 * @return timezone spec, or null
		 */
		public String getTimeZone() {
			return getString("TIMEZONE");
		}

		/**
		 * Get this event item's description.
		 * 
		 * @return description string, or null
		 */
		public String getDescription() {
			return getString("DESCRIPTION");
		}

		/**
		 * Get this event item's duration. Primitive type here.
		 * 
		 * @return Long duration
		 */
		public long getDuration() {
			return getLong("DURATION");
		}

		/**
		 * Get this event item's end date.
		 * 
		 * @return Long-valued end date
		 */
		public long getEndDate() {
			return getLong("DTEND");
		}

		/**
		 * Get this event item's location. Not all entries have a value here.
		 * 
		 * @return location value, or null
		 */
		public String getLocation() {
			return getString("LOCATION");
		}

		/**
		 * 
		 * @return long array of recurring dates, or null
		 */
		public long[] getRecurseDates() {
			// Returns null while the field is unset.
			return mRecurseDates == null ? null : mRecurseDates.array();
		}

		/**
		 * Get this event item's start date.
		 * 
		 * @return Long-value start date
		 */
		public long getStartDate() {
			return getLong("DTSTART");
		}

		/**
		 * Get this event item's summary. This may be the same as description.
		 * 
		 * @return Summary value, or null
		 */
		public String getSummary() {
			return getString("SUMMARY");
		}

		/**
		 * Append a recurrence rule, followed by a newline.
		 * 
		 * @param rule
		 *            rule
		 */
		public void appendRule(String rule) {
			// Every rule ends with a newline. Appending "A" and then "B" stores "A\nB\n".
			String r = getString("RRULE");
			r = r == null ? rule : r +rule;
			r+='\n';
			set("RRULE", r);
		}

		/**
		 * Return a list of recurrence rules for this item.
		 * 
		 * @return Newline-terminated recurrence rules, or null
		 */
		public String getRules() {
			return getString("RRULE");
		}

		/**
		 * Factory method for cloning the given Event.
		 * <p>
		 * Copies every key-value pair into a new Item.
		 * 
		 * @param other
		 *            Event to clone
		 * @return Event instance, or null if other is null
		 */
		public static synchronized Item clone(Item other) {
			// Locks the Item class, not other. Every value is cast to String, so a non-string
			// value throws ClassCastException.
			Item rc = null;
			if (other != null) {
				Hashtable o = other.getData();
				rc = new Item();
				for (Enumeration e = o.keys(); e.hasMoreElements();) {
					String k = (String) e.nextElement();
					rc.set(k, (String) o.get(k));
				}
			}
			return rc;
		}
	}
}
