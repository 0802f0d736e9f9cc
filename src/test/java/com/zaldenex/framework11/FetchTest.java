/*
 * Exercises the Backend's fetch path end to end against the local StubServer. Requests go out in
 * one of two ways: through a Screen, which raises ACTION_FETCH on the PubSub bus and collects the
 * ACTION_FETCHED answers whose type matches its id, or through TestHost.fetch, which waits on
 * EndpointUtil.synchronousFetch. Assertions check the parsed payload and also the server's log of
 * received requests, so the count of sent URIs shows whether the cache or the network answered.
 * The server, Backend and cache are shared, so each test tags its URLs with its own t query value
 * to keep its cache keys and logged requests apart from other tests.
 */
package com.zaldenex.framework11;

import static org.junit.Assert.*;

import com.zaldenex.framework11.android.service.Cache;
import com.zaldenex.framework11.model.*;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.stub.StubServer;
import com.zaldenex.framework11.util.EndpointUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.*;

import static com.zaldenex.framework11.TestHost.echo;
import static com.zaldenex.framework11.TestHost.fetch;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Fetching through the Backend, against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FetchTest {
    /**
     * Directory behind the server's /fetch/ path: a URL such as /fetch/doc.json maps to WWW +
     * "doc.json", so the tests can compare payloads byte for byte with the file and read its
     * mtime.
     */
    private static final String WWW = "src/test/resources/www/fetch/";

    /** A screen of an app: asks on the bus and collects the answers to its own id. */
    private static class Screen extends PubSub {
        /**
         * Filled on the thread that delivers bus messages and read by the test thread, so it is a
         * blocking queue that poll can wait on.
         */
        final BlockingQueue<Response> answers = new LinkedBlockingQueue<>();
        /**
         * Used as the type value of every raised fetch; each test uses its own id (7101, 7104) so
         * answers meant for one Screen never land in another.
         */
        final int id;

        /**
         * Registers at construction, so every caller must unregister in a finally block; a Screen
         * left registered keeps collecting answers after its test ends.
         */
        Screen(int id) { this.id = id; register(C.ACTION_FETCHED); }

        @Override
        protected void handle(int action, int type, Response resp) {
            // The answer carries the type of the request it answers, which is how replies are
            // matched to this Screen.
            if (type == id) answers.add(resp);
        }

        /**
         * Returns only the first answer, or null after ten seconds; any further answers, as with
         * CACHE_REPLACE, stay in the queue for the caller to poll.
         */
        Response ask(Request req) throws InterruptedException {
            raise(C.ACTION_FETCH, id, req);
            return answers.poll(10, TimeUnit.SECONDS);
        }
    }

    @After
    public void restore() {
        // Both are process-wide, so a test that turns off POST caching or sets credentials would
        // otherwise change later tests.
        C.CACHE_POST_REQUESTS = true;
        Credentials.getInstance().reset();
    }

    private static Request req(String path) throws Exception {
        return new Request(TestHost.url(path));
    }

    private static Request req(String path, int cacheFlag) throws Exception {
        Request r = req(path); r.setCacheFlag(cacheFlag); return r;
    }

    private static Response get(String path) throws Exception {
        return fetch(req(path));
    }

    /**
     * Matches the exact URI, query included, so the per-test t tag limits the count to this test's
     * own requests.
     */
    private static StubServer.Recorded[] sent(String uri) throws Exception {
        return TestHost.server().getRequests().stream().filter(r -> r.uri.equals(uri)).toArray(StubServer.Recorded[]::new);
    }

    private static String text(Response r) {
        return StringModel.cast(r.getPayload()).getData();
    }

    private static byte[] file(String name) throws Exception {
        return Files.readAllBytes(new File(WWW + name).toPath());
    }

    /** The file's mtime as the server's Last-Modified. */
    private static String lastModified(String name) throws Exception {
        // HTTP date form, always in GMT and with Locale.US so day and month names are English
        // whatever the default locale is.
        return DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochMilli(new File(WWW + name).lastModified()));
    }

    @Test
    public void backendAnswersFetchAndClearCacheDropsEntriesOlderThanTheAge() throws Exception {
        Screen screen = new Screen(7101);
        try {
            Response old = screen.ask(req("/fetch/doc.json?t=fetch-1a"));
            assertEquals("Fetch", ((JsonModel) old.getPayload()).getString("name"));
            // Makes the first entry about 1500 ms older than the second; the asserts below only
            // hold if the clear-cache age of 750 is read in milliseconds, dropping 1a and keeping
            // 1b.
            Thread.sleep(1500);
            assertNotNull(screen.ask(req("/fetch/doc.json?t=fetch-1b")).getPayload());
            Request clear = new Request(null);
            clear.setPayload("750".getBytes(UTF_8));
            screen.raise(C.ACTION_CLEAR_CACHE, 0, clear);
        } finally {
            // The cache checks below use fetch, not this Screen, so it can leave the bus first.
            screen.unregister(C.ACTION_FETCHED);
        }
        // 996 with nothing stored shows the first entry was removed, not just left out of date.
        assertEquals(996, fetch(req("/fetch/doc.json?t=fetch-1a", Request.CACHE_ONLY)).getErrorCode());
        Response kept = fetch(req("/fetch/doc.json?t=fetch-1b", Request.CACHE_ONLY));
        assertEquals(3, ((JsonModel) kept.getPayload()).getInt("count"));
    }

    @Test
    public void postSendsPayloadAndHeadersAndGetsTheParsedReply() throws Exception {
        Request req = req("/echo?t=fetch-2");
        // Setting a payload turns the request into a POST, as the recorded method below confirms.
        req.setPayload("{\"id\":42,\"name\":\"Ann\"}".getBytes(UTF_8));
        req.addProperty("Content-Type", "application/json");
        req.addProperty("X-Fetch", "two");
        JsonModel reply = (JsonModel) fetch(req).getPayload();
        assertEquals(42, reply.getInt("id"));
        assertEquals("Ann", reply.getString("name"));

        StubServer.Recorded r = sent("/echo?t=fetch-2")[0];
        assertEquals("POST", r.method);
        assertEquals("{\"id\":42,\"name\":\"Ann\"}", r.bodyText());
        // Header names are looked up in lower case, the form in which the server records them.
        assertEquals("two", r.headers.get("x-fetch"));
    }

    @Test
    public void httpErrorTimeoutAndUnreachablePortGiveErrorResponses() throws Exception {
        Response missing = get("/fetch/missing.json?t=fetch-2e");
        assertTrue(missing.isError());
        assertEquals(404, missing.getErrorCode());
        assertEquals("Not Found", missing.getErrorText());

        // The delay query makes the server hold its reply for 3000 ms, past the one-second
        // time-out.
        Request slow = req("/fetch/doc.json?delay=3000&t=fetch-2e");
        slow.setTimeoutSeconds(1);
        assertEquals(C.ERROR_TIMEOUT, fetch(slow).getErrorCode());

        int port;
        // Binding to port 0 takes a free port; closing the socket at once leaves nothing listening
        // there, so the connection is refused and the error is ERROR_SERVICE, not a time-out.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        Response down = fetch(new Request("http://127.0.0.1:" + port + "/fetch/doc.json"));
        assertEquals(C.ERROR_SERVICE, down.getErrorCode());

        // a reply whose body stops coming is a time-out, not a shorter reply, and is not cached
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread stalling = new Thread(() -> {
                try (Socket c = s.accept()) {
                    // Promises 40 body bytes but sends only the 14 of "The first half", then stays
                    // silent past the one-second time-out.
                    c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 40\r\n\r\nThe first half".getBytes(UTF_8));
                    Thread.sleep(3000);
                } catch (Exception ignored) {
                }
            });
            // Daemon, so a thread still sleeping cannot keep the test JVM alive.
            stalling.setDaemon(true);
            stalling.start();
            Request cut = new Request("http://127.0.0.1:" + s.getLocalPort() + "/fetch/note.txt");
            cut.setParserType(C.TYPE_STRING);
            cut.setTimeoutSeconds(1);
            assertEquals(C.ERROR_TIMEOUT, fetch(cut).getErrorCode());
            assertNull(Cache.getInstance().getBytes(cut.getCacheKey()));
        }
    }

    @Test
    public void unparsableOrUnfetchableRequestsAnswerWithAServiceError() throws Exception {
        // An HTTP error keeps its status code; only the cases below fall back to ERROR_SERVICE.
        assertEquals(404, get("/fetch/missing.json?t=fetch-2u").getErrorCode());
        // Two truncated documents that fail to parse, a null URL, and a class-path path with no
        // such resource.
        Request[] failing = {
            echo("fetch-2u-rss", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Cut off".getBytes(UTF_8)),
            echo("fetch-2u-plist", "<?xml version=\"1.0\"?><plist><dict><key>a</key>".getBytes(UTF_8)),
            new Request(null), new Request("/www/fetch/missing.txt")};
        for (Request r : failing) {
            Response resp = fetch(r);
            assertTrue(resp.isError());
            assertEquals(C.ERROR_SERVICE, resp.getErrorCode());
            assertNotNull(resp.getErrorText());
        }
        // both workers have just had a reply with a Last-Modified; a class-path fetch has none
        get("/fetch/note.txt?t=fetch-2u-a");
        get("/fetch/note.txt?t=fetch-2u-b");
        Request fromClassPath = new Request("/www/fetch/note.txt");
        // CACHE_NEVER stops a cached copy from supplying a date, so a null Last-Modified can only
        // come from the class-path read itself.
        fromClassPath.setCacheFlag(Request.CACHE_NEVER);
        Response local = fetch(fromClassPath);
        assertEquals("Plain text note.\n", text(local));
        assertNull(local.getLastModified());
    }

    @Test
    public void contentIsParsedByWhatItHolds() throws Exception {
        // Detection runs on the bytes: JSON, a plist, plain text and binary data each get their
        // own model.
        JsonModel json = (JsonModel) get("/fetch/doc.json?t=fetch-3").getPayload();
        assertEquals("Fetch", json.getString("name"));
        assertEquals("two", json.getStringArray("tags")[1]);
        assertEquals("Fetch", Dictionary.cast(get("/fetch/app.plist?t=fetch-3").getPayload()).getValue("title"));
        assertEquals("Plain text note.\n", text(get("/fetch/note.txt?t=fetch-3")));
        assertArrayEquals(file("blob.bin"), BinaryModel.cast(get("/fetch/blob.bin?t=fetch-3").getPayload()).getData());
        // a marker at the first byte counts
        String cdata = "<?xml version=\"1.0\"?>\n<note><![CDATA[a [b] c]]></note>\n";
        // Bracket pairs inside CDATA must not be taken for a JSON array; the XML comes back
        // unchanged as text.
        assertEquals(cdata, text(fetch(echo("fetch-3-xml", cdata.getBytes(UTF_8)))));
        byte[] bare = "<plist version=\"1.0\"><dict><key>title</key><string>Bare</string></dict></plist>".getBytes(UTF_8);
        assertEquals("Bare", Dictionary.cast(fetch(echo("fetch-3-plist", bare)).getPayload()).getValue("title"));
    }

    @Test
    public void parserTypeAppParserAndNoParseOverrideDetection() throws Exception {
        String doc = new String(file("doc.json"), UTF_8);
        Request forced = req("/fetch/doc.json?t=fetch-3o-a");
        // An explicit parser type wins over detection: the JSON file comes back as its raw text.
        forced.setParserType(C.TYPE_STRING);
        assertEquals(doc, text(fetch(forced)));

        Request own = req("/fetch/doc.json?t=fetch-3o-b");
        own.setParserType(C.TYPE_APP_PROVIDED);
        // The app's parser gets the decoded text and its model becomes the payload.
        own.setParser(s -> new StringModel("app:" + s.trim()));
        assertEquals("app:" + doc.trim(), text(fetch(own)));

        Request raw = req("/fetch/doc.json?t=fetch-3o-c");
        // With noParse, text stays a StringModel and binary data stays a BinaryModel, with no
        // structure parsed.
        raw.setNoParse(true);
        assertEquals(doc, text(fetch(raw)));
        Request rawBytes = req("/fetch/blob.bin?t=fetch-3o-c");
        rawBytes.setNoParse(true);
        assertArrayEquals(file("blob.bin"), BinaryModel.cast(fetch(rawBytes).getPayload()).getData());
    }

    @Test
    public void secondFetchIsServedFromCacheWithLastModified() throws Exception {
        String path = "/fetch/doc.json?t=fetch-4";
        Response first = get(path);
        Response second = get(path);
        // Only one request reached the server, so the second answer, with its Last-Modified, came
        // from the cache.
        assertEquals(1, sent(path).length);
        assertEquals(lastModified("doc.json"), first.getLastModified());
        assertEquals(lastModified("doc.json"), second.getLastModified());
        assertEquals(((JsonModel) first.getPayload()).toJson(), ((JsonModel) second.getPayload()).toJson());
    }

    @Test
    public void cacheOnlyAndCacheNever() throws Exception {
        Response none = fetch(req("/fetch/doc.json?t=fetch-4f-a", Request.CACHE_ONLY));
        assertEquals(996, none.getErrorCode());
        assertEquals("NOT CACHED", none.getErrorText());
        // CACHE_ONLY never goes to the network, even on a miss.
        assertEquals(0, sent("/fetch/doc.json?t=fetch-4f-a").length);

        String path = "/fetch/note.txt?t=fetch-4f-b";
        fetch(req(path, Request.CACHE_NEVER));
        assertEquals("Plain text note.\n", text(fetch(req(path, Request.CACHE_NEVER))));
        // Two requests sent and a CACHE_ONLY miss afterwards: CACHE_NEVER neither reads nor writes
        // the cache.
        assertEquals(2, sent(path).length);
        assertEquals(996, fetch(req(path, Request.CACHE_ONLY)).getErrorCode());

        // an app's own keys are text: "007" and "7" are two entries
        Request note = req("/fetch/note.txt?t=fetch-4f-c");
        note.setCacheKey("007");
        fetch(note);
        Request doc = req("/fetch/doc.json?t=fetch-4f-c");
        doc.setCacheKey("7");
        assertEquals("Fetch", ((JsonModel) fetch(doc).getPayload()).getString("name"));
        // The URL points to a missing file, yet with CACHE_ONLY the app's key alone finds the note
        // stored under "007".
        Request again = req("/fetch/missing.txt?t=fetch-4f-c", Request.CACHE_ONLY);
        again.setCacheKey("007");
        assertEquals("Plain text note.\n", text(fetch(again)));
    }

    @Test
    public void cacheReplaceAnswersWithTheCachedCopyThenAFreshOne() throws Exception {
        String path = "/fetch/note.txt?t=fetch-4r";
        Request req = req(path, Request.CACHE_REPLACE);
        // Seeds an old body and date under the request's own key, so the first answer must be this
        // copy.
        Cache.getInstance().put(req.getCacheKey(), "Mon, 01 Jan 2001 00:00:00 GMT", "Old note.".getBytes(UTF_8));
        Screen screen = new Screen(7104);
        Response cached, fresh;
        try {
            cached = screen.ask(req);
            // The fresh answer arrives on the same queue as a second ACTION_FETCHED for the same
            // id.
            fresh = screen.answers.poll(10, TimeUnit.SECONDS);
        } finally {
            screen.unregister(C.ACTION_FETCHED);
        }
        assertEquals("Old note.", text(cached));
        assertEquals("Mon, 01 Jan 2001 00:00:00 GMT", cached.getLastModified());
        assertEquals("Plain text note.\n", text(fresh));
        assertEquals(lastModified("note.txt"), fresh.getLastModified());
        // The fresh reply has replaced the seeded entry in the cache.
        assertEquals("Plain text note.\n", text(fetch(req(path, Request.CACHE_ONLY))));
    }

    @Test
    public void postRepliesAreCachedPerBodyUnlessPostCachingIsOff() throws Exception {
        String path = "/echo?t=fetch-4p";
        // The third body repeats the first, so its reply comes from the cache: three fetches, two
        // requests sent.
        for (String body : new String[] {"first body", "second body", "first body"}) {
            Request req = req(path);
            req.setPayload(body.getBytes(UTF_8));
            assertEquals(body, text(fetch(req)));
        }
        assertEquals(2, sent(path).length);

        // With POST caching off, both identical POSTs go to the server, taking the count from 2 to
        // 4.
        C.CACHE_POST_REQUESTS = false;
        for (int i = 0; i < 2; i++) {
            Request req = req(path);
            req.setPayload("third body".getBytes(UTF_8));
            fetch(req);
        }
        assertEquals(4, sent(path).length);
    }

    @Test
    public void tokenIsAppendedEncodedAndBasicAuthIsSent() throws Exception {
        Credentials c = Credentials.getInstance();
        c.setType(Credentials.SSO);
        // The space, ampersand and slash test form encoding; the token is joined with & after an
        // existing query and with ? when there is none.
        c.setToken("a b&c/d");
        fetch(new Request(TestHost.url("/fetch/note.txt?t=fetch-5"), c));
        assertEquals(1, sent("/fetch/note.txt?t=fetch-5&token=a+b%26c%2Fd").length);
        fetch(new Request(TestHost.url("/fetch/note.txt"), c));
        assertEquals(1, sent("/fetch/note.txt?token=a+b%26c%2Fd").length);

        c.reset();
        c.setUser("ann.lee");
        c.setPassword("Harbor-42");
        fetch(new Request(TestHost.url("/fetch/note.txt?t=fetch-5b"), c));
        // The header uses the Basic scheme built from the user and password set just above.
        assertEquals("Basic YW5uLmxlZTpIYXJib3ItNDI=", sent("/fetch/note.txt?t=fetch-5b")[0].headers.get("authorization"));
    }

    @Test
    public void latin1XmlReachesTheParserAsUtf8() throws Exception {
        // The Latin-1 bytes are decoded with the declared encoding, so the accents reach the text
        // intact.
        assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<note>Caf\u00e9 cr\u00e8me</note>\n",
                text(get("/fetch/latin1.xml?t=fetch-6")));
        byte[] plist = ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><plist version=\"1.0\"><dict><key>city</key>"
                + "<string>Montr\u00e9al</string></dict></plist>").getBytes(ISO_8859_1);
        assertEquals("Montr\u00e9al", Dictionary.cast(fetch(echo("fetch-6-plist", plist)).getPayload()).getValue("city"));
        // a long UTF-8 reply whose first \u00e9 takes bytes 8191 and 8192, across the 8 KB reads
        String longText = "Titre: " + "y".repeat(8184) + "\u00e9t\u00e9 \u00e0 Qu\u00e9bec";
        assertEquals(longText, text(fetch(echo("fetch-6-long", longText.getBytes(UTF_8)))));
    }

    @Test
    public void latin1FeedKeepsItsAccentsFromNetworkAndCache() throws Exception {
        // The first pass fetches from the network and the second from the cache; the accents must
        // survive both.
        for (int i = 0; i < 2; i++) {
            News news = News.cast(get("/fetch/latin1.rss?t=fetch-6r").getPayload());
            assertEquals("Caf\u00e9", news.getTitle());
            assertEquals("Cr\u00e8me", news.getChildren()[0].getTitle());
        }
        assertEquals(1, sent("/fetch/latin1.rss?t=fetch-6r").length);
    }

    @Test
    public void synchronousFetchReturnsTheResponseOrNullWith999() throws Exception {
        // On success the last error code is reset to 0 and the last error text to null.
        Response ok = EndpointUtil.synchronousFetch(req("/fetch/doc.json?t=fetch-7"), 10000);
        assertEquals("Fetch", ((JsonModel) ok.getPayload()).getString("name"));
        assertEquals(0, EndpointUtil.lastErrorCode);
        assertNull(EndpointUtil.lastErrorText);
        // a reply raised before the caller waits (here on the raising thread) ends the wait at once
        PubSub answerer = new PubSub() {
            @Override protected void handle(int action, int type, Request r) {
                // Replies inside handle, on the raising thread, so the answer is raised before
                // synchronousFetch starts waiting.
                raise(C.ACTION_FETCHED, type, new Response(new StringModel("at once")));
            }
        };
        answerer.register(C.ACTION_FETCH);
        long begin = System.currentTimeMillis();
        try {
            assertEquals("at once", EndpointUtil.synchronousFetch(req("/fetch/note.txt?t=fetch-7i"), 5000).getPayload().toString());
        } finally {
            answerer.unregister(C.ACTION_FETCH);
        }
        // Well under the 5000 ms limit, so the early reply was not missed and waited out.
        assertTrue(System.currentTimeMillis() - begin < 2500);

        // The 300 ms wait runs out long before the server's 2000 ms delay ends, so null is
        // returned and the error fields are set.
        assertNull(EndpointUtil.synchronousFetch(req("/fetch/doc.json?delay=2000&t=fetch-7"), 300));
        assertEquals(999, EndpointUtil.lastErrorCode);
        assertEquals("Network timed out.", EndpointUtil.lastErrorText);
    }
}
