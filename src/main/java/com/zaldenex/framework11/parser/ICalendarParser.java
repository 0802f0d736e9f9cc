package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.util.LongArray;
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.framework11.util.U;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Reads a VCALENDAR into a JsonModel for model/Events: an "entries" array with one Hashtable per
 * VEVENT occurrence inside the window, keyed UID, SUMMARY, DESCRIPTION, LOCATION, DTSTART, DTEND,
 * DURATION (millis, as decimal text), TIMEZONE and RRULE (the event's RRULE, EXRULE, RDATE and
 * EXDATE lines, one value a line). Entries are ordered by DTSTART, at most
 * C.ICALENDAR_WINDOW_SIZE of them.
 * <p>
 * The window starts C.ICALENDAR_WINDOW_DAYS_BEGIN days after the start of today (default zone)
 * and lasts C.ICALENDAR_WINDOW_DAYS days. An event is inside when it starts before the window
 * ends and it starts or ends after the window starts. One instance must not run two parse calls
 * at once.
 */
public class ICalendarParser implements IParser {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private String mCalendarZone;
	private String mLastZone;
	private long mWindowStart;
	private long mWindowEnd;

	/**
	 * One VEVENT while it is read.
	 */
	private static class Event {
		Events.Item item = new Events.Item();
		String zone;
		long start, end, duration;
		boolean hasStart, hasEnd, hasDuration, hasRRule, allDay;
	}

	/**
	 * A null stream, or text without BEGIN:VCALENDAR, gives null. The caller owns the stream.
	 */
	public JsonModel parse(InputStream input) {
		return input == null ? null : parse(U.convertToString(input));
	}

	@Override
	public JsonModel parse(String text) {
		return text == null ? null : parse(new StringBuffer(text));
	}

	private JsonModel parse(StringBuffer text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = U.unfold(toLineFeeds(text));
		String all = sb.toString();
		if (all.toUpperCase().indexOf("BEGIN:VCALENDAR") < 0) {
			return null;
		}

		mCalendarZone = ICalendarTimeZone.parse(sb);
		setWindow();

		Vector events = readEvents(all);

		Vector items = new Vector();
		for (int i = 0; i < events.size(); i++) {
			Event ev = (Event) events.elementAt(i);
			if (ev.item.getRules() == null) {
				if (inWindow(ev.start, ev.end)) {
					items.addElement(ev.item);
				}
			} else {
				expand(ev, items);
			}
		}

		Object[] sorted = new Object[items.size()];
		items.copyInto(sorted);
		U.sort(sorted, Events.Item.class);

		ObjectArray entries = new ObjectArray();
		int n = Math.min(sorted.length, C.ICALENDAR_WINDOW_SIZE);
		for (int i = 0; i < n; i++) {
			entries.add(((Events.Item) sorted[i]).getData());
		}
		JsonModel result = new JsonModel(new Hashtable());
		result.set("entries", entries);
		return result;
	}

	/**
	 * Properties of nested components (VALARM) and of other components (VTIMEZONE, VTODO) are
	 * skipped.
	 */
	private Vector readEvents(String all) {
		Vector events = new Vector();
		Event ev = null;
		int nested = 0;
		int pos = 0;
		while (pos < all.length()) {
			int end = all.indexOf('\n', pos);
			if (end < 0) {
				end = all.length();
			}
			String line = all.substring(pos, end);
			pos = end + 1;
			if (line.trim().length() == 0) {
				continue;
			}

			String upper = line.trim().toUpperCase();
			if (upper.startsWith("BEGIN:")) {
				if (ev != null) {
					nested++;
				} else if (upper.equals("BEGIN:VEVENT")) {
					ev = new Event();
				}
			} else if (upper.startsWith("END:")) {
				if (ev != null) {
					if (nested > 0) {
						nested--;
					} else {
						if (finish(ev)) {
							events.addElement(ev);
						}
						ev = null;
					}
				}
			} else if (ev != null && nested == 0) {
				readProperty(ev, line);
			}
		}
		return events;
	}

	private void readProperty(Event ev, String line) {
		// the value starts at the first ':' outside a quoted parameter value
		int colon = -1;
		boolean quoted = false;
		for (int i = 0; i < line.length() && colon < 0; i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == ':' && !quoted) {
				colon = i;
			}
		}
		if (colon <= 0) {
			return;
		}
		String head = line.substring(0, colon);
		String value = line.substring(colon + 1);
		int semi = head.indexOf(';');
		String name = (semi < 0 ? head : head.substring(0, semi)).trim().toUpperCase();

		if (name.equals("UID")) {
			ev.item.set("UID", value.trim());
		} else if (name.equals("SUMMARY") || name.equals("DESCRIPTION") || name.equals("LOCATION")) {
			ev.item.set(name, U.unescape(value));
		} else if (name.equals("DTSTART")) {
			ev.start = readTime(line, value);
			ev.zone = mLastZone;
			ev.allDay = value.trim().length() == 8;
			ev.hasStart = true;
		} else if (name.equals("DTEND")) {
			ev.end = readTime(line, value);
			ev.hasEnd = true;
		} else if (name.equals("DURATION")) {
			ev.duration = parseDuration(value.trim());
			ev.hasDuration = true;
		} else if (name.equals("RRULE") || name.equals("EXRULE")) {
			ev.item.appendRule(name + ":" + value.trim());
			ev.hasRRule |= name.equals("RRULE");
		} else if (name.equals("RDATE") || name.equals("EXDATE")) {
			// one line a value; a local DATE-TIME is given in GMT, as its zone may differ from
			// the event's; a PERIOD keeps its start
			String[] values = U.split(value, ',');
			for (int i = 0; i < values.length; i++) {
				String v = values[i].trim();
				int slash = v.indexOf('/');
				if (slash >= 0) {
					v = v.substring(0, slash);
				}
				if (v.length() > 8 && !U.isGMT(v)) {
					v = formatGMT(readTime(head + ":" + v, v));
				}
				if (v.length() > 0) {
					ev.item.appendRule(name + ":" + v);
				}
			}
		}
	}

	/**
	 * The value in GMT millis; mLastZone is set to the zone it was given in: GMT for a UTC value,
	 * else the TZID= parameter, else the calendar's zone.
	 */
	private long readTime(String line, String value) {
		long millis = U.convertIcalDate(value);
		String zone;
		if (U.isGMT(value)) {
			zone = "GMT";
		} else {
			zone = ICalendarTimeZone.getTZID(line);
			if (zone == null) {
				zone = mCalendarZone;
			}
			millis = U.adjustTimeToGMT(millis, millis, zone);
		}
		mLastZone = zone;
		return millis;
	}

	/**
	 * Completes the end and duration and stores the times. An event without DTSTART is dropped.
	 * Without DTEND and DURATION, a DATE start lasts one day and a DATE-TIME start ends at once.
	 */
	private boolean finish(Event ev) {
		if (!ev.hasStart) {
			return false;
		}
		if (!ev.hasEnd) {
			if (ev.hasDuration) {
				ev.end = ev.start + ev.duration;
			} else {
				ev.end = ev.allDay ? addDays(ev.start, ev.zone, 1) : ev.start;
			}
		}
		if (!ev.hasDuration) {
			ev.duration = ev.end - ev.start;
		}
		ev.item.set("DTSTART", ev.start);
		ev.item.set("DTEND", ev.end);
		ev.item.set("DURATION", ev.duration);
		ev.item.set("TIMEZONE", ev.zone);
		return true;
	}

	/**
	 * ICalendarRules gives the occurrence days as midnights (default zone); each becomes a copy
	 * of the event on that day, at the event's wall-clock time in its zone, with its length.
	 */
	private void expand(Event ev, Vector out) {
		String rules = ev.item.getRules();
		if (!ev.hasRRule) {
			// DTSTART is the first occurrence also when only RDATEs are given
			rules = "RDATE:" + formatGMT(ev.start) + "\n" + rules;
		}

		LongArray days = null;
		try {
			days = new ICalendarRules().parse(rules, ev.zone, ev.start, mWindowStart, mWindowEnd);
		} catch (Throwable t) {
			// rules it cannot read: the event is kept as a single one
			if (inWindow(ev.start, ev.end)) {
				out.addElement(ev.item);
			}
			return;
		}

		long startDay = midnight(ev.start);
		long[] d = days.array();
		long lastDay = Long.MIN_VALUE;
		for (int i = 0; i < d.length; i++) {
			long k = Math.round((d[i] - startDay) / (double) DAY_MILLIS);
			if (k == lastDay) {
				continue;
			}
			lastDay = k;
			long start = addDays(ev.start, ev.zone, (int) k);
			long end = start + ev.duration;
			if (!inWindow(start, end)) {
				continue;
			}
			Events.Item occurrence = Events.Item.clone(ev.item);
			occurrence.set("DTSTART", start);
			occurrence.set("DTEND", end);
			out.addElement(occurrence);
		}
	}

	private boolean inWindow(long start, long end) {
		return start < mWindowEnd && (start >= mWindowStart || end > mWindowStart);
	}

	private void setWindow() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(midnight(cal.getTimeInMillis()));
		cal.add(Calendar.DAY_OF_MONTH, C.ICALENDAR_WINDOW_DAYS_BEGIN);
		mWindowStart = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_MONTH, C.ICALENDAR_WINDOW_DAYS);
		mWindowEnd = cal.getTimeInMillis();
	}

	private static long midnight(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Whole days in the given zone, so the wall-clock time is kept across a DST change.
	 */
	private static long addDays(long millis, String zone, int days) {
		Calendar cal = Calendar.getInstance(zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
		cal.setTimeInMillis(millis);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTimeInMillis();
	}

	/**
	 * As a UTC DATE-TIME value, e.g. "20261218T143000Z".
	 */
	private static String formatGMT(long millis) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(millis);
		StringBuffer sb = new StringBuffer(16);
		pad(sb, cal.get(Calendar.YEAR), 4);
		pad(sb, cal.get(Calendar.MONTH) + 1, 2);
		pad(sb, cal.get(Calendar.DAY_OF_MONTH), 2);
		sb.append('T');
		pad(sb, cal.get(Calendar.HOUR_OF_DAY), 2);
		pad(sb, cal.get(Calendar.MINUTE), 2);
		pad(sb, cal.get(Calendar.SECOND), 2);
		return sb.append('Z').toString();
	}

	private static void pad(StringBuffer sb, int value, int width) {
		String s = Integer.toString(value);
		for (int i = s.length(); i < width; i++) {
			sb.append('0');
		}
		sb.append(s);
	}

	/**
	 * A DURATION value ("PT1H30M", "P1D", "P1W", "-PT15M") in millis; a day is 24 hours.
	 */
	private static long parseDuration(String value) {
		long result = 0;
		long number = 0;
		boolean negative = false;
		String s = value.toUpperCase();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				number = number * 10 + (c - '0');
				continue;
			}
			switch (c) {
			case '-':
				negative = true;
				break;
			case 'W':
				result += number * 7 * DAY_MILLIS;
				break;
			case 'D':
				result += number * DAY_MILLIS;
				break;
			case 'H':
				result += number * 60 * 60 * 1000;
				break;
			case 'M':
				result += number * 60 * 1000;
				break;
			case 'S':
				result += number * 1000;
				break;
			default:
				// 'P', 'T', '+'
			}
			number = 0;
		}
		return negative ? -result : result;
	}

	/**
	 * CRLF and CR line breaks become LF.
	 */
	private static StringBuffer toLineFeeds(StringBuffer text) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\r') {
				if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
					continue;
				}
				c = '\n';
			}
			sb.append(c);
		}
		return sb;
	}
}
