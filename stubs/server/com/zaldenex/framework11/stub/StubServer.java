/*
 * Stand-in for the business-card web service, the usage endpoint and a plain web server, for
 * tests and the example. The real card service (called by util/DUBEndpointUtil) and the usage
 * endpoint (C.TRACK_USAGE_ENDPOINT, posted to by service/Track) cannot be had here.
 *
 * It runs in-process on 127.0.0.1 on a free port and is reached only through the client's settings
 * (the host argument of DUBEndpointUtil, FrameworkConfig.setTrackingEndpointUrl, a Request URI).
 * Every answer is computed from the request and from the data file named at start
 * (stubs/server/cardservice.json); state changes live in memory for this instance only.
 *
 *   GET  /<path>                    a file from filesDir, with Last-Modified; 404 when missing
 *   any  ...?delay=<ms>             waits that long (at most 10000 ms) before answering
 *   POST /echo                      the request body back, with the request's Content-Type
 *   POST /activity/capture/mobile   the usage endpoint: needs a TrackingData entry
 *   POST /authentication/..., /contact/..., /invitation/..., /system/..., /card/...
 *                                   the card service (envelopes as dto/DTODub writes them)
 *   GET  /raw/getcardimage|getcontactimage|getpersonimage/photo/<profile>/<id>/3_0/<accessId>/<hmac>
 *   POST /raw/uploadfilev3/photo/<id>/true/3.0/<accessId>/40/<millis>/<hmac>
 */
package com.zaldenex.framework11.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** One request as it arrived. */
    public static class Recorded {
        public final String method;
        /** Path and query, as sent. */
        public final String uri;
        /** Header names lower-cased; several values of one header are joined with ", ". */
        public final Map<String, String> headers;
        public final byte[] body;

        Recorded(String method, String uri, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final long MAX_DELAY = 10000L;
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private final HttpServer mServer;
    private final Path mFilesDir;
    private final JSONObject mData;
    private final Object mLock = new Object();
    private final List<Recorded> mRequests = new ArrayList<>();
    private final List<String> mTracking = new ArrayList<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger(9001);

    private StubServer(File filesDir, JSONObject data) throws IOException {
        mFilesDir = filesDir.getCanonicalFile().toPath();
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        mServer.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static StubServer start(File filesDir, File dataFile) throws IOException {
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        StubServer s = new StubServer(filesDir, data);
        s.mServer.start();
        return s;
    }

    /** "http://127.0.0.1:port". */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Every request so far, oldest first. */
    public List<Recorded> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The decoded DTOJson text of every TrackingData entry the usage endpoint accepted. */
    public List<String> getTrackingData() {
        synchronized (mTracking) {
            return new ArrayList<>(mTracking);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            record(ex, method, body);
            delay(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/raw/")) {
                photo(ex, method, body);
            } else if ("POST".equals(method) && "/echo".equals(path)) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                send(ex, 200, type == null ? "application/octet-stream" : type, body);
            } else if ("POST".equals(method) && "/activity/capture/mobile".equals(path)) {
                sendJson(ex, 200, track(body));
            } else if ("POST".equals(method)) {
                JSONObject reply = cardService(path, body);
                if (reply == null) {
                    sendJson(ex, 404, error("No service at " + path + "."));
                } else {
                    sendJson(ex, 200, reply);
                }
            } else {
                file(ex, path);
            }
        } catch (Exception e) {
            try {
                sendText(ex, 500, "Stub server failure: " + e);
            } catch (IOException ignored) {
                // the client has gone away, for example after its time-out
            }
        } finally {
            ex.close();
        }
    }

    private void record(HttpExchange ex, String method, byte[] body) {
        Map<String, String> headers = new LinkedHashMap<>();
        Headers h = ex.getRequestHeaders();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            headers.put(e.getKey().toLowerCase(Locale.ROOT), String.join(", ", e.getValue()));
        }
        String uri = ex.getRequestURI().getRawPath();
        if (ex.getRequestURI().getRawQuery() != null) {
            uri += "?" + ex.getRequestURI().getRawQuery();
        }
        synchronized (mRequests) {
            mRequests.add(new Recorded(method, uri, headers, body));
        }
    }

    private static void delay(String query) throws InterruptedException {
        String v = queryParam(query, "delay");
        if (v != null) {
            try {
                long ms = Math.min(MAX_DELAY, Long.parseLong(v.trim()));
                if (ms > 0) {
                    Thread.sleep(ms);
                }
            } catch (NumberFormatException ignored) {
                // not a number: no delay
            }
        }
    }

    // ---------------------------------------------------------------- plain web server

    private void file(HttpExchange ex, String path) throws IOException {
        Path f = mFilesDir.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!f.startsWith(mFilesDir) || !Files.isRegularFile(f)) {
            sendText(ex, 404, "Not found: " + path);
            return;
        }
        ex.getResponseHeaders().set("Last-Modified",
                HTTP_DATE.format(Instant.ofEpochMilli(Files.getLastModifiedTime(f).toMillis())));
        send(ex, 200, contentType(f.getFileName().toString()), Files.readAllBytes(f));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "json": return "application/json";
            case "xml": case "rss": case "atom": return "application/xml";
            case "plist": return "application/x-plist";
            case "ics": return "text/calendar";
            case "vcf": return "text/vcard";
            case "html": case "htm": return "text/html";
            case "txt": return "text/plain";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------- usage endpoint

    private JSONObject track(byte[] body) throws JSONException {
        JSONObject env = parseObject(body);
        if (env == null) {
            return error("The tracking envelope could not be read.");
        }
        JSONObject td = firstEntry(env, "TrackingData");
        if (td == null) {
            return error("The envelope has no TrackingData entry.");
        }
        Object views = td.opt("PageViews");
        Object profile = td.opt("Profile");
        if (views == null && profile == null) {
            return error("The TrackingData entry has neither PageViews nor Profile.");
        }
        if ((views != null && !(views instanceof JSONArray)) || (profile != null && !(profile instanceof JSONObject))) {
            return error("PageViews must be a list and Profile an object.");
        }
        synchronized (mTracking) {
            mTracking.add(td.toString());
        }
        return new JSONObject().put("IsSuccess", true);
    }

    // ---------------------------------------------------------------- card service

    /** The reply, or null when nothing lives at path. */
    private JSONObject cardService(String path, byte[] body) throws JSONException {
        JSONObject env = parseObject(body);
        if (env == null) {
            return error("The request could not be read.");
        }
        synchronized (mLock) {
            switch (path) {
                case "/authentication/startup":
                    return login(env);
                case "/authentication/sendresetpassword":
                    return resetPassword(env);
                case "/contact/get":
                case "/contact/search":
                case "/contact/socialIQ/autopop":
                case "/contact/get/latest":
                case "/contact/badges/get":
                case "/invitation/invite/contact":
                case "/invitation/getreceived":
                case "/invitation/remove/addcontact":
                case "/system/notification/messages/get":
                case "/system/notification/messages/set/viewed":
                case "/card/multi/fields/payload":
                case "/system/job/status":
                    break;
                default:
                    return null;
            }
            JSONObject account = checkToken(env, path);
            if (account == null) {
                return error("The security token is not valid.");
            }
            switch (path) {
                case "/contact/get": return getContact(account, env);
                case "/contact/search": return listContacts(account, env, true);
                case "/contact/get/latest": return listContacts(account, env, false);
                case "/contact/socialIQ/autopop": return autopop(account, env);
                case "/contact/badges/get": return badges(account);
                case "/invitation/invite/contact": return invite(account, env);
                case "/invitation/getreceived": return receivedInvitations(account);
                case "/invitation/remove/addcontact": return acceptInvitation(account, env);
                case "/system/notification/messages/get": return notifications(account);
                case "/system/notification/messages/set/viewed": return setViewed(account, env);
                case "/card/multi/fields/payload": return cardPayload(account);
                default: return jobStatus(account, env);
            }
        }
    }

    private JSONObject login(JSONObject env) throws JSONException {
        JSONObject p = firstEntry(env, "PrincipleData");
        String name = p == null ? null : p.optString("Name", null);
        String password = p == null ? null : p.optString("value", null);
        if (name != null && password != null) {
            for (JSONObject a : accounts()) {
                boolean nameMatches = name.equalsIgnoreCase(a.optString("Name"))
                        || name.equalsIgnoreCase(a.optString("Email"));
                if (nameMatches && password.equals(a.optString("Password"))) {
                    return success(entry("SecurityTokenData", new JSONObject()
                            .put("ServiceAccessId", a.getString("AccessId"))
                            .put("SharedHashKey", a.getString("SharedHashKey"))
                            .put("AccountId", a.getString("AccountId"))
                            .put("FirstName", a.optString("FirstName"))
                            .put("LastName", a.optString("LastName"))));
                }
            }
        }
        return error("The name or password is not correct.");
    }

    private JSONObject resetPassword(JSONObject env) throws JSONException {
        JSONObject p = firstEntry(env, "PersonData");
        String email = p == null ? null : p.optString("DataToNotifyPerson", null);
        JSONObject a = email == null ? null : accountByEmail(email);
        if (a == null) {
            return error("No account uses that e-mail address.");
        }
        return success();
    }

    /** The account whose key signed this token for this path, or null. */
    private JSONObject checkToken(JSONObject env, String path) {
        JSONObject st = env.optJSONObject("SecurityToken");
        if (st == null) {
            return null;
        }
        JSONObject a = find(accounts(), "AccessId", st.optString("AccessId"));
        String uri = st.optString("Uri", "");
        String hashed = st.optString("HashedAccessData", "");
        if (a == null || !hmac(uri, a.optString("SharedHashKey")).equalsIgnoreCase(hashed)) {
            return null;
        }
        String uriPath = uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri;
        return uriPath.endsWith(path) ? a : null;
    }

    private JSONObject getContact(JSONObject account, JSONObject env) throws JSONException {
        JSONObject id = firstEntry(env, "IdentifierData");
        String contactId = id == null ? null : id.optString("Id", null);
        if (contactId == null || contactId.isEmpty()) {
            return error("A contact id is required.");
        }
        JSONObject c = contactById(account, contactId);
        if (c == null) {
            return error("Contact " + contactId + " was not found.");
        }
        return success(entry("ContactData", contactView(account, c)));
    }

    /**
     * /contact/search (a page of contacts by name) and /contact/get/latest (their TotalCount only):
     * every criteria filter must hold, Keyword must occur in a name, company, title or e-mail, Page
     * counts from 1.
     */
    private JSONObject listContacts(JSONObject account, JSONObject env, boolean search) throws JSONException {
        JSONObject lfd = firstEntry(env, "ListFilterData");
        if (lfd == null) {
            lfd = new JSONObject();
        }
        JSONArray filters = lfd.optJSONArray("CriteriaFilters");
        String keyword = lfd.optString("Keyword", "");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : list(account.optJSONArray("Contacts"))) {
            if (matchesFilters(c, filters) && matchesKeyword(c, keyword)) {
                found.add(c);
            }
        }
        if (!search) {
            return success(entry("ListFilterData", new JSONObject().put("TotalCount", found.size())));
        }
        found.sort(Comparator.comparing(StubServer::sortName));
        int pageSize = Math.max(1, intValue(lfd.opt("PageSize"), 50));
        int page = Math.max(1, intValue(lfd.opt("Page"), 1));
        List<JSONObject> entries = new ArrayList<>();
        for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
            entries.add(entry("ContactData", contactView(account, found.get(i))));
        }
        return success(entries.toArray(new JSONObject[0]));
    }

    /**
     * Contacts where SearchTerm occurs (as in Keyword); FirstName and LastName, when sent, must
     * start the contact's names; contacts in one of InitialGroups come first.
     */
    private JSONObject autopop(JSONObject account, JSONObject env) throws JSONException {
        JSONObject req = firstEntry(env, "AutopopRequestData");
        if (req == null || req.optString("SearchTerm", "").isEmpty()) {
            return error("A search term is required.");
        }
        String term = req.optString("SearchTerm");
        String first = req.optString("FirstName", "").toLowerCase(Locale.ROOT);
        String last = req.optString("LastName", "").toLowerCase(Locale.ROOT);
        List<String> groups = new ArrayList<>();
        for (Object g : list(req.optJSONArray("InitialGroups"), Object.class)) {
            groups.add(String.valueOf(g).toLowerCase(Locale.ROOT));
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : list(account.optJSONArray("Contacts"))) {
            if (matchesKeyword(c, term)
                    && c.optString("firstName").toLowerCase(Locale.ROOT).startsWith(first)
                    && c.optString("lastName").toLowerCase(Locale.ROOT).startsWith(last)) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparing((JSONObject c) -> inGroups(c, groups) ? 0 : 1)
                .thenComparing(StubServer::sortName));
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject c : found) {
            entries.add(entry("ContactData", contactView(account, c)));
        }
        return success(entries.toArray(new JSONObject[0]));
    }

    /** Contacts not yet in the address book, pending invitations, unviewed notifications. */
    private JSONObject badges(JSONObject account) throws JSONException {
        int contacts = 0;
        for (JSONObject c : list(account.optJSONArray("Contacts"))) {
            if (!c.optBoolean("isAddedToNAB")) {
                contacts++;
            }
        }
        int notifications = 0;
        for (JSONObject n : notificationsOf(account)) {
            if (!n.optBoolean("Viewed")) {
                notifications++;
            }
        }
        return success(
                entry("BadgeData", new JSONObject().put("Name", "Contacts").put("Count", contacts)),
                entry("BadgeData", new JSONObject().put("Name", "Invitations").put("Count", invitationsFor(account).size())),
                entry("BadgeData", new JSONObject().put("Name", "Notifications").put("Count", notifications)));
    }

    /** Stores an invitation, and a notification when the recipient has an account here. */
    private JSONObject invite(JSONObject account, JSONObject env) throws JSONException {
        JSONObject inv = firstEntry(env, "InvitationData");
        if (inv == null) {
            return error("The invitation is missing.");
        }
        String recipient = inv.optString("DataToNotifyRecipient", "").trim();
        String cardId = inv.optString("RequestorCardId", "");
        if (recipient.isEmpty()) {
            return error("A recipient is required.");
        }
        if (find(list(account.optJSONArray("Cards")), "CardId", cardId) == null) {
            return error("Card " + cardId + " is not one of yours.");
        }
        if (recipient.equalsIgnoreCase(account.optString("Email"))) {
            return error("You cannot send a card to yourself.");
        }
        JSONObject contact = firstEntry(env, "ContactData");
        JSONObject name = contact == null ? null : contact.optJSONObject("name");
        String recipientName = name == null ? recipient
                : (name.optString("givenName", "") + " " + name.optString("familyName", "")).trim();
        int n = mNextId.getAndIncrement();
        JSONObject stored = new JSONObject()
                .put("InvitationId", "I" + n)
                .put("RecipientId", "R" + n)
                .put("RequestorAccountId", account.getString("AccountId"))
                .put("RequestorCardId", cardId)
                .put("DataToNotifyRecipient", recipient)
                .put("RecipientNotificationTypeName", inv.optString("RecipientNotificationTypeName", "Email"))
                .put("RecipientName", recipientName.isEmpty() ? recipient : recipientName)
                .put("InvitationMessage", inv.optString("InvitationMessage", ""))
                .put("RequestorCardNotes", inv.optString("RequestorCardNotes", ""))
                .put("CreatedDate", now());
        mData.getJSONArray("Invitations").put(stored);
        JSONObject to = accountByEmail(recipient);
        if (to != null) {
            addNotification(to, "Invitation", "New card", fullName(account) + " sent you a card.",
                    "ViewInvitation", "RecipientId", "R" + n);
        }
        return success();
    }

    private JSONObject receivedInvitations(JSONObject account) throws JSONException {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject inv : invitationsFor(account)) {
            entries.add(entry("InvitationData", invitationView(inv)));
        }
        return success(entries.toArray(new JSONObject[0]));
    }

    /**
     * Takes the RecipientId of an invitation to this account: removes the invitation, adds the
     * sender's card as a contact and tells the sender.
     */
    private JSONObject acceptInvitation(JSONObject account, JSONObject env) throws JSONException {
        JSONObject id = firstEntry(env, "IdentifierData");
        String key = id == null ? "" : id.optString("Id", "");
        JSONObject inv = null;
        for (JSONObject i : invitationsFor(account)) {
            if (key.equals(i.optString("RecipientId"))) {
                inv = i;
            }
        }
        if (inv == null) {
            return error("Invitation " + key + " was not found.");
        }
        JSONArray all = mData.getJSONArray("Invitations");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i) == inv) {
                all.remove(i);
                break;
            }
        }
        JSONObject from = find(accounts(), "AccountId", inv.optString("RequestorAccountId"));
        String cardId = inv.optString("RequestorCardId");
        JSONObject contact = cardAsContact(from, cardId);
        contactsOf(account).put(contact);
        if (from != null) {
            addNotification(from, "InvitationAccepted", "Card accepted", fullName(account) + " accepted your card.",
                    "ViewContact", "AccountId", account.getString("AccountId"));
        }
        return success();
    }

    private JSONObject notifications(JSONObject account) throws JSONException {
        List<JSONObject> mine = notificationsOf(account);
        mine.sort(Comparator.comparingLong((JSONObject n) -> n.optLong("CreatedDate")).reversed());
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject n : mine) {
            JSONArray args = new JSONArray();
            for (JSONObject a : list(n.optJSONArray("Args"))) {
                args.put(new JSONObject().put("Name", a.optString("Name")).put("Value", a.optString("Value")));
            }
            JSONObject message = new JSONObject()
                    .put("Id", n.getString("Id"))
                    .put("MessageType", n.optString("MessageType"))
                    .put("Title", n.optString("Title"))
                    .put("Body", n.optString("Body"))
                    .put("CreatedDate", date(n.optLong("CreatedDate")));
            JSONObject recipient = new JSONObject()
                    .put("NotificationId", n.getString("Id"))
                    .put("AccountId", account.getString("AccountId"))
                    .put("IsViewed", n.optBoolean("Viewed"))
                    .put("ActionInfo", new JSONObject().put("Action", n.optString("Action")).put("Args", args));
            if (n.has("ViewedDate")) {
                recipient.put("ViewedDate", date(n.getLong("ViewedDate")));
            }
            entries.add(entry("NotificationMessageData",
                    new JSONObject().put("Message", message).put("Recipient", recipient)));
        }
        return success(entries.toArray(new JSONObject[0]));
    }

    private JSONObject setViewed(JSONObject account, JSONObject env) throws JSONException {
        JSONObject id = firstEntry(env, "IdentifierData");
        JSONObject n = find(notificationsOf(account), "Id", id == null ? "" : id.optString("Id", ""));
        if (n == null) {
            return error("Notification " + (id == null ? "" : id.optString("Id", "")) + " was not found.");
        }
        n.put("Viewed", true);
        n.put("ViewedDate", now());
        return success();
    }

    private JSONObject cardPayload(JSONObject account) throws JSONException {
        JSONArray settings = new JSONArray();
        for (JSONObject card : list(account.optJSONArray("Cards"))) {
            settings.put(new JSONObject(card.toString()));
        }
        JSONArray photos = new JSONArray();
        for (JSONObject pp : list(account.optJSONArray("PersonPhotos"))) {
            JSONArray ids = pp.optJSONArray("CardIdList");
            String firstCard = ids == null ? "" : ids.optString(0, "");
            JSONArray map = new JSONArray();
            for (JSONObject m : list(pp.optJSONArray("PhotoMap"))) {
                String profile = m.optString("ProfileName", "web");
                map.put(new JSONObject().put("ProfileName", profile)
                        .put("Url", getUrl() + photoPath("getcardimage", profile, firstCard, account)));
            }
            photos.put(new JSONObject().put("CardIdList", ids == null ? new JSONArray() : ids).put("PhotoMap", map));
        }
        JSONObject payload = new JSONObject()
                .put("AccountId", account.getString("AccountId"))
                .put("CardSettingsList", settings)
                .put("PersonPhotos", photos)
                .put("WrapperGroups", account.optJSONArray("WrapperGroups") == null
                        ? new JSONArray() : account.getJSONArray("WrapperGroups"));
        return success(entry("MasterCardPayloadData", payload));
    }

    private JSONObject jobStatus(JSONObject account, JSONObject env) throws JSONException {
        JSONObject id = firstEntry(env, "IdentifierData");
        String jobId = id == null ? "" : id.optString("Id", "");
        JSONObject job = find(list(account.optJSONArray("Jobs")), "JobId", jobId);
        if (job == null) {
            return error("Job " + jobId + " was not found.");
        }
        String status = job.optString("Status");
        JSONObject view = new JSONObject()
                .put("JobId", jobId)
                .put("JobType", job.optString("JobType"))
                .put("Status", status)
                .put("PercentComplete", job.optInt("PercentComplete"))
                .put("IsComplete", "Completed".equals(status) || "Failed".equals(status))
                .put("JobInfo", new JSONObject().put("Items", job.optJSONObject("Items") == null
                        ? new JSONObject() : job.getJSONObject("Items")));
        if (job.has("Message")) {
            view.put("Message", job.getString("Message"));
        }
        return success(entry("JobStatusData", view));
    }

    // ---------------------------------------------------------------- photos

    private void photo(HttpExchange ex, String method, byte[] body) throws IOException, JSONException {
        String raw = ex.getRequestURI().getRawPath();
        String[] seg = raw.substring(1).split("/");
        boolean upload = seg.length > 1 && "uploadfilev3".equals(seg[1]);
        JSONObject account = null;
        synchronized (mLock) {
            if (seg.length >= 8) {
                JSONObject a = find(accounts(), "AccessId", seg[6]);
                String signed = raw.substring(0, raw.lastIndexOf('/'));
                if (a != null && hmac(seg[6] + signed, a.optString("SharedHashKey")).equalsIgnoreCase(seg[seg.length - 1])) {
                    account = a;
                }
            }
        }
        if (upload) {
            if (!"POST".equals(method)) {
                sendText(ex, 405, "Uploads are POSTed.");
            } else if (account == null || seg.length != 10) {
                sendJson(ex, 200, error("The upload signature is not valid."));
            } else {
                sendJson(ex, 200, storeUpload(account, seg[3], ex.getRequestHeaders().getFirst("Content-Type"), body));
            }
            return;
        }
        if (!"GET".equals(method)) {
            sendText(ex, 405, "Photos are fetched with GET.");
            return;
        }
        if (account == null || seg.length != 8 || !"photo".equals(seg[2])) {
            sendText(ex, 403, "The photo signature is not valid.");
            return;
        }
        byte[] bytes;
        synchronized (mLock) {
            bytes = photoBytes(account, seg[1], seg[4]);
        }
        if (bytes == null) {
            sendText(ex, 404, "No photo for " + seg[4] + ".");
        } else {
            send(ex, 200, contentTypeOf(bytes), bytes);
        }
    }

    private byte[] photoBytes(JSONObject account, String kind, String id) {
        if (mUploads.containsKey(id)) {
            return mUploads.get(id);
        }
        switch (kind) {
            case "getcardimage":
                for (JSONObject a : accounts()) {
                    for (JSONObject pp : list(a.optJSONArray("PersonPhotos"))) {
                        if (contains(pp.optJSONArray("CardIdList"), id) && pp.has("Photo")) {
                            return decode(pp.optString("Photo"));
                        }
                    }
                }
                return null;
            case "getcontactimage":
                JSONObject c = contactById(account, id);
                return c == null || !c.has("Photo") ? null : decode(c.optString("Photo"));
            case "getpersonimage":
                JSONObject p = find(accounts(), "AccountId", id);
                return p == null || !p.has("Photo") ? null : decode(p.optString("Photo"));
            default:
                return null;
        }
    }

    /** The id must be one of the account's cards or the account id itself. */
    private JSONObject storeUpload(JSONObject account, String id, String contentType, byte[] body) throws JSONException {
        byte[] photo = multipartContent(contentType, body);
        synchronized (mLock) {
            boolean mine = id.equals(account.optString("AccountId"))
                    || find(list(account.optJSONArray("Cards")), "CardId", id) != null;
            if (!mine) {
                return error("There is nothing of yours with id " + id + ".");
            }
            if (photo.length == 0) {
                return error("The upload holds no photo.");
            }
            mUploads.put(id, photo);
        }
        return success();
    }

    /**
     * The first part of a multipart/form-data body, cut at the boundary that the Content-Type
     * names; empty when the body is not such a body or is not closed by that boundary and "--".
     */
    private static byte[] multipartContent(String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String type = contentType == null ? "" : contentType;
        int at = type.indexOf("boundary=");
        String delimiter = "--" + (at < 0 ? "" : type.substring(at + "boundary=".length()));
        int start = text.indexOf("\r\n\r\n");
        int end = text.indexOf("\r\n" + delimiter);
        if (!type.startsWith("multipart/form-data") || at < 0 || !text.startsWith(delimiter + "\r\n")
                || !text.contains("\r\n" + delimiter + "--") || start < 0 || end < start + 4) {
            return new byte[0];
        }
        byte[] out = new byte[end - start - 4];
        System.arraycopy(body, start + 4, out, 0, out.length);
        return out;
    }

    private static String contentTypeOf(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /** The signed path the client builds in DTODub.getPhotoPath, for this account. */
    private static String photoPath(String kind, String profile, String id, JSONObject account) {
        String accessId = account.optString("AccessId");
        String path = "/raw/" + kind + "/photo/" + profile + "/" + id + "/3_0/" + accessId;
        return path + "/" + hmac(accessId + path, account.optString("SharedHashKey"));
    }

    // ---------------------------------------------------------------- data helpers

    private List<JSONObject> accounts() {
        return list(mData.optJSONArray("Accounts"));
    }

    private JSONObject accountByEmail(String email) {
        for (JSONObject a : accounts()) {
            if (email.equalsIgnoreCase(a.optString("Email"))) {
                return a;
            }
        }
        return null;
    }

    private static JSONArray contactsOf(JSONObject account) throws JSONException {
        if (account.optJSONArray("Contacts") == null) {
            account.put("Contacts", new JSONArray());
        }
        return account.getJSONArray("Contacts");
    }

    private static JSONObject contactById(JSONObject account, String id) {
        for (JSONObject c : list(account.optJSONArray("Contacts"))) {
            if (id.equals(c.optString("id"))) {
                return c;
            }
        }
        return null;
    }

    /** A copy for a reply: no photo bytes, but a signed imageURL when there is a photo. */
    private JSONObject contactView(JSONObject account, JSONObject c) throws JSONException {
        JSONObject v = new JSONObject(c.toString());
        v.remove("Photo");
        String id = c.optString("id");
        if (c.has("Photo") || mUploads.containsKey(id)) {
            v.put("imageURL", getUrl() + photoPath("getcontactimage", "web", id, account));
        }
        return v;
    }

    private List<JSONObject> invitationsFor(JSONObject account) {
        List<JSONObject> rc = new ArrayList<>();
        for (JSONObject i : list(mData.optJSONArray("Invitations"))) {
            if (account.optString("Email").equalsIgnoreCase(i.optString("DataToNotifyRecipient"))) {
                rc.add(i);
            }
        }
        return rc;
    }

    private JSONObject invitationView(JSONObject inv) throws JSONException {
        JSONObject v = new JSONObject(inv.toString());
        v.put("CreatedDate", date(inv.optLong("CreatedDate")));
        v.put("Status", "Pending");
        JSONObject from = find(accounts(), "AccountId", inv.optString("RequestorAccountId"));
        if (from != null) {
            v.put("RequestorName", fullName(from));
            v.put("RequestorEmail", from.optString("Email"));
        }
        return v;
    }

    private List<JSONObject> notificationsOf(JSONObject account) {
        List<JSONObject> rc = new ArrayList<>();
        for (JSONObject n : list(mData.optJSONArray("Notifications"))) {
            if (account.optString("AccountId").equals(n.optString("AccountId"))) {
                rc.add(n);
            }
        }
        return rc;
    }

    private void addNotification(JSONObject to, String type, String title, String body,
            String action, String argName, String argValue) throws JSONException {
        if (mData.optJSONArray("Notifications") == null) {
            mData.put("Notifications", new JSONArray());
        }
        mData.getJSONArray("Notifications").put(new JSONObject()
                .put("Id", "N" + mNextId.getAndIncrement())
                .put("AccountId", to.getString("AccountId"))
                .put("MessageType", type)
                .put("Title", title)
                .put("Body", body)
                .put("CreatedDate", now())
                .put("Viewed", false)
                .put("Action", action)
                .put("Args", new JSONArray().put(new JSONObject().put("Name", argName).put("Value", argValue))));
    }

    /** A new contact made from another account's card, as the card's groups describe it. */
    private JSONObject cardAsContact(JSONObject owner, String cardId) throws JSONException {
        String id = "K" + mNextId.getAndIncrement();
        JSONObject c = new JSONObject().put("id", id).put("contactId", id).put("cardId", cardId);
        JSONArray emails = new JSONArray();
        JSONArray phones = new JSONArray();
        for (JSONObject g : owner == null ? List.<JSONObject>of() : list(owner.optJSONArray("WrapperGroups"))) {
            if (!contains(g.optJSONArray("CardIdMarkerList"), cardId)) {
                continue;
            }
            JSONObject f = g.optJSONObject("FieldIdList") == null ? new JSONObject() : g.getJSONObject("FieldIdList");
            switch (g.optString("GroupType")) {
                case "PersonName":
                    c.put("firstName", f.optString("FirstName")).put("lastName", f.optString("LastName"))
                            .put("displayName", (f.optString("FirstName") + " " + f.optString("LastName")).trim())
                            .put("name", new JSONObject().put("prefix", f.optString("NamePrefix", null))
                                    .put("givenName", f.optString("FirstName")).put("familyName", f.optString("LastName")));
                    break;
                case "Email":
                    emails.put(new JSONObject().put("type", f.optString("EmailType")).put("value", f.optString("Email")));
                    break;
                case "Phone":
                    phones.put(new JSONObject().put("type", f.optString("PhoneNumberType")).put("value", f.optString("PhoneNumber")));
                    break;
                case "TitleCompany":
                    c.put("employerName", f.optString("Organization")).put("companyName", f.optString("Organization"))
                            .put("jobTitle", f.optString("JobTitle"))
                            .put("organizations", new JSONArray().put(new JSONObject()
                                    .put("name", f.optString("Organization")).put("title", f.optString("JobTitle"))));
                    break;
                default:
                    break;
            }
        }
        long now = now();
        return c.put("emails", emails).put("phoneNumbers", phones).put("groups", new JSONArray())
                .put("isAddedToNAB", false).put("createdDate", date(now)).put("updatedDate", date(now));
    }

    private static String fullName(JSONObject account) {
        return (account.optString("FirstName") + " " + account.optString("LastName")).trim();
    }

    /** Each ContactData filter must hold; dates must be later than the criteria (millis). */
    private static boolean matchesFilters(JSONObject c, JSONArray filters) {
        for (JSONObject f : list(filters)) {
            if (!"ContactData".equalsIgnoreCase(f.optString("DTOType", "ContactData"))) {
                continue;
            }
            String criteria = f.optString("Criteria", "");
            Object value = null;
            for (Iterator<String> it = c.keys(); it.hasNext();) {
                String k = it.next();
                if (k.equalsIgnoreCase(f.optString("DTOPropertyName"))) {
                    value = c.opt(k);
                }
            }
            boolean ok;
            if (value == null) {
                ok = "false".equalsIgnoreCase(criteria);
            } else if (String.valueOf(value).startsWith("/Date(")) {
                ok = dateMillis(String.valueOf(value)) > longValue(criteria);
            } else {
                ok = String.valueOf(value).equalsIgnoreCase(criteria);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesKeyword(JSONObject c, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"firstName", "lastName", "displayName", "employerName", "companyName", "jobTitle"}) {
            text.append(c.optString(key)).append('\n');
        }
        for (JSONObject e : list(c.optJSONArray("emails"))) {
            text.append(e.optString("value")).append('\n');
        }
        return text.toString().toLowerCase(Locale.ROOT).contains(k);
    }

    private static boolean inGroups(JSONObject c, List<String> groups) {
        for (Object g : list(c.optJSONArray("groups"), Object.class)) {
            if (groups.contains(String.valueOf(g).toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static String sortName(JSONObject c) {
        return (c.optString("lastName") + " " + c.optString("firstName")).toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- envelope and reply

    /** The DTOJson of the first entry of this type, parsed, or null. */
    private static JSONObject firstEntry(JSONObject env, String type) {
        for (JSONObject e : list(env.optJSONArray("DTOCollection"))) {
            if (type.equals(e.optString("DTOType"))) {
                try {
                    return new JSONObject(e.optString("DTOJson"));
                } catch (JSONException bad) {
                    return null;
                }
            }
        }
        return null;
    }

    private static JSONObject entry(String type, JSONObject json) throws JSONException {
        return new JSONObject().put("DTOType", type).put("DTOJson", json.toString());
    }

    private static JSONObject success(JSONObject... entries) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject e : entries) {
            arr.put(e);
        }
        return new JSONObject().put("IsSuccess", true).put("DTOCollection", arr).put("ErrorCollection", new JSONArray());
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("IsSuccess", false).put("DTOCollection", new JSONArray())
                    .put("ErrorCollection", new JSONArray().put(new JSONObject().put("FriendlyErrorMessage", message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- small utilities

    /** HMAC-SHA1 of data under key, lower-case hex, as the client computes it. */
    static String hmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes())) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> list(JSONArray arr) {
        return list(arr, JSONObject.class);
    }

    private static <T> List<T> list(JSONArray arr, Class<T> type) {
        List<T> rc = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            Object o = arr.opt(i);
            if (type.isInstance(o)) {
                rc.add(type.cast(o));
            }
        }
        return rc;
    }

    private static JSONObject find(List<JSONObject> items, String key, String value) {
        for (JSONObject o : items) {
            if (value != null && value.equals(o.optString(key, null))) {
                return o;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray arr, String value) {
        for (Object o : list(arr, Object.class)) {
            if (String.valueOf(o).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String date(long millis) {
        return "/Date(" + millis + ")/";
    }

    /** Millis of "/Date(ms)/" or "/Date(ms+hhmm)/" (the offset is ignored); 0 when unreadable. */
    private static long dateMillis(String s) {
        int start = s.indexOf("/Date(");
        if (start < 0) {
            return 0L;
        }
        String v = s.substring(start + 6);
        int end = 1;
        while (end < v.length() && Character.isDigit(v.charAt(end))) {
            end++;
        }
        return longValue(v.substring(0, end));
    }

    private static long longValue(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static int intValue(Object o, int fallback) {
        try {
            return o == null ? fallback : Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static byte[] decode(String base64) {
        return Base64.getDecoder().decode(base64);
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(URLDecoder.decode(k, StandardCharsets.UTF_8))) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JSONObject parseObject(byte[] body) {
        try {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject reply) throws IOException {
        send(ex, status, JSON_TYPE, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
