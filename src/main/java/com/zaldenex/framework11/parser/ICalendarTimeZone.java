/*
 * Finds the zone id of iCalendar text. parse cuts out the first VTIMEZONE block, takes the text
 * after the last ':' of its first TZID line and passes it to parseTZID, falling back to the
 * default zone's id when any step yields null. getTZID instead reads a TZID= parameter from a
 * property line. parseTZID asks TimeZone for the name and, if a non-GMT name comes back as a GMT
 * id, retries with a zone mapped from a few English US zone names, returning null if that also
 * fails.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.util.U;

import java.util.TimeZone;

class ICalendarTimeZone {
	private static String BEGIN = "BEGIN:VTIMEZONE";
	private static String END = "END:VTIMEZONE";
	private static String TZID = "TZID:";

	// Reads the TZID of the VTIMEZONE block; non-standard names
	// such as "eastern standard time" are mapped to zone ids.
	// Falls back to the default time zone.

	static String parse(StringBuffer text) {
		String result = null;
		if (text != null) {
			String vtimezone;
			String tzid;

			vtimezone = getSequence(BEGIN, END, text.toString());
			if (vtimezone != null) {
				tzid = getSequence(TZID, "\n", vtimezone);
				if (tzid != null) {
					tzid = getSubSequence(':', tzid);
					if (tzid != null) {
						result = parseTZID(tzid);
					}
				}
			}
		}

		if (result == null) {
			result = TimeZone.getDefault().getID();
		}

		return result;
	}

	static synchronized String parseTZID(String value) {
		TimeZone tz = null;

		if (value != null) {
			String s = value.replace('"', ' ').trim();
			if (s.startsWith("GMT")) {
				tz = TimeZone.getTimeZone(s);
			} else {
				tz = TimeZone.getTimeZone(s);
				// TimeZone.getTimeZone answers an unknown id with GMT, so a GMT id here means the
				// name was not recognised.
				if (tz.getID().startsWith("GMT")) {
					s = ICalendarTimeZone.tryToMatchNonStandardTZ(s);
					if (s != null) {
						tz = TimeZone.getTimeZone(s);
						if (tz.getID().startsWith("GMT"))
							tz = null;
					} else
						tz = null;
				}
			}
		}

		return tz == null ? null : tz.getID();
	}

	static String getTZID(String text) {
		String result = null;
		int begin, end, semi;

		begin = text.indexOf("TZID=");
		// The parameter must follow a property name, so "TZID=" at index 0 is not accepted. The
		// value runs to the next ';' or ':'.
		if (begin > 0) {
			begin += 5;
			end = text.indexOf(':', begin);
			semi = text.indexOf(';', begin);
			// A ';' before the ':' ends the value, so "DTSTART;TZID=X;VALUE=DATE:..." gives "X";
			// with no ':' at all, end stays -1 and the result is null.
			if (semi > 0 && semi < end)
				end = semi;
			if (end > 0) {
				result = ICalendarTimeZone.parseTZID(text.substring(begin, end));
			}
		} else if (U.isGMT(text))
			result = "GMT";

		return result;
	}

	private static String getSequence(String startKey, String endKey, String text) {
		String result = null;
		int begin, end;

		begin = text.indexOf(startKey);
		end = text.indexOf(endKey, begin);
		// The result keeps startKey and drops endKey, so the TZID line comes back as "TZID:..."
		// without its newline.
		if (begin >= 0 && end > begin) {
			result = text.substring(begin, end);
		}
		return result;
	}

	private static String getSubSequence(char separator, String text) {
		String result = null;
		int pos;

		pos = text.lastIndexOf(separator);
		// A separator at index 0 counts as none and gives null; "TZID:America/New_York" gives
		// "America/New_York".
		if (pos > 0)
			result = text.substring(pos + 1, text.length());
		return result == null ? null : result.trim();
	}

	private static String tryToMatchNonStandardTZ(String text) {
		String result = null;
		if (text != null) {
			if (text.indexOf("TZID=") >= 0) {
				text = ICalendarTimeZone.getSubSequence('=', text);
			}

			text = text.toLowerCase();

			// Only the prefix of the lowercased name is matched, so "Eastern Standard Time" maps
			// to America/New_York.
			if (text.startsWith("eastern"))
				result = "America/New_York";
			else if (text.startsWith("central"))
				result = "America/Chicago";
			else if (text.startsWith("mountain"))
				result = "America/Denver";
			else if (text.startsWith("pacific"))
				result = "America/Los_Angeles";
		}
		return result;
	}
}
