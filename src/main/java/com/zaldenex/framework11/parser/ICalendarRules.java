package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.util.LongArray;
import com.zaldenex.framework11.util.U;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Expands iCalendar recurrence lines (RRULE, EXRULE, RDATE, EXDATE) into occurrence times inside a
 * filter window. All working state lives in fields that parse overwrites, so one instance must not
 * run two parse calls at once.
 */
class ICalendarRules {
	private int interval = 0;
	private int frequency = 0;
	private ByDay[] byDay;
	private int[] byMonth;
	private int[] byMonthDay;
	private int bySetPos = 0;
	private int count = 0;
	private LongArray mExDates;
	private LongArray mRDates;
	private long mStartMillis = 0;
	private long mRawStartMillis = 0;
	private long mMaxMillis = 0;
	private long mMinMillis = 0;
	private long mUntil = 0;
	private Calendar mCalWork;
	private Date mDateWork;
	private int mDayAdjust;
	private boolean mYearlyAdjust;

	private static class ByDay {
		int dayOfWeek = 1;
		int ordinal = 0;
	};

	/**
	 * 86,400,000 ms; half of it is the tolerance used when matching an exclusion date to an
	 * occurrence.
	 */
	private static long DAY_MILLIS = 24 * 60 * 60 * 1000;

	/**
	 * Only lines ending in "\n" are read; text after the last newline is not processed.
	 */
	LongArray parse(String rules, String timeZone, long startMillis, long filterStart, long filterEnd) {
		mStartMillis = startMillis;
		mRawStartMillis = startMillis;
		mMinMillis = filterStart;
		mMaxMillis = filterEnd;

		mExDates = new LongArray();
		mRDates = new LongArray();
		// Created before getDayAdjustment and normalize, which both work through mCalWork and
		// mDateWork.
		mCalWork = Calendar.getInstance();
		// Weeks start on Sunday, as the BYDAY passes search them, whatever the device's locale.
		mCalWork.setFirstDayOfWeek(Calendar.SUNDAY);
		mDateWork = new Date(0);

		long millis;

		// The device's day of the start less its day in the event's zone. The BY passes pick days
		// in the event's zone and add it; the start, the filter bounds, explicit dates and UNTIL
		// are instants, taken to the midnight of their day on the device without it.
		mDayAdjust = getDayAdjustment(mStartMillis, timeZone);
		mStartMillis = normalize(mStartMillis, false);
		mMinMillis = normalize(mMinMillis, false);
		mMaxMillis = normalize(mMaxMillis, false);

		// Reset on every call; a YEARLY rule sets it and getEndPosition reads it.
		mYearlyAdjust = false;
		// Rule defaults (no COUNT limit, until the filter end) until a rule line sets them, so
		// RDATEs alone are kept too.
		initParser();
		final String NL = "\n";
		int begin = 0;
		int end = rules.indexOf(NL, begin);
		while (end != -1) {
			String rule = rules.substring(begin, end);
			// RRULE occurrences and RDATEs both collect in mRDates; EXRULE and EXDATE values
			// collect in mExDates.
			if (rule.startsWith("RRULE:")) {
				parseExRuleOrRRule(rule.substring(6));
				processRRule();
			} else if (rule.startsWith("EXRULE:")) {
				parseExRuleOrRRule(rule.substring(7));
				processExRule();
			} else if (rule.startsWith("RDATE:")) {
				millis = U.convertIcalDate(rule.substring(6));
				if (!U.isGMT(rule))
					millis = U.adjustTimeToGMT(mStartMillis, millis, timeZone);
				mRDates.add(normalize(millis, false));
			} else if (rule.startsWith("EXDATE:")) {
				millis = U.convertIcalDate(rule.substring(7));
				if (!U.isGMT(rule))
					millis = U.adjustTimeToGMT(mStartMillis, millis, timeZone);
				mExDates.add(normalize(millis, false));
			}

			begin = end + 1;
			end = rules.indexOf(NL, begin);
		}

		// sort, limit to the requested range and drop excluded dates
		reconcile();

		// mRDates is handed to the caller, so it is not cleared; the next call creates a new list.
		mCalWork = null;
		mExDates = null;

		return mRDates;
	}

	/**
	 * Reads semicolon-separated NAME=VALUE parts after initParser resets every rule field. At most
	 * 10 parts are read, and later parts are ignored. A FREQ value not listed below keeps the
	 * DAILY default.
	 */
	private void parseExRuleOrRRule(String rule) {
		if (rule == null) {
			return;
		}

		String value, part, freq = null;
		int startPoint = -1;
		int WATCHDOG = 0;
		initParser();

		while (rule != null && WATCHDOG < 10) {
			WATCHDOG++;
			part = null;
			startPoint = rule.indexOf(";");
			if (startPoint != -1) {
				part = rule.substring(0, startPoint);
				rule = rule.substring(startPoint + 1).trim();
			} else {
				part = rule.trim();
				rule = null;
			}

			if (part.startsWith("FREQ=")) {
				freq = part.substring(5);
				continue;
			} else if (part.startsWith("INTERVAL=")) {
				value = part.substring(9);
				interval = U.getInt(value);
				continue;
			} else if (part.startsWith("UNTIL=")) {
				value = part.substring(6);
				mUntil = U.convertIcalDate(value);
				// normalize leaves mCalWork on that midnight, and the step below moves it 23 hours
				// forward, so UNTIL on day D ends at D 23:00.
				mUntil = normalize(mUntil, false);

				// make it last the whole day
				mCalWork.set(Calendar.HOUR_OF_DAY, mCalWork.get(Calendar.HOUR_OF_DAY) + 23);
				mUntil = mCalWork.getTime().getTime();
				continue;
			} else if (part.startsWith("BYDAY=")) {
				value = part.substring(6);
				byDay = parseByDayString(value);
				continue;
			} else if (part.startsWith("BYMONTH=")) {
				value = part.substring(8);
				byMonth = parseByString(value);
				continue;
			} else if (part.startsWith("BYMONTHDAY=")) {
				value = part.substring(11);
				byMonthDay = parseByString(value);
				continue;
			} else if (part.startsWith("BYSETPOS=")) {
				value = part.substring(9);
				bySetPos = U.getInt(value);
				continue;
			} else if (part.startsWith("COUNT=")) {
				value = part.substring(6);
				count = U.getInt(value);
			}
		}
		if (freq.equalsIgnoreCase("YEARLY")) {
			frequency = Calendar.YEAR;
		} else if (freq.equalsIgnoreCase("MONTHLY")) {
			frequency = Calendar.MONTH;
		} else if (freq.equalsIgnoreCase("WEEKLY")) {
			frequency = Calendar.DAY_OF_WEEK;
		} else if (freq.equalsIgnoreCase("DAILY")) {
			frequency = Calendar.DAY_OF_MONTH;
		} else if (freq.equalsIgnoreCase("HOURLY")) {
			frequency = Calendar.HOUR_OF_DAY;
		}
	}

	private void processRRule() {
		processRule(mRDates);
	}

	private void processExRule() {
		processRule(mExDates);
	}

	/**
	 * Adds the normalized start and then steps by frequency times interval. BYMONTH, BYMONTHDAY
	 * and BYDAY then rewrite each generated date in place. The order of these passes matters,
	 * because BYDAY works from the month chosen by BYMONTH.
	 */
	private void processRule(LongArray dates) {
		// Besides giving the first date, this leaves mCalWork on the start midnight, which the
		// daily, weekly, monthly and yearly cases step from.
		long millis = normalize(mStartMillis, false);
		dates.add(millis);

		switch (frequency) {
		case Calendar.HOUR_OF_DAY:
			int WATCHDOG = 0;
			// Hourly steps start from the raw start so that its hour is kept; minutes and seconds
			// are zeroed.
			mDateWork.setTime(mRawStartMillis);
			mCalWork.setTime(mDateWork);
			mCalWork.set(Calendar.MINUTE, 0);
			mCalWork.set(Calendar.SECOND, 0);
			dates.replace(0, mCalWork.getTime().getTime());

			millis = mCalWork.getTime().getTime();
			mCalWork.set(Calendar.HOUR_OF_DAY, mCalWork.get(Calendar.HOUR_OF_DAY) + interval);
			millis = mCalWork.getTime().getTime();
			// Up to count dates are added after the start. reconcile trims the total back to
			// count.
			while (WATCHDOG < count && millis <= mUntil && millis < mMaxMillis) {
				dates.add(millis);
				mCalWork.set(Calendar.HOUR_OF_DAY, mCalWork.get(Calendar.HOUR_OF_DAY) + interval);
				millis = mCalWork.getTime().getTime();
				WATCHDOG++;
			}
			break;
		case Calendar.DAY_OF_MONTH:
			WATCHDOG = 0;
			mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + interval);
			millis = mCalWork.getTime().getTime();
			while (WATCHDOG < count && millis <= mUntil && millis < mMaxMillis) {
				dates.add(millis);
				mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + interval);
				millis = mCalWork.getTime().getTime();
				WATCHDOG++;
			}
			break;
		case Calendar.DAY_OF_WEEK:
			WATCHDOG = 0;
			// Weekly stepping moves by whole days; interval 2 gives 14 days.
			mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + (interval * 7));
			millis = mCalWork.getTime().getTime();
			while (WATCHDOG < count && millis <= mUntil && millis < mMaxMillis) {
				dates.add(millis);
				mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + (interval * 7));
				millis = mCalWork.getTime().getTime();
				WATCHDOG++;
			}
			break;
		case Calendar.MONTH:
			// Months are stepped from the start's month and day in the event's zone, and the BY
			// passes pick the start's own day in that month too.
			mCalWork.add(Calendar.DAY_OF_MONTH, -mDayAdjust);
			dates.replace(0, mCalWork.getTime().getTime());
			// Without BYMONTHDAY or BYDAY every month repeats the start's day; a month too short
			// for it is skipped by the BYMONTHDAY pass below.
			if (byMonthDay == null && byDay == null)
				byMonthDay = new int[] { mCalWork.get(Calendar.DAY_OF_MONTH) };
			// Stepping from day 1 keeps month arithmetic from rolling over; the 31st plus one
			// month would otherwise spill into the following month. The BY parts pick the day
			// afterwards.
			mCalWork.set(Calendar.DAY_OF_MONTH, 1);

			mCalWork.set(Calendar.MONTH, mCalWork.get(Calendar.MONTH) + interval);
			millis = mCalWork.getTime().getTime();
			WATCHDOG = 0;
			while (WATCHDOG < count && millis <= mUntil && millis < mMaxMillis) {
				dates.add(millis);
				mCalWork.set(Calendar.MONTH, mCalWork.get(Calendar.MONTH) + interval);
				millis = mCalWork.getTime().getTime();
				WATCHDOG++;
			}
			break;
		case Calendar.YEAR:
			mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR));
			mCalWork.set(Calendar.MONTH, mCalWork.get(Calendar.MONTH));
			mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH));

			mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR) + interval);
			millis = mCalWork.getTime().getTime();
			// Yearly counts the start as the first date and ignores until and mMaxMillis, so it
			// always generates exactly count dates. mYearlyAdjust has getEndPosition cut them at
			// mUntil alone, not at mMaxMillis.
			WATCHDOG = 1;
			while (WATCHDOG < count) {
				dates.add(millis);
				mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR) + interval);
				millis = mCalWork.getTime().getTime();
				WATCHDOG++;
			}
			mYearlyAdjust = true;
			break;
		}

		// Only the first listed month is used. It is one-based, and Calendar.MONTH is zero-based.
		if (byMonth != null) {
			int size = dates.length();
			for (int i = 0; i < size; i++) {
				mDateWork.setTime(dates.get(i));
				mCalWork.setTime(mDateWork);

				mCalWork.add(Calendar.DAY_OF_MONTH, -mDayAdjust);
				mCalWork.set(Calendar.MONTH, byMonth[0] - 1);
				mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + mDayAdjust);

				dates.replace(i, mCalWork.getTime().getTime());
			}
		}

		// Only the first value is used. A day past the month's length becomes 0L, which sorts
		// first and, for any positive start, falls below mStartMillis, so reconcile drops it. A
		// negative value counts back from max: -1 in a 31-day month gives day 31.
		if (byMonthDay != null) {
			int size = dates.length();
			for (int i = 0; i < size; i++) {
				mDateWork.setTime(dates.get(i));
				mCalWork.setTime(mDateWork);

				int max = U.daysInMonth(mCalWork.get(Calendar.MONTH), mCalWork.get(Calendar.YEAR));
				if (byMonthDay[0] > max) {
					dates.replace(i, 0L);
				} else {
					if (byMonthDay[0] < 0) {
						mCalWork.set(Calendar.DAY_OF_MONTH, max + byMonthDay[0] + 1);
					} else {
						mCalWork.set(Calendar.DAY_OF_MONTH, byMonthDay[0]);
					}

					mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + mDayAdjust);
					dates.replace(i, mCalWork.getTime().getTime());
				}
			}
		}

		// dayOfWeek holds a Calendar DAY_OF_WEEK value, 1 (Sunday) to 7 (Saturday). Without
		// BYSETPOS, only byDay[0] places each date; further weekdays are appended below.
		if (byDay != null) {
			int size = dates.length();
			for (int i = 0; i < size; i++) {
				mDateWork.setTime(dates.get(i));
				mCalWork.setTime(mDateWork);

				if (bySetPos == 0) {
					if (byDay[0].ordinal == 0) {
						mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR));
						mCalWork.set(Calendar.MONTH, mCalWork.get(Calendar.MONTH));
						mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH));

						// the week of the date's day in the event's zone
						mCalWork.add(Calendar.DAY_OF_MONTH, -mDayAdjust);
						mCalWork.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
						while (mCalWork.get(Calendar.DAY_OF_WEEK) != byDay[0].dayOfWeek) {
							mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + 1);
						}
					} else if (byDay[0].ordinal < 0) {
						mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR));
						mCalWork.set(Calendar.MONTH, mCalWork.get(Calendar.MONTH));
						mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH));

						int max = U.daysInMonth(mCalWork.get(Calendar.MONTH), mCalWork.get(Calendar.YEAR));
						// A negative ordinal starts the search a day after max plus ordinal times
						// 7: -1 in a 31-day month starts at day 25.
						int t = max + (byDay[0].ordinal * 7) + 1;
						mCalWork.set(Calendar.DAY_OF_MONTH, t);

						while (mCalWork.get(Calendar.DAY_OF_WEEK) != byDay[0].dayOfWeek) {
							mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + 1);
						}
					} else {
						mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR));
						mCalWork.set(Calendar.MONTH, mCalWork.get(Calendar.MONTH));
						mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH));

						// A positive ordinal starts at day 1 plus 7 per extra week: 2TU starts at
						// day 8.
						int t = 1;
						if (byDay[0].ordinal > 1)
							t = 1 + ((byDay[0].ordinal - 1) * 7);

						mCalWork.set(Calendar.DAY_OF_MONTH, t);

						while (mCalWork.get(Calendar.DAY_OF_WEEK) != byDay[0].dayOfWeek) {
							mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + 1);
						}
					}
				} else {
					doBYSETPOS();
				}

				mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + mDayAdjust);

				dates.replace(i, mCalWork.getTime().getTime());
			}

			// The first date only gets weekdays later in its week. The other dates get every
			// listed extra weekday. The appended dates are unsorted until reconcile sorts them.
			if (byDay.length > 1 && bySetPos == 0) {
				mDateWork.setTime(dates.get(0));
				mCalWork.setTime(mDateWork);
				mCalWork.add(Calendar.DAY_OF_MONTH, -mDayAdjust);

				int n = mCalWork.get(Calendar.DAY_OF_WEEK);
				for (int j = 1; j < byDay.length; j++) {
					if (byDay[j].dayOfWeek > n) {
						mCalWork.set(Calendar.DAY_OF_WEEK, byDay[j].dayOfWeek);
						mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + mDayAdjust);

						dates.add(mCalWork.getTime().getTime());
					}
				}

				// size was taken before the appends above, so only the originally generated dates
				// are expanded.
				for (int i = 1; i < size; i++) {
					mDateWork.setTime(dates.get(i));
					mCalWork.setTime(mDateWork);
					mCalWork.add(Calendar.DAY_OF_MONTH, -mDayAdjust);

					for (int j = 1; j < byDay.length; j++) {
						mCalWork.set(Calendar.DAY_OF_WEEK, byDay[j].dayOfWeek);
						mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + mDayAdjust);

						dates.add(mCalWork.getTime().getTime());
					}
				}
			}
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException on a non-numeric part, and it is not caught
	 * here.
	 */
	private int[] parseByString(String by) {
		int[] result = null;
		String[] bys = U.split(by, ',');
		if (bys != null && bys.length > 0) {
			result = new int[bys.length];
			for (int i = 0; i < bys.length; i++) {
				result[i] = Integer.parseInt(bys[i]);
			}
			return result;
		}
		return result;
	}

	/**
	 * Accepts entries such as "MO", "+2TU" or "-1FR". The last two characters give the weekday,
	 * and any prefix gives the ordinal. Positions in the lookup run from 2 for SU to 14 for SA, so
	 * pos / 2 yields Calendar's 1 to 7. An odd position means the match straddled two codes.
	 * Invalid entries are skipped, and null is returned when none is valid.
	 */
	private ByDay[] parseByDayString(String by) {
		String s, dow;
		ByDay[] result = null;

		if (by != null) {
			String[] bys = U.split(by.trim(), ',');
			if (bys != null && bys.length > 0) {
				result = new ByDay[bys.length];
				int n = 0;
				for (int i = 0; i < bys.length; i++) {
					try {
						s = bys[i].trim();
						if (s.indexOf('+') == 0)
							s = s.substring(1);
						int l = s.length();
						dow = l > 2 ? s.substring(l - 2) : s;
						int pos = "xxSUMOTUWETHFRSA".indexOf(dow);
						if (dow.length() != 2 || pos < 2 || pos % 2 != 0)
							continue;
						ByDay day = new ByDay();
						day.ordinal = l > 2 ? Integer.parseInt(s.substring(0, l - 2)) : 0;
						day.dayOfWeek = pos / 2;
						result[n++] = day;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (n == 0)
					return null;
				if (n < result.length) {
					ByDay[] valid = new ByDay[n];
					System.arraycopy(result, 0, valid, 0, n);
					result = valid;
				}
				return result;
			}
		}
		return result;
	}

	/**
	 * Defaults: every day, no real count limit (999), until the filter end.
	 */
	private void initParser() {
		interval = 1;
		frequency = Calendar.DAY_OF_MONTH;
		byDay = null;
		byMonth = null;
		byMonthDay = null;
		bySetPos = 0;
		count = 999;
		mUntil = mMaxMillis;
	}

	/**
	 * Sorting must come first, because the position scans below assume ascending order.
	 */
	private void reconcile() {

		// sort by date
		mRDates.sort();

		adjustCount();

		int startPos = getStartPosition();
		int endPos = getEndPosition();
		long[] v = mRDates.array();
		long[] na;

		// remove values outside range
		if (startPos >= endPos) {
			mRDates.replace(new long[0]);
		} else if ((startPos <= 0 && endPos >= v.length) || endPos <= startPos) {
			// do nothing..
		} else {
			na = new long[endPos - startPos];
			System.arraycopy(v, startPos, na, 0, (endPos - startPos));
			mRDates.replace(na);
		}

		// COUNT limits the generated set; exclusions are taken out of it afterwards
		if (mRDates.length() > count) {
			v = mRDates.array();
			na = new long[count];
			System.arraycopy(v, 0, na, 0, count);
			mRDates.replace(na);
		}

		// remove exdates
		long d, occurrence, diff;
		// Each exclusion removes at most one occurrence: the first less than half a day from it,
		// which is the one on the same day, also next to a 23-hour day of a DST change.
		for (int i = 0; i < mExDates.length(); i++) {
			d = mExDates.array()[i];
			for (int j = 0; j < mRDates.length(); j++) {
				occurrence = mRDates.array()[j];
				diff = occurrence - d < 0 ? d - occurrence : occurrence - d;
				if (diff < DAY_MILLIS / 2) {
					mRDates.remove(j);
					break;
				}
			}
		}
	}

	/**
	 * Occurrences from the start up to the filter start use up COUNT. For example, count 10 with 3
	 * such dates leaves 7 for the window.
	 */
	private void adjustCount() {
		if (mMinMillis <= 0)
			return;

		boolean loopIt = true;
		long[] dates = mRDates.array();
		int i = 0;
		while (loopIt && i < dates.length) {
			if (dates[i] >= mMinMillis)
				loopIt = false;
			else if (count == 0)
				loopIt = false;
			else if (dates[i] < mStartMillis) {
				// before the start, so it does not use up the count
			} else {
				count--;
			}
			i++;
		}
	}

	/**
	 * Index of the first date not before either mMinMillis or mStartMillis, or the length if there
	 * is none.
	 */
	private int getStartPosition() {
		boolean loopIt = true;
		long[] d = mRDates.array();
		int i = 0;
		int found = 0;
		while (loopIt && i < d.length) {
			found = i;
			loopIt = d[i] < mMinMillis || d[i] < mStartMillis;
			i++;
		}

		return loopIt ? d.length : found;
	}

	/**
	 * Index of the first date after the earlier of mMaxMillis and mUntil, or the length if there
	 * is none. When mYearlyAdjust is set, only mUntil ends the dates.
	 */
	private int getEndPosition() {
		boolean loopIt = true;
		long[] d = mRDates.array();
		int i = 0;
		int found = d.length;
		long end = mMaxMillis > mUntil ? mUntil : mMaxMillis;
		while (loopIt && i < d.length) {
			loopIt = d[i] <= end || (mYearlyAdjust && d[i] <= mUntil);
			if (!loopIt)
				found = i;
			i++;
		}

		return found;
	}

	private void zeroTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * A negative value picks the last day of the month matching any listed weekday; its size is
	 * ignored. A positive value counts matching days from the 1st: BYDAY=MO,TU;BYSETPOS=3 gives
	 * the third Monday or Tuesday.
	 */
	private void doBYSETPOS() {
		boolean done = false;
		int t = 0;
		if (bySetPos < 0) {
			t = U.daysInMonth(mCalWork.get(Calendar.MONTH), mCalWork.get(Calendar.YEAR));
			while (!done) {
				mCalWork.set(Calendar.DAY_OF_MONTH, t--);
				for (int k = 0; k < byDay.length; k++) {
					if (byDay[k].dayOfWeek == mCalWork.get(Calendar.DAY_OF_WEEK)) {
						done = true;
						break;
					}
				}
			}
		} else {
			t = 1;
			int f = 0;
			while (!done) {
				mCalWork.set(Calendar.DAY_OF_MONTH, t++);
				for (int k = 0; k < byDay.length; k++) {
					if (byDay[k].dayOfWeek == mCalWork.get(Calendar.DAY_OF_WEEK)) {
						f++;
						if (f >= bySetPos)
							done = true;
						break;
					}
				}
			}
		}
	}

	private int getDayAdjustment(long millis, String tzid) {
		int d0, d1, m0, m1, y0, y1, result = 0;
		if (tzid != null) {
			if (TimeZone.getDefault().getRawOffset() != TimeZone.getTimeZone(tzid).getRawOffset()) {
				mCalWork.setTime(new Date(millis));
				d0 = mCalWork.get(Calendar.DAY_OF_MONTH);
				m0 = mCalWork.get(Calendar.MONTH);
				y0 = mCalWork.get(Calendar.YEAR);

				TimeZone tz = TimeZone.getTimeZone(tzid);
				int o = tz.getOffset(GregorianCalendar.AD, mCalWork.get(Calendar.YEAR), mCalWork.get(Calendar.MONTH), mCalWork.get(Calendar.DAY_OF_MONTH),
						mCalWork.get(Calendar.DAY_OF_WEEK), mCalWork.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000);

				mCalWork.setTime(new Date(millis + o - TimeZone.getDefault().getOffset(millis)));
				d1 = mCalWork.get(Calendar.DAY_OF_MONTH);
				m1 = mCalWork.get(Calendar.MONTH);
				y1 = mCalWork.get(Calendar.YEAR);

				result = (y0 == y1) ? 0 : y0 - y1;
				result = (result != 0) ? result : m0 - m1;
				result = (result != 0) ? result : d0 - d1;
			}
		}
		return result;
	}

	/**
	 * Returns the start of that day in the calendar's time zone, after first moving it by
	 * mDayAdjust when adjust is set.
	 */
	private long normalize(long millis, boolean adjust) {
		mDateWork.setTime(millis);
		mCalWork.setTime(mDateWork);
		if (adjust)
			mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + mDayAdjust);
		zeroTime(mCalWork);
		millis = mCalWork.getTime().getTime();
		return millis;
	}
}
