/*
 * These tests run the model layer and the persistent store under Robolectric. JSON, plist and
 * vCard data is read through JsonModel and its typed wrappers. DTODub and DTOTrack envelopes are
 * sent to the test host's echo endpoint or serialized, then read back through DTOCollection,
 * NameValueData and DubModel. Persistence values are written, and then read through a newly built
 * singleton. Every fetch uses its own t= query value, and every store key starts with "ms." or
 * "ms2.", so tests that share the server and the store do not touch one another's entries.
 */
package com.zaldenex.framework11.model;

import static org.junit.Assert.*;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.TestHost;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.android.service.Persistence;
import com.zaldenex.framework11.dto.DTODub;
import com.zaldenex.framework11.dto.DTOTrack;
import com.zaldenex.framework11.model.dub.CriteriaFilters;
import com.zaldenex.framework11.model.dub.DTOCollection;
import com.zaldenex.framework11.model.dub.DubModel;
import com.zaldenex.framework11.model.dub.InvitationData;
import com.zaldenex.framework11.model.dub.MasterCardPayloadData;
import com.zaldenex.framework11.model.dub.NameValueData;
import com.zaldenex.framework11.model.dub.SecurityToken;
import com.zaldenex.framework11.parser.PlistParser;
import com.zaldenex.framework11.parser.VCardParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/** JSON models, their wrappers and the DTO envelope, and the persistent store (android/service/Persistence). */
@RunWith(RobolectricTestRunner.class)
public class ModelStoreTest {

    /**
     * T is the fixed millisecond value that the served document's dates are checked against. HOUR
     * is one hour in milliseconds and is used for the offset arithmetic.
     */
    private static final long T = 1700000000000L, HOUR = 3600000L;

    @Test
    public void jsonDocumentReadThroughModelAndWrappers() throws Exception {
        // A .json reply arrives as a JsonModel payload. The cast fails the test if a different
        // model type comes back.
        Response resp = TestHost.fetch(new Request(TestHost.url("/models.json?t=modelstore-1")));
        JsonModel m = (JsonModel) resp.getPayload();
        assertFalse(resp.isError());
        // a failed response made with the class's own UNKNOWN code is an error too
        assertTrue(new Response("Could not read the reply", Response.UNKNOWN).isError());

        // The expected title holds a quote, a newline, accented letters, a backslash and a slash.
        // All of them must come back as literal characters after unescaping.
        assertEquals("Open \"Day\"\n\u00e9t\u00e9 \\ 1/2", m.getString("title"));
        assertEquals(42, m.getInt("count"));
        // 9007199254740993 is 2^53 + 1, which a double cannot hold exactly (it rounds to ...992).
        // getLong therefore has to read the digits as an integer.
        assertEquals(9007199254740993L, m.getLong("big"));
        assertTrue(m.getBoolean("open"));
        assertNull(m.get("note"));
        assertEquals(T, m.getDate("created"));
        // The value of starts carries an offset, so it reads five hours after T. The overload with
        // true at the next line returns only the millisecond count, T.
        assertEquals(T + 5 * HOUR, m.getDate("starts"));
        assertEquals(T, m.getDate("starts", true));
        assertEquals(T - 2 * HOUR, m.getDate("ends"));
        assertArrayEquals(new String[] {"alpha", "7", "gamma"}, m.getStringArray("tags"));

        Contacts.Item ann = Contacts.cast(m).getChildren()[0];
        assertEquals("Ann", ann.getFirstName());
        assertEquals("Lee", ann.getLastName());
        Addresses.Item[] addr = ann.getAddresses().getChildren();
        // getFormatted builds multi-line text from the address parts. The three expected strings
        // have four lines, two lines and one line, depending on which parts each address has.
        assertEquals("1 Main\nApt 2\nSpringfield 12345\nUS", addr[0].getFormatted());
        assertEquals("9 Elm\nShelbyville IL 62565", addr[1].getFormatted());
        assertEquals("PO Box 9, Ogdenville", addr[2].getFormatted());

        // toJson round trip: clone re-reads the written text and is a separate copy
        JsonModel copy = m.clone();
        copy.set("count", 7);
        assertEquals(42, m.getInt("count"));
        assertEquals(m.getString("title"), copy.getString("title"));
        // The copy still reads T plus five hours, so the text that clone re-reads keeps the offset
        // suffix of the date.
        assertEquals(T + 5 * HOUR, copy.getDate("starts"));
        assertArrayEquals(m.getStringArray("tags"), copy.getStringArray("tags"));
        assertEquals(addr[0].getFormatted(),
                Contacts.cast(copy).getChildren()[0].getAddresses().getChildren()[0].getFormatted());
    }

    @Test
    public void jsonModelRulesAndMalformedInput() {
        // Keys a to e hold date texts, t and T hold boolean texts, and n holds text that is not a
        // number.
        JsonModel m = new JsonModel("{\"a\":\"/Date(-86400000)/\",\"b\":\"/Date(-86400000+0100)/\","
                + "\"c\":\"/Date(-86400000-0100)/\",\"d\":\"no date\",\"e\":\"/Date(5+0059)/\","
                + "\"t\":\"t\",\"T\":\"True\",\"n\":\"4x\"}");
        assertEquals(-86400000L, m.getDate("a"));
        // A +0100 suffix adds one hour: -86400000 + 3600000 = -82800000.
        assertEquals(-86400000L + HOUR, m.getDate("b"));
        // Text without the /Date(...)/ form reads as 0 rather than failing.
        assertEquals(0L, m.getDate("d"));
        // Worked case: +0059 has zero whole hours, so the value stays 5.
        assertEquals(5L, m.getDate("e"));          // only whole hours of the offset count
        assertTrue(m.getBoolean("t"));
        // Only the lowercase form counts: "t" is true but "True" is false, and a missing key is
        // also false.
        assertFalse(m.getBoolean("T"));
        assertFalse(m.getBoolean("absent"));
        // "4x" is not a whole number, so getInt returns 0. It neither throws nor keeps the leading
        // 4.
        assertEquals(0, m.getInt("n"));

        // set(JsonModel[]) appends, null skipped; null values remove; a null Date keeps the value
        m.set("list", new JsonModel[] {new JsonModel("{\"x\":\"1\"}"), null});
        m.set("list", new JsonModel[] {new JsonModel("{\"x\":\"2\"}")});
        // The first call adds one model because its null entry is skipped, and the second call
        // adds one more, so the count is 2.
        assertEquals(2, m.getArray("list").length);
        m.set("when", new Date(1000));
        m.set("when", (Date) null);
        // Dates are stored as /Date(ms)/ text, and the earlier value survives the set with a null
        // Date.
        assertEquals("/Date(1000)/", m.getString("when"));
        m.set("list", (JsonModel[]) null);
        m.set("t", (String) null);
        assertNull(m.get("list"));
        assertNull(m.get("t"));

        // Each input yields an empty model instead of an exception: null, empty text, a cut-off
        // object, a top-level array, a bare word, trailing text after the object, and a missing
        // colon.
        for (String bad : new String[] {null, "", "{\"a\":", "[1,2]", "hello", "{\"a\":\"1\"} x", "{\"a\" \"1\"}"}) {
            assertTrue("for " + bad, new JsonModel(bad).isEmpty());
        }
        // negative millis with a negative offset (a date before 1970 west of UTC)
        assertEquals(-86400000L - HOUR, m.getDate("c"));
        assertEquals(-86400000L, m.getDate("c", true));

        // the parts present are joined with single spaces
        assertEquals("Dr Lee", new Name("Dr", null, "Lee").getFormatted());
        assertEquals("Lee", new Name(null, null, "Lee").getFormatted());
    }

    @Test
    public void plistAndVCardWrappers() {
        // an array of dictionaries that hold dictionaries of their own
        Dictionary cfg = new PlistParser().parse(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<plist version=\"1.0\"><dict><key>links</key><array>"
                + "<dict><key>label</key><string>Library</string><key>hours</key><dict><key>open</key><string>8</string></dict></dict>"
                + "<dict><key>label</key><string>Gym</string><key>hours</key><dict><key>open</key><string>6</string></dict></dict>"
                + "</array></dict></plist>").getBytes(StandardCharsets.UTF_8)));
        // getChildArray returns the dictionaries inside the array, in document order.
        Dictionary[] links = cfg.getChildArray("links");
        assertEquals(2, links.length);
        assertEquals("Library", links[0].getValue("label"));
        assertEquals("Gym", links[1].getValue("label"));
        // getChild reaches a dictionary nested inside an array element.
        assertEquals("6", links[1].getChild("hours").getValue("open"));

        // an address with two type parameters gives one entry with both types and its fields once
        Directory dir = Directory.cast(new VCardParser().parse(new ByteArrayInputStream(("BEGIN:VCARD\nVERSION:3.0\n"
                + "N:Lee;Ann;;;\nADR;TYPE=HOME;TYPE=PREF:;;1 Main St;Springfield;IL;62701;USA\nEND:VCARD\n")
                .getBytes(StandardCharsets.UTF_8))));
        Addresses.Item[] adr = dir.getChildren()[0].getAddresses().getChildren();
        assertEquals(1, adr.length);
        // The TYPE parameters are joined with one space, in the order they appear.
        assertEquals("HOME PREF", adr[0].getType());
        // The ADR value is split on semicolons. The third field, the street, is stored as
        // address3, and the sixth field is stored as postalCode.
        assertEquals("1 Main St", adr[0].getString("address3"));
        assertEquals("62701", adr[0].getString("postalCode"));
    }

    @Test
    public void dubEnvelopeSentAndReadBack() throws Exception {
        // The echo endpoint's reply is read back as the envelope that was posted, so every field
        // checked below is one that this request sent.
        String uri = TestHost.url("/echo?t=modelstore-2");
        NameValueData nv = new NameValueData();
        // The value under C.JSON_NAME becomes the item name that getName returns.
        nv.set(C.JSON_NAME, "color");
        nv.set("When", new Date(1234));
        DTODub dto = new DTODub(uri);
        // The key never appears in the envelope. It is checked only through HashedAccessData,
        // which must equal Util.hmac(uri, key).
        dto.setSecurityToken(new SecurityToken("acc-7", "key-9", uri));
        dto.addDubData(nv);
        // The InvitationData has no fields set, yet it still makes the second entry.
        dto.addDubData(new InvitationData());
        Request req = new Request(uri);
        req.setPayload(dto);

        DTOCollection back = DTOCollection.cast(TestHost.fetch(req).getPayload());
        assertEquals(C.DUB_EXTERNAL_API_KEY, back.getString("ExternalAPIKey"));
        assertEquals(uri, back.getString("ServiceLocation"));
        // ActionVerb comes back as POST, together with the API key and version from C and the
        // service URI.
        assertEquals("POST", back.getString("ActionVerb"));
        assertEquals(C.DUB_API_VERSION, back.getString("APIVersion"));
        DTOCollection.Item[] entries = back.getChildren();
        assertEquals(2, entries.length);
        // Each entry carries its type name and its own JSON held as a string.
        assertEquals("NameValueData", entries[0].getString(C.JSON_DTOTYPE));
        String inner = entries[0].getString(C.JSON_DTOJSON);
        // After the outer JSON is decoded, the inner text must still show the date as
        // \/Date(1234)\/ with single backslashes, so the slash escaping is applied once and not
        // twice.
        assertTrue(inner, inner.contains("\"\\/Date(1234)\\/\"") && !inner.contains("\\\\"));
        NameValueData.Item item = NameValueData.cast(back).getChildren()[0];
        // NameValueData.cast keeps only the entries of its own type, so one of the two entries
        // remains.
        assertEquals(1, NameValueData.cast(back).getChildren().length);
        assertEquals("color", item.getName());
        assertEquals(1234L, item.getDate("When"));

        // The token sits in the envelope as a Hashtable under the key SecurityToken.DTO_TYPE.
        JsonModel token = new JsonModel((Hashtable) back.get(SecurityToken.DTO_TYPE));
        assertEquals("acc-7", token.getString("AccessId"));
        assertEquals(uri, token.getString("Uri"));
        assertEquals(Util.hmac(uri, "key-9"), token.getString("HashedAccessData"));

        // DTOTrack: one TrackingData entry; page views that are not a JSON array add none
        DTOTrack track = new DTOTrack(uri, new StringBuffer("[{\"Page\":\"home\"}]"), null);
        JsonModel views = new DubModel(track.toJson()).getChildren("TrackingData")[0];
        assertEquals("home", new JsonModel((Hashtable) views.getArray("PageViews")[0]).getString("Page"));
        // With malformed page-view text the envelope has no TrackingData entry at all.
        assertEquals(0, new DubModel(new DTOTrack(uri, new StringBuffer("[{"), null).toJson())
                .getChildren("TrackingData").length);

        // filters added to a CriteriaFilters are the ones it returns
        CriteriaFilters filters = new CriteriaFilters();
        filters.addChild("ContactData", "LastName", "Lee");
        filters.addChild("ContactData", "City", "Salem");
        CriteriaFilters.Item[] added = filters.getChildren();
        assertEquals(2, added.length);
        // Filters come back in the order they were added, so the second holds the second criteria
        // value.
        assertEquals("Salem", added[1].getString("Criteria"));

        // card ids from every payload item, in order
        MasterCardPayloadData payload = MasterCardPayloadData.cast(new JsonModel("{\"DTOCollection\":["
                + "{\"DTOType\":\"MasterCardPayloadData\",\"DTOJson\":\"{\\\"CardSettingsList\\\":[{\\\"CardId\\\":\\\"C1\\\"}]}\"},"
                + "{\"DTOType\":\"MasterCardPayloadData\",\"DTOJson\":\"{\\\"CardSettingsList\\\":[{\\\"CardId\\\":\\\"C2\\\"},{\\\"CardId\\\":\\\"C3\\\"}]}\"}]}"));
        // getCardIds flattens the CardSettingsList of every entry: one id from the first entry and
        // two from the second give three.
        assertArrayEquals(new String[] {"C1", "C2", "C3"}, payload.getCardIds());
    }

    @Test
    public void signedPhotoPathIsAcceptedByTheServer() throws Exception {
        String path = DTODub.getCardPhotoPath("C2001", "AID-ann-7f3c", "k3y-ann-5d8e1b");
        String unsigned = "/raw/getcardimage/photo/web/C2001/3_0/AID-ann-7f3c";
        // The signature is the HMAC of the access id followed by the unsigned path, keyed with the
        // secret, and it is appended as the last path segment.
        assertEquals(unsigned + "/" + Util.hmac("AID-ann-7f3c" + unsigned, "k3y-ann-5d8e1b"), path);

        Response ok = TestHost.fetch(new Request(TestHost.url(path + "?t=modelstore-3")));
        byte[] png = BinaryModel.cast(ok.getPayload()).getData();
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG, after the leading signature byte.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));

        String forged = DTODub.getCardPhotoPath("C2001", "AID-ann-7f3c", "wrong-key");
        Response denied = TestHost.fetch(new Request(TestHost.url(forged + "?t=modelstore-4")));
        // A path signed with a different key is refused with 403.
        assertEquals(403, denied.getErrorCode());
    }

    @Test
    public void persistenceStoresValuesAndSurvivesNewInstance() throws Exception {
        TestHost.backend();
        Persistence p = Persistence.getInstance();
        // The UTF-8 bytes of non-ASCII text check that stored bytes come back exactly.
        byte[] bytes = "Zo\u00eb \u2713".getBytes(StandardCharsets.UTF_8);
        Hashtable h = new Hashtable();
        h.put("name", "Ann");
        JsonModel nested = new JsonModel(new Hashtable());
        nested.addToArray("tags", "x");
        // The nested Hashtable holds an array, so the test checks that nested structures survive
        // storage.
        h.put("inner", nested.getData());

        p.put("ms.s", "first");
        // The second put replaces the first value. The keys check below confirms that the key
        // appears only once.
        p.put("ms.s", "second");
        p.put("ms.b", bytes);
        p.put("ms.h", h);
        p.put("ms.gone", "x");
        p.delete("ms.gone");

        Field f = Persistence.class.getDeclaredField("mThis");
        f.setAccessible(true);
        // Clearing the static singleton field by reflection makes getInstance build a new store,
        // which can only return the values by reading them from storage.
        f.set(null, null);
        Persistence q = Persistence.getInstance();
        assertNotSame(p, q);

        assertEquals("second", q.getString("ms.s"));
        assertArrayEquals(bytes, q.getBytes("ms.b"));
        JsonModel back = new JsonModel(q.getHashtable("ms.h"));
        assertEquals("Ann", back.getString("name"));
        assertArrayEquals(new String[] {"x"}, new JsonModel((Hashtable) back.get("inner")).getStringArray("tags"));
        assertTrue(q.contains("ms.s"));
        assertFalse(q.contains("ms.gone"));
        assertNull(q.getString("ms.gone"));
        // The store is shared with other tests, so the key list is checked for containment rather
        // than equality.
        String[] keys = q.keys();
        assertEquals(1, Arrays.stream(keys).filter("ms.s"::equals).count());
        assertTrue(Arrays.asList(keys).containsAll(Arrays.asList("ms.b", "ms.h")));

        q.clear();
        // After clear, keys() returns null, not an empty array.
        assertNull(q.keys());
        assertNull(q.getString("ms.s"));
    }

    @Test
    public void persistenceEdgeCases() {
        TestHost.backend();
        Persistence p = Persistence.getInstance();
        p.put("ms2.bad", "{\"a\":");
        p.put("ms2.arr", "[1,2]");
        // Stored text that is not a JSON object, whether cut off or an array, gives a null
        // Hashtable.
        assertNull(p.getHashtable("ms2.bad"));
        assertNull(p.getHashtable("ms2.arr"));
        // A null key gives null from each getter.
        assertNull(p.getString(null));
        assertNull(p.getBytes(null));
        assertNull(p.getHashtable(null));

        // Putting a null String removes the key.
        p.put("ms2.arr", (String) null);
        assertFalse(p.contains("ms2.arr"));

        // streams: need mark/reset, are read from the start, and are left reset
        ByteArrayInputStream in = new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8));
        in.read();
        p.put("ms2.in", in);
        assertEquals("abc", p.getString("ms2.in"));
        // The first read after storing returns 'a', so the stream was read from its start and left
        // reset there.
        assertEquals('a', in.read());
        p.put("ms2.in", new ByteArrayInputStream(new byte[0]));
        p.put("ms2.in", new FilterInputStream(new ByteArrayInputStream(new byte[] {'z'})) {
            @Override public boolean markSupported() { return false; }
        });
        // Neither the empty stream nor the stream without mark support replaced the stored value,
        // so "abc" remains.
        assertEquals("abc", p.getString("ms2.in"));
        // These deletes remove the keys this test left behind. ms2.arr was already removed by the
        // null put.
        p.delete("ms2.in");
        p.delete("ms2.bad");
    }
}
