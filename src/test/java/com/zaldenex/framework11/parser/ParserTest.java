/*
 * These tests check the parsers as they are reached through the backend: RSS and Atom feeds read
 * as News, iCalendar data read as Events inside a window of days, vCards read as Directory, and
 * plist configuration read as Dictionary, including how modules choose a version entry. get
 * fetches fixed resources from the test host, post sends inline documents to the echo endpoint,
 * and both unwrap the reply through payload. Some tests change the static window settings in C and
 * the default time zone and locale. The fields capture those values when JUnit builds the instance
 * for each test, and restore puts them back afterwards. windowFrom sets the window start relative
 * to today, so the fixed dates in the data fall inside the window on any run day.
 */
package com.zaldenex.framework11.parser;

import static org.junit.Assert.*;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.TestHost;
import com.zaldenex.framework11.model.*;
import com.zaldenex.framework11.module.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Feeds, calendars, vCards and plist configuration, fetched through the Backend. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    /**
     * These fields are captured per test instance, so restore always puts back the values that
     * were in place before the test ran.
     */
    private final int windowBegin = C.ICALENDAR_WINDOW_DAYS_BEGIN;
    private final int windowSize = C.ICALENDAR_WINDOW_SIZE;
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        C.ICALENDAR_WINDOW_DAYS_BEGIN = windowBegin;
        C.ICALENDAR_WINDOW_SIZE = windowSize;
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void rssAndAtomFeedsReadThroughNews() throws Exception {
        News rss = News.cast(get("/feed.rss?t=parser"));
        assertEquals("Campus News", rss.getTitle());
        assertEquals("https://news.example.edu/", rss.getString("link"));
        assertEquals(1749542400000L, rss.getUpdated());
        assertEquals(1749493800000L, rss.getPublished());
        News.Item[] items = rss.getChildren();
        assertEquals(2, items.length);
        assertEquals("Library opens late hours", items[0].getTitle());
        assertEquals("https://news.example.edu/2025/06/library-hours", items[0].getLink());
        // The description keeps inline HTML markup as text, while the content at the next line
        // comes from a separate field.
        assertEquals("The <b>library</b> stays open until 2 a.m. during finals.", items[0].getDescription());
        assertEquals("<p>The library stays open until 2 a.m. from Monday to Friday of finals week.</p>", items[0].getContent());
        assertEquals("news-1001", items[0].getId());
        assertEquals("press@example.edu (Press Office)", items[0].getAuthor());
        assertEquals("Campus", items[0].getCategory());
        assertEquals("https://news.example.edu/media/library.mp3", items[0].getEnclosureUrl());
        assertEquals("audio/mpeg", items[0].getEnclosureType());
        assertEquals("https://news.example.edu/2025/06/regatta", items[1].getId());
        assertEquals("Sports Desk", items[1].getAuthor());
        // An item without an enclosure returns null rather than an empty string.
        assertNull(items[1].getEnclosureUrl());

        // Atom entries are read through the same News.Item getters as RSS items.
        News atom = News.cast(get("/feed.atom?t=parser"));
        assertEquals("Research Updates", atom.getTitle());
        assertEquals(1749546900000L, atom.getUpdated());
        News.Item[] entries = atom.getChildren();
        assertEquals(2, entries.length);
        assertEquals("New telescope online", entries[0].getTitle());
        assertEquals("https://research.example.edu/telescope", entries[0].getLink());
        assertEquals("https://research.example.edu/img/telescope.jpg", entries[0].getEnclosureUrl());
        assertEquals("image/jpeg", entries[0].getEnclosureType());
        assertEquals("urn:uuid:1225c695-cfb8-4ebb-aaaa-80da344efa6a", entries[0].getId());
        assertEquals("Dana Whitfield", entries[0].getAuthor());
        assertEquals("astronomy", entries[0].getCategory());
        assertEquals("<p>First light came on Monday.</p>", entries[0].getContent());
        assertEquals(1749477600000L, entries[0].getPublished());
        assertEquals("https://research.example.edu/grant", entries[1].getLink());
    }

    @Test
    public void atomLinkRulesAndAMalformedFeed() throws Exception {
        News atom = News.cast(post("atom", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><entry>"
                + "<title type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\">Big <b>news</b></div></title>"
                + "<link rel=\"self\" href=\"https://lab.example.edu/self\"/><link rel=\"alternate\" href=\"https://lab.example.edu/2\"/>"
                + "</entry></feed>"));
        // An xhtml title is reduced to its text, so Big <b>news</b> becomes "Big news".
        assertEquals("Big news", atom.getChildren()[0].getTitle());
        // The rel="self" link is passed over, and the alternate link becomes the item link.
        assertEquals("https://lab.example.edu/2", atom.getChildren()[0].getLink());

        // A cut-off feed yields a reply with no payload rather than a partial model.
        assertNull(post("broken", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Cut off"));
    }

    @Test
    public void icalendarEventsInsideTheWindow() throws Exception {
        windowFrom("2025-03-10");
        Events.Item[] ev = Events.cast(get("/calendar.ics?t=parser")).getChildren();
        // Occurrences from all events come back as one list sorted by start time. The weekly
        // series has a gap where its EXDATE falls.
        assertEquals(Arrays.asList("weekly-1@example.edu 2025-03-10T12:00:00Z", "zoned-1@example.edu 2025-03-12T13:00:00Z",
                "single-1@example.edu 2025-03-14T12:00:00Z", "weekly-1@example.edu 2025-03-17T12:00:00Z",
                "weekly-1@example.edu 2025-03-31T12:00:00Z", "weekly-1@example.edu 2025-04-07T12:00:00Z"), starts(ev));
        assertEquals(1741613400000L, ev[0].getEndDate());
        // The end is the start plus this duration of 5400000 ms, which is 90 minutes.
        assertEquals(5400000L, ev[0].getDuration());
        // A UTC start reports the zone GMT, while an event with a TZID keeps that zone name.
        assertEquals("GMT", ev[0].getTimeZone());
        // getRules returns the RRULE and EXDATE lines, each followed by a newline.
        assertEquals("RRULE:FREQ=WEEKLY;COUNT=6\nEXDATE:20250324T120000Z\n", ev[0].getRules());
        assertEquals(1741789800000L, ev[1].getEndDate());
        assertEquals("America/New_York", ev[1].getTimeZone());
        assertEquals(1741959000000L, ev[2].getEndDate());
        assertEquals("Board meeting", ev[2].getSummary());
        assertEquals("Quarterly review, budget\nBring the slides from the last meeting", ev[2].getDescription());
        assertEquals("Hall A; Room 2", ev[2].getLocation());

        C.ICALENDAR_WINDOW_SIZE = 2;
        // With the smaller window setting the same calendar yields only two items.
        assertEquals(2, Events.cast(get("/calendar.ics?t=parser-2")).getChildren().length);
    }

    @Test
    public void recurrenceRules() throws Exception {
        windowFrom("2025-01-01");
        Events.Item[] ev = Events.cast(post("rules", String.join("\r\n", "BEGIN:VCALENDAR",
                "BEGIN:VTIMEZONE", "TZID:America/New_York", "END:VTIMEZONE",
                // floating time in the calendar's zone, weekly across the DST change of 2025-03-09
                "BEGIN:VEVENT", "UID:dst", "DTSTART:20250305T090000", "DURATION:PT1H",
                "RRULE:FREQ=WEEKLY;UNTIL=20250312T235959Z", "END:VEVENT",
                "BEGIN:VEVENT", "UID:second-tue", "DTSTART:20250311T100000Z", "RRULE:FREQ=MONTHLY;BYDAY=2TU;COUNT=3", "END:VEVENT",
                "BEGIN:VEVENT", "UID:last-fri", "DTSTART:20250131T100000Z", "RRULE:FREQ=MONTHLY;BYDAY=-1FR;COUNT=2", "END:VEVENT",
                // an all-day event with one more date
                "BEGIN:VEVENT", "UID:day", "DTSTART;VALUE=DATE:20250601", "RDATE;VALUE=DATE:20250701", "END:VEVENT",
                "END:VCALENDAR", ""))).getChildren();
        // The floating 09:00 start follows the calendar's New York zone. It is 14:00Z at UTC-5
        // before the DST change and 13:00Z at UTC-4 after it. BYDAY=2TU picks the second Tuesday
        // and -1FR the last Friday of each month. The all-day event starts at New York midnight,
        // 04:00Z, and its RDATE adds a second occurrence.
        assertEquals(Arrays.asList("last-fri 2025-01-31T10:00:00Z", "last-fri 2025-02-28T10:00:00Z",
                "dst 2025-03-05T14:00:00Z", "second-tue 2025-03-11T10:00:00Z", "dst 2025-03-12T13:00:00Z",
                "second-tue 2025-04-08T10:00:00Z", "second-tue 2025-05-13T10:00:00Z",
                "day 2025-06-01T04:00:00Z", "day 2025-07-01T04:00:00Z"), starts(ev));
        // An all-day event lasts one day, 86400000 ms.
        assertEquals(86400000L, ev[7].getDuration());

        // a series that ended before the window, and a window start read from the clock
        long start = Instant.parse("2025-03-03T10:00:00Z").toEpochMilli();
        // UNTIL falls two days after the start, before the window that begins ten days after it,
        // so there are no occurrences.
        assertEquals(0, new ICalendarRules().parse("RRULE:FREQ=DAILY;UNTIL=20250305T100000Z\n", "GMT", start, start + 10 * 86400000L,
                start + 20 * 86400000L).length());
        // All three daily occurrences are still returned when the fourth argument is just over 30
        // minutes (1800250 ms) after the first start.
        assertEquals(3, new ICalendarRules().parse("RRULE:FREQ=DAILY;COUNT=3\n", "GMT", start, start + 1800250, start + 20 * 86400000L).length());

        // a device in Sydney (DST from 2025-10-05) with weeks starting on Monday
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
        Locale.setDefault(Locale.UK);
        ev = Events.cast(post("rules-sydney", String.join("\r\n", "BEGIN:VCALENDAR",
                "BEGIN:VEVENT", "UID:weekly", "DTSTART:20250407T090000Z", "RRULE:FREQ=WEEKLY;BYDAY=MO,TH;COUNT=3", "END:VEVENT",
                // monthly from the 15th, and on the last day of the month
                "BEGIN:VEVENT", "UID:monthly", "DTSTART;TZID=America/New_York:20250115T200000", "RRULE:FREQ=MONTHLY;COUNT=3", "END:VEVENT",
                "BEGIN:VEVENT", "UID:last-day", "DTSTART:20250131T090000Z", "RRULE:FREQ=MONTHLY;BYMONTHDAY=-1;COUNT=3", "END:VEVENT",
                // a yearly series that ended before the window
                "BEGIN:VEVENT", "UID:ended", "DTSTART:20200315T090000Z", "RRULE:FREQ=YEARLY;UNTIL=20231231T000000Z", "END:VEVENT",
                // the day after the 23-hour day taken out
                "BEGIN:VEVENT", "UID:daily", "DTSTART:20251003T090000Z", "RRULE:FREQ=DAILY;COUNT=5", "EXDATE:20251006T090000Z", "END:VEVENT",
                // Saturday and Monday evenings in New York are Sunday and Tuesday in Sydney, and the
                // evening of 31 January is 1 February
                "BEGIN:VEVENT", "UID:ny", "DTSTART;TZID=America/New_York:20250301T200000", "RRULE:FREQ=WEEKLY;BYDAY=SA,MO;COUNT=4", "END:VEVENT",
                "BEGIN:VEVENT", "UID:ny-last", "DTSTART;TZID=America/New_York:20250131T200000", "RRULE:FREQ=MONTHLY;BYMONTHDAY=-1;COUNT=3",
                "END:VEVENT",
                "END:VCALENDAR", ""))).getChildren();
        // A 20:00 New York start is 01:00Z on the next day at UTC-5 and 00:00Z at UTC-4, which is
        // why the monthly, ny and ny-last starts shift by one hour after the DST change.
        // BYMONTHDAY=-1 gives each month's last day. The yearly series that ended before the
        // window adds nothing. The EXDATE leaves the daily series with four of its five counted
        // occurrences. MO,TH with COUNT=3 gives three weekly occurrences.
        assertEquals(Arrays.asList("monthly 2025-01-16T01:00:00Z", "last-day 2025-01-31T09:00:00Z", "ny-last 2025-02-01T01:00:00Z",
                "monthly 2025-02-16T01:00:00Z", "last-day 2025-02-28T09:00:00Z", "ny-last 2025-03-01T01:00:00Z", "ny 2025-03-02T01:00:00Z",
                "ny 2025-03-04T01:00:00Z", "ny 2025-03-09T01:00:00Z", "ny 2025-03-11T00:00:00Z", "monthly 2025-03-16T00:00:00Z",
                "last-day 2025-03-31T09:00:00Z", "ny-last 2025-04-01T00:00:00Z", "weekly 2025-04-07T09:00:00Z", "weekly 2025-04-10T09:00:00Z",
                "weekly 2025-04-14T09:00:00Z", "daily 2025-10-03T09:00:00Z", "daily 2025-10-04T09:00:00Z", "daily 2025-10-05T09:00:00Z",
                "daily 2025-10-07T09:00:00Z"), starts(ev));
    }

    @Test
    public void vcardWithTwoCards() throws Exception {
        Directory.Item[] cards = Directory.cast(get("/cards.vcf?t=parser")).getChildren();
        assertEquals(2, cards.length);
        assertEquals("Lee;Ann", cards[0].getName());
        assertEquals("Ann Lee", cards[0].getFormattedName());
        assertEquals("Harbor Labs", cards[0].getOrg());
        // texts sorts the entries. Each entry reads as its type, a space, and the value.
        assertEquals("CELL +1 555 0101, WORK +1 555 0100", texts(cards[0].getPhones().getChildren()));
        assertEquals("INTERNET ann.lee@example.edu", texts(cards[0].getEmails().getChildren()));
        Addresses.Item adr = cards[0].getAddresses().getChildren()[0];
        assertEquals("WORK", adr.getType());
        // The formatted address puts each address part on its own line, with the city, region and
        // postal code together on one line.
        assertEquals("PO Box 7\nSuite 4\n12 Dock Road\nPortland OR 97201\nUSA", adr.getFormatted());

        assertEquals("Soil Lab, East Campus", cards[1].getOrg());
        assertEquals("HOME +1 555 0200", texts(cards[1].getPhones().getChildren()));
        // A card without ADR lines returns null for its addresses, not an empty list.
        assertNull(cards[1].getAddresses());
    }

    @Test
    public void vcardLineRules() throws Exception {
        // CRLF breaks, a folded line, a VOICE type, an ENCODING parameter, a TEL without type,
        // a short address and no line break after the last line
        Directory.Item[] cards = Directory.cast(post("vcard", "BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "NOTE:Office hours Mon\\, Wed\r\n  and Fri\r\nTEL;WORK;VOICE:+1 555 0300\r\nTEL:+1 555 0301\r\n"
                + "EMAIL;ENCODING=QUOTED-PRINTABLE;PREF:pat@example.edu\r\nADR;HOME:4 Elm St;Salem;MA\r\nEND:VCARD")).getChildren();
        // Unfolding removes the CRLF and one leading space of the continuation line "  and Fri",
        // which leaves "Wed and Fri". The escaped comma becomes a plain comma.
        assertEquals("Office hours Mon, Wed and Fri", cards[0].getNote());
        // A TEL without a type is listed as OTHER, and of WORK;VOICE only WORK is kept.
        assertEquals("OTHER +1 555 0301, WORK +1 555 0300", texts(cards[0].getPhones().getChildren()));
        // The ENCODING parameter is not taken as a type, so only PREF remains.
        assertEquals("PREF pat@example.edu", texts(cards[0].getEmails().getChildren()));
        Addresses.Item adr = cards[0].getAddresses().getChildren()[0];
        assertEquals("HOME", adr.getType());
        // The short three-field ADR gives a street address that joins all three fields with
        // spaces.
        assertEquals("4 Elm St Salem MA", adr.getStreetAddress());
    }

    @Test
    public void plistConfigurationAndModules() throws Exception {
        Dictionary cfg = Dictionary.cast(get("/config.plist?t=parser"));
        // keys() returns the top-level keys in file order.
        assertArrayEquals(new String[] { "appName", "debug", "tabs", "links", "AdmissionsModule", "DiningHallModule", "WebModule3",
                "RSSFeedModule2" }, cfg.keys());
        assertEquals("Campus", cfg.getValue("appName"));
        // Plist values, including booleans, are read as strings.
        assertEquals("false", cfg.getValue("debug"));
        assertArrayEquals(new String[] { "home", "news", "maps" }, cfg.getValueArray("tabs"));
        Dictionary[] links = cfg.getChildArray("links");
        assertEquals(2, links.length);
        assertEquals("Gym", links[1].getValue("label"));
        // the best version the module knows ("1.0"), not the first or the last in the file
        assertEquals("https://apply.example.edu/", new AdmissionsModule(cfg).getVersionDictionary().getValue("url"));
        // WebModule with number 3 resolves to the same WebModule3 entry as the dedicated class.
        assertEquals("Maps", new WebModule3(cfg).getVersionDictionary().getValue("title"));
        assertEquals("https://maps.example.edu/", new WebModule(cfg, 3).getVersionDictionary().getValue("url"));
    }

    @Test
    public void moduleWithoutVersionsOrWithoutAKnownOne() throws Exception {
        Dictionary cfg = Dictionary.cast(get("/config.plist?t=parser"));
        // RssFeedModule with number 2 reads the RSSFeedModule2 entry, which has no versions, and
        // still returns a dictionary holding the URL.
        assertEquals("https://news.example.edu/feed.rss", new RssFeedModule(cfg, 2).getVersionDictionary().getValue("url"));
        assertNull(new DiningHallModule(cfg).getVersionDictionary());
        // LibraryModule has no key in the configuration at all (see the keys above), so it gets
        // null, just as DiningHallModule does when no version it knows is present.
        assertNull(new LibraryModule(cfg).getVersionDictionary());
    }

    /**
     * Fetches a fixed resource that the test host serves at this path.
     */
    private static IModel get(String path) throws Exception {
        return payload(new Request(TestHost.url(path)));
    }

    /**
     * Sends the body to the echo endpoint, tagged so that each call uses its own request.
     */
    private static IModel post(String tag, String body) throws Exception {
        return payload(TestHost.echo("parser-" + tag, body.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Fails the test when there is no response at all. A null payload is returned as is, which the
     * malformed-feed check relies on.
     */
    private static IModel payload(Request req) {
        Response resp = TestHost.fetch(req);
        assertNotNull("no reply for " + req.getUri(), resp);
        return resp.getPayload();
    }

    private static void windowFrom(String date) {
        // The day count from today to the date, which may be negative, becomes the window start
        // offset.
        C.ICALENDAR_WINDOW_DAYS_BEGIN = (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
    }

    private static List<String> starts(Events.Item[] items) {
        // Each item becomes its UID followed by its start as an ISO instant in UTC, so expected
        // lists read independently of the default zone.
        return Arrays.stream(items).map(e -> e.getUid() + " " + Instant.ofEpochMilli(e.getStartDate())).collect(Collectors.toList());
    }

    /** Phones and e-mails as "type value", sorted, since their order is not defined. */
    private static String texts(Object[] items) {
        return Arrays.stream(items).map(String::valueOf).sorted().collect(Collectors.joining(", "));
    }
}
