/*
 * These tests exercise FrameworkConfig settings against the test host. They cover page-view
 * batches that Track keeps in Persistence under TRACKER_DATA and sends to the usage endpoint, the
 * profile entry, the DUB envelope fields, the global cache flag, the connection timeout, the event
 * window, and debug logging to System.out or the Android log. setUp gives the app a version name
 * and a device id, points tracking at the test server, and clears Track. restore puts the static C
 * fields back to fixed values and clears Track again, so each test starts with no pending page
 * views. Tracking results are checked by polling the server's recorded data for up to 10 seconds
 * through await.
 */
package com.zaldenex.framework11.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.TestHost;
import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.android.service.Persistence;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.FrameworkConfig;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.stub.StubServer;
import com.zaldenex.framework11.util.DUBEndpointUtil;
import com.zaldenex.framework11.util.EndpointUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** Usage tracking (service/Track), FrameworkConfig settings, debug logging. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTrackTest {
    private static final FrameworkConfig CFG = FrameworkConfig.getInstance();
    private String host;

    @Before
    public void setUp() throws Exception {
        // An empty path gives the test server's base URL, and each test appends its own path to
        // it.
        host = TestHost.url("");
        // The host app's version and device id (Robolectric has no manifest, so versionName is null).
        Context ctx = Backend.APP_CONTEXT;
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "4.2.1";
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("stt-device-77");
        // The query value marks this test's tracking posts among the server's recorded requests.
        CFG.setTrackingEndpointUrl(host + "/activity/capture/mobile?t=settingstrack");
        Track.getInstance().clear(); // also drops Track's request, so the next send uses the URL above
    }

    @After
    public void restore() {
        // C's fields are static, so any value a test changed through CFG would otherwise carry
        // over into later tests.
        C.DEBUG = false;
        C.DEBUG_LOG = FrameworkConfig.LOG_NATIVE;
        C.DEFAULT_CACHE_FLAG = 0;
        DUBEndpointUtil.GLOBAL_CACHE_FLAG = 0;
        C.DUB_EXTERNAL_API_KEY = "not set";
        C.DUB_API_VERSION = "3.0";
        C.DUB_SOURCE = "External";
        C.TRACK_USAGE_ENDPOINT = "https://www.usage-test.example:8000/activity/capture/mobile";
        C.SERVICE_TAG = "not set";
        C.ORGANIZATION = "not set";
        C.ICALENDAR_WINDOW_DAYS = 364;
        C.CONNECTION_TIMEOUT = 15000;
        Track.getInstance().clear();
    }

    @Test
    public void trackPersistsEachEventResumesAfterRestartAndSendsOneBatch() throws Exception {
        Track.getInstance().add("STT-Page");
        String saved = persisted();
        // The stored text is an array without a closing bracket, so later entries are appended as
        // ",{...}".
        assertTrue(saved, saved.matches("\\[\\{\"Name\":\"STT-Page\",\"CreatedDate\":\"/Date\\(\\d{13}\\)/\"}"));

        restartTrack();
        // Each entry {"Name":"STT-Page","CreatedDate":"/Date(<13 digits>)/"} takes 57 chars plus '[' or ','.
        for (int i = 2; i <= 35; i++) Track.getInstance().add("STT-Page");
        assertEquals(35 * 58, persisted().length()); // 2030: not past 2048, nothing sent yet
        // The new instance added its entries after the one saved before the restart, so it resumed
        // the batch from storage.
        assertTrue(persisted().startsWith(saved + ",{\"Name\":\"STT-Page\""));

        Track.getInstance().add("STT-Page"); // 2088: the batch goes out and the store is emptied
        // After the send, the store holds an empty string rather than losing the key.
        assertEquals("", persisted());
        JSONObject sent = awaitTracking("STT-Page");
        JSONArray views = sent.getJSONArray("PageViews");
        // All 36 page views went out in one batch, in the order they were added, with the last
        // entry at index 35.
        assertEquals(36, views.length());
        assertEquals("STT-Page", views.getJSONObject(35).getString("Name"));
        assertTrue(views.getJSONObject(0).getString("CreatedDate").matches("/Date\\(\\d{13}\\)/"));
        assertEquals("android", sent.getJSONObject("Profile").getString("Platform"));
        assertTrue(TestHost.server().getRequests().stream()
                .anyMatch(r -> r.uri.equals("/activity/capture/mobile?t=settingstrack") && r.bodyText().contains("STT-Page")));
    }

    @Test
    public void profileDataSendsDeviceAndAppFieldsWithTagAndOrganization() throws Exception {
        CFG.setServiceTag("STT-App");
        CFG.setOrganization("STT-Org");

        JSONObject sent = sendProfileData();
        assertFalse(sent.has("PageViews"));
        // TrackingId is the telephony device id set in setUp.
        assertEquals("stt-device-77", sent.getString("TrackingId"));
        JSONObject p = sent.getJSONObject("Profile");
        assertEquals("android", p.getString("Platform"));
        assertEquals(android.os.Build.VERSION.RELEASE, p.getString("OS"));
        assertEquals("STT-App", p.getString("AppName"));
        // AppVersion is the package version name set in setUp.
        assertEquals("4.2.1", p.getString("AppVersion"));
        assertEquals("STT-Org", p.getString("Organization"));
        // Role is sent as an empty string.
        assertEquals("", p.getString("Role"));

        // A null tag and organization go out as empty strings.
        CFG.setServiceTag(null);
        CFG.setOrganization(null);
        p = sendProfileData().getJSONObject("Profile");
        assertEquals("", p.getString("AppName"));
        assertEquals("", p.getString("Organization"));
    }

    @Test
    public void clearEmptiesTheBatchSoARestartResumesNothing() throws Exception {
        Track.getInstance().add("STT-Old");
        Track.getInstance().add("STT-Old");
        Track.getInstance().clear();
        // clear writes an empty string, so a restarted Track finds no entries to resume.
        assertEquals("", persisted());

        restartTrack();
        Track.getInstance().add("STT-New");
        assertTrue(persisted(), persisted().matches("\\[\\{\"Name\":\"STT-New\",\"CreatedDate\":\"/Date\\(\\d+\\)/\"}"));
    }

    @Test
    public void dubEnvelopeCarriesApiKeySourceAndVersion() throws Exception {
        CFG.setExternalApiKey("stt-key-15");
        CFG.setDUBSource("SttSource");
        CFG.setDUBAPIVersion("9.1");

        assertNotNull(DUBEndpointUtil.login(host, Request.PRIORITY_NORM, 10000, "omar.diaz", "Cedar-77"));
        // The server records requests from every test, so this one is found by its unique API key.
        StubServer.Recorded r = TestHost.server().getRequests().stream()
                .filter(x -> x.bodyText().contains("stt-key-15")).findFirst().get();
        assertEquals("/authentication/startup", r.uri);
        JSONObject env = new JSONObject(r.bodyText());
        assertEquals("stt-key-15", env.getString("ExternalAPIKey"));
        assertEquals("SttSource", env.getString("Source"));
        assertEquals("9.1", env.getString("APIVersion"));
        // ServiceLocation is the full URL of the login endpoint, not just its path.
        assertEquals(host + "/authentication/startup", env.getString("ServiceLocation"));
    }

    @Test
    public void globalCacheFlagReachesNewRequestsAndDubCalls() throws Exception {
        CFG.setGlobalCacheFlag(Request.CACHE_ONLY);
        CFG.setExternalApiKey("stt-key-cacheonly");

        Response resp = TestHost.fetch(new Request(host + "/example.json?t=settingstrack-cacheonly"));
        // Under CACHE_ONLY an uncached URL fails with code 996 and the text NOT CACHED.
        assertEquals(996, resp.getErrorCode());
        assertEquals("NOT CACHED", resp.getErrorText());
        assertNull(DUBEndpointUtil.login(host, Request.PRIORITY_NORM, 10000, "omar.diaz", "Cedar-77"));
        // The DUB login reports the same code through EndpointUtil.lastErrorCode.
        assertEquals(996, EndpointUtil.lastErrorCode);
        // Neither call reached the server, because no recorded request carries their marker or
        // key.
        assertTrue(TestHost.server().getRequests().stream()
                .noneMatch(r -> r.uri.contains("settingstrack-cacheonly") || r.bodyText().contains("stt-key-cacheonly")));
    }

    @Test
    public void connectionTimeoutMakesASlowFetchFailWith981() throws Exception {
        CFG.setConnectionTimeoutMillis(300);
        // The server holds the reply for 3000 ms, far past the 300 ms timeout.
        Response resp = TestHost.fetch(new Request(host + "/example.json?delay=3000&t=settingstrack-timeout"));
        assertEquals(C.ERROR_TIMEOUT, resp.getErrorCode());
    }

    @Test
    public void eventWindowDaysLimitsTheParsedEvents() throws Exception {
        CFG.setEventWindowDays(5);
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\n" + vevent("near", now + 2 * day) + vevent("far", now + 10 * day)
                + "END:VCALENDAR\r\n";
        Request req = new Request(host + "/echo?t=settingstrack-window");
        req.setPayload(ics.getBytes(StandardCharsets.UTF_8));
        req.addProperty("Content-Type", "text/calendar");
        req.setCacheFlag(Request.CACHE_NEVER);

        Events.Item[] items = Events.cast(TestHost.fetch(req).getPayload()).getChildren();
        // With a 5-day window, the event two days ahead is kept and the one ten days ahead is
        // dropped.
        assertEquals(1, items.length);
        assertEquals("near@stt", items[0].getUid());
    }

    @Test
    public void debugLogGoesToSystemOutOrTheAndroidLog() throws Exception {
        CFG.setIsDebug(true);
        CFG.setDebugLog(FrameworkConfig.LOG_SYSTEM_OUT);
        String url1 = host + "/example.json?t=settingstrack-log1";
        String out = captureOut(() -> TestHost.fetch(new Request(url1)));
        // With LOG_SYSTEM_OUT, the debug line ending in " network] request " and the URL goes to
        // System.out.
        assertTrue(out, out.contains(" network] request " + url1));

        CFG.setDebugLog(FrameworkConfig.LOG_NATIVE);
        // With LOG_NATIVE, lines go to the Android log under a tag equal to the external API key,
        // which is why this test sets a unique key.
        CFG.setExternalApiKey("stt-log-tag");
        String url2 = host + "/example.json?t=settingstrack-log2";
        out = captureOut(() -> TestHost.fetch(new Request(url2)));
        assertFalse(out, out.contains(url2));
        assertTrue(ShadowLog.getLogsForTag("stt-log-tag").stream()
                .anyMatch(l -> l.type == Log.DEBUG && l.msg.endsWith(" network] request " + url2)));
    }

    @Test
    public void debugOffLogsNothingButErrorsAlwaysLog() throws Exception {
        CFG.setIsDebug(false);
        CFG.setExternalApiKey("stt-quiet-tag");
        String url = host + "/example.json?t=settingstrack-quiet";
        CFG.setDebugLog(FrameworkConfig.LOG_SYSTEM_OUT);
        String out = captureOut(() -> TestHost.fetch(new Request(url)));
        CFG.setDebugLog(FrameworkConfig.LOG_NATIVE);
        TestHost.fetch(new Request(url + "-native"));
        Util.d("stt debug line");
        assertFalse(out, out.contains(url));
        // With debug off, neither output gets the request line, and the Util.d call adds nothing
        // under the tag.
        assertTrue(ShadowLog.getLogsForTag("stt-quiet-tag").isEmpty());

        Util.e("stt error line");
        assertEquals(1, ShadowLog.getLogsForTag("stt-quiet-tag").size());
        ShadowLog.LogItem e = ShadowLog.getLogsForTag("stt-quiet-tag").get(0);
        assertEquals(Log.ERROR, e.type);
        // Util.e still logs at ERROR level with the message unchanged, even with debug off.
        assertEquals("stt error line", e.msg);
    }

    // ---- helpers

    private static String persisted() {
        // Returns the batch text that Track keeps in the store.
        return Persistence.getInstance().getString("TRACKER_DATA");
    }

    /** As after an app restart: the next getInstance() builds Track anew from the store. */
    private static void restartTrack() throws Exception {
        Field f = Track.class.getDeclaredField("mThis");
        f.setAccessible(true);
        // Clearing the static singleton field makes the next getInstance() build a new Track.
        f.set(null, null);
    }

    private static String vevent(String uid, long start) {
        // Start and end are written in UTC with a Z suffix, one hour apart, and each UID ends in
        // "@stt".
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "BEGIN:VEVENT\r\nUID:" + uid + "@stt\r\nDTSTART:" + f.format(start) + "\r\nDTEND:"
                + f.format(start + 3600000) + "\r\nSUMMARY:" + uid + "\r\nEND:VEVENT\r\n";
    }

    /**
     * get returns null until the awaited data is present.
     */
    private interface Probe { JSONObject get() throws Exception; }

    private static JSONObject await(Probe p) throws Exception {
        // Polls every 50 ms until a non-null result arrives or 10 seconds pass.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            JSONObject o = p.get();
            if (o != null) return o;
        }
        throw new AssertionError("nothing reached the usage endpoint in 10 s");
    }

    /** The first tracking entry the server accepted whose text holds marker. */
    private static JSONObject awaitTracking(String marker) throws Exception {
        return await(() -> {
            // Returns the first recorded entry that contains the marker, parsed as JSON, or null
            // so that await keeps polling.
            for (String s : TestHost.server().getTrackingData()) if (s.contains(marker)) return new JSONObject(s);
            return null;
        });
    }

    /** Track.doProfileData(), and the entry it makes arrive at the usage endpoint. */
    private static JSONObject sendProfileData() throws Exception {
        // The count before the call means the first entry at or past that index is the one this
        // call sent.
        int before = TestHost.server().getTrackingData().size();
        Track.doProfileData();
        return await(() -> TestHost.server().getTrackingData().size() > before
                ? new JSONObject(TestHost.server().getTrackingData().get(before)) : null);
    }

    private static String captureOut(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The replacement stream autoflushes, so everything written reaches the buffer before it
        // is read.
        System.setOut(new PrintStream(b, true));
        try {
            r.run();
        } finally {
            // The finally block puts the original System.out back even when the runnable throws.
            System.setOut(old);
        }
        return b.toString();
    }
}
