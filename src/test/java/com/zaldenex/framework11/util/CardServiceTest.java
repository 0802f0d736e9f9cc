/*
 * Drives DUBEndpointUtil against the in-process server that TestHost provides, checking the typed
 * model/dub views built from its replies and the error state that EndpointUtil keeps in its static
 * lastErrorCode and lastErrorText fields. setUp saves two cache settings, sets the global cache
 * flag to CACHE_NEVER through FrameworkConfig and then reads the server URL; tearDown writes the
 * saved values back. Some tests change server data (sending a card, marking a notification viewed,
 * uploading a photo). So some checks pick out known ids or messages, or compare against a count
 * read first, rather than assume the data is exactly as seeded.
 */
package com.zaldenex.framework11.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.TestHost;
import com.zaldenex.framework11.dto.DTODub;
import com.zaldenex.framework11.model.CommonItems;
import com.zaldenex.framework11.model.FrameworkConfig;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.dub.ContactData;
import com.zaldenex.framework11.model.dub.IdentifierData;
import com.zaldenex.framework11.model.dub.JobStatusData;
import com.zaldenex.framework11.model.dub.MasterCardPayloadData;
import com.zaldenex.framework11.model.dub.NotificationMessage;
import com.zaldenex.framework11.model.dub.NotificationMessageData;
import com.zaldenex.framework11.model.dub.NotificationRecipient;
import com.zaldenex.framework11.model.dub.SecurityTokenData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** DUBEndpointUtil against the stand-in card service, read through model/dub. */
@RunWith(RobolectricTestRunner.class)
public class CardServiceTest {
    /**
     * Every call in these tests passes this same priority.
     */
    private static final int P = Request.PRIORITY_NORM;
    /**
     * Timeout passed to each call; only the delayed login uses a shorter one (200) so that the
     * server's 1500 delay exceeds it.
     */
    private static final long T = 10000;
    /**
     * An access id works only with its own key; pairing ANN with OMAR_KEY, as the error tests do,
     * makes the token invalid.
     */
    private static final String ANN = "AID-ann-7f3c", ANN_KEY = "k3y-ann-5d8e1b";
    private static final String OMAR = "AID-omar-2b9a", OMAR_KEY = "k3y-omar-c41f07";

    private String host;
    /**
     * Values held across a test so tearDown can restore them whatever the test or setUp changed.
     */
    private int savedGlobal, savedDefault;

    @Before
    public void setUp() throws Exception {
        // Both are read before FrameworkConfig sets the global flag, so the saved values are the
        // ones that were in force before the test.
        savedGlobal = DUBEndpointUtil.GLOBAL_CACHE_FLAG;
        savedDefault = C.DEFAULT_CACHE_FLAG;
        // Set before any request is made, so every call in the test runs with this flag.
        FrameworkConfig.getInstance().setGlobalCacheFlag(Request.CACHE_NEVER);
        TestHost.backend();
        host = TestHost.server().getUrl();
    }

    @After
    public void tearDown() {
        // Restored in the order they were saved; without this the CACHE_NEVER setting would
        // outlive the test.
        DUBEndpointUtil.GLOBAL_CACHE_FLAG = savedGlobal;
        C.DEFAULT_CACHE_FLAG = savedDefault;
    }

    @Test
    public void signsInAndRequestsPasswordReset() {
        // The token fields sit in the first child of the returned SecurityTokenData.
        SecurityTokenData token = DUBEndpointUtil.login(host, P, T, "ann.lee", "Harbor-42");
        SecurityTokenData.Item t = token.getChildren()[0];
        assertEquals(ANN, t.getString("ServiceAccessId"));
        assertEquals(ANN_KEY, t.getString("SharedHashKey"));
        assertEquals("P1001", t.getString("AccountId"));
        assertEquals("Ann Lee", t.getString("FirstName") + " " + t.getString("LastName"));
        // A known e-mail gives true; the unknown-address case is checked in the error test.
        assertTrue(DUBEndpointUtil.resetPassword(host, P, T, "ann.lee@example.com"));
    }

    @Test
    public void readsContactsAndCounts() {
        // getContact's result is cast to ContactData and its first child read.
        ContactData.Item bob = ContactData.cast(DUBEndpointUtil.getContact(host, ANN, ANN_KEY, "K3001", P, T)).getChildren()[0];
        assertEquals("Bob Marsh", bob.getDisplayName());
        assertEquals("Harbor Tools", bob.getEmployerName());
        assertEquals(1700000000000L, bob.getUpdatedDate());
        // The expected URL is host plus the signed path DTODub builds for the same id and
        // credentials, so this holds only while the reply's image URL matches what the client
        // computes.
        assertEquals(host + DTODub.getContactPhotoPath("K3001", ANN, ANN_KEY), bob.getImageUrl());

        assertEquals(5, DUBEndpointUtil.getContactCount(host, ANN, ANN_KEY, P, T));
        // The last argument narrows the count: 0 gives 2, the larger value gives 1.
        assertEquals(2, DUBEndpointUtil.getContactDownloadCount(host, ANN, ANN_KEY, P, T, 0));
        assertEquals(1, DUBEndpointUtil.getContactDownloadCount(host, ANN, ANN_KEY, P, T, 1705000000000L));
        assertEquals(3, DUBEndpointUtil.getBadgeCount(host, ANN, ANN_KEY, P, T));
        // Plain search and autopop give different lists for the same term: search finds only Erin
        // Walsh here.
        assertEquals("[Erin Walsh]", names(DUBEndpointUtil.searchContacts(host, ANN, ANN_KEY, P, T, "harbor")));
        // Naming the group puts its members first, so Erin Walsh comes before Bob Marsh although
        // Marsh sorts before Walsh.
        assertEquals("[Erin Walsh, Bob Marsh]", names(DUBEndpointUtil.autopopSearch(host, ANN, ANN_KEY, P, T,
                null, null, new String[] {"Suppliers"}, "harbor")));
        // "B" and "M" must start the first and last names, which leaves only Bob Marsh.
        assertEquals("[Bob Marsh]", names(DUBEndpointUtil.autopopSearch(host, ANN, ANN_KEY, P, T,
                "B", "M", null, "harbor")));
        // a reply holding "atom" and "rss" is still read as JSON, not as a feed
        assertEquals("[Atomic Leads]", names(DUBEndpointUtil.searchContacts(host, OMAR, OMAR_KEY, P, T, "rssworld")));
    }

    @Test // Ann sends a card to Omar, who accepts it (Ann's own contacts stay as seeded)
    public void sendsCardAndAcceptsInvitation() {
        // Read first, so the check after accepting is relative to whatever contacts Omar already
        // has.
        int before = DUBEndpointUtil.getContactCount(host, OMAR, OMAR_KEY, P, T);
        // sendCard returns a Boolean, compared here with the boxed TRUE.
        assertEquals(Boolean.TRUE, DUBEndpointUtil.sendCard(host, ANN, ANN_KEY, P, T, "C2001",
                "omar.diaz@example.com", new Name(null, "Omar", "Diaz"), "Met at the fair", "Stand 7"));

        JsonModel sent = null;
        // The loop keeps the last invitation with this message; if none has it, sent stays null
        // and the next line fails with a NullPointerException.
        for (JsonModel inv : DUBEndpointUtil.getInvitations(host, OMAR, OMAR_KEY, P, T).getChildren("InvitationData")) {
            if ("Met at the fair".equals(inv.getString("InvitationMessage"))) {
                sent = inv;
            }
        }
        assertEquals("C2001", sent.getString("RequestorCardId"));
        // The requestor's name comes from Ann's account, not from anything sendCard passed.
        assertEquals("Ann Lee", sent.getString("RequestorName"));

        // Accepting is keyed by the invitation's RecipientId.
        assertTrue(DUBEndpointUtil.acceptInvitation(host, OMAR, OMAR_KEY, sent.getString("RecipientId"), P, T));
        assertEquals(before + 1, DUBEndpointUtil.getContactCount(host, OMAR, OMAR_KEY, P, T));
        // After accepting, no received invitation may still carry that RecipientId.
        for (JsonModel inv : DUBEndpointUtil.getInvitations(host, OMAR, OMAR_KEY, P, T).getChildren("InvitationData")) {
            assertFalse(sent.getString("RecipientId").equals(inv.getString("RecipientId")));
        }
    }

    @Test
    public void readsNotificationsAndMarksOneViewed() {
        // Only ids starting with N600 count, so notifications created by other tests don't change
        // the size or order checked here.
        List<NotificationMessageData.Item> seeded = seededNotifications();
        assertEquals(3, seeded.size());
        NotificationMessage first = seeded.get(0).getNotificationMessage();
        assertEquals("N6001", first.getString("Id"));
        assertEquals("Invitation", first.getString("MessageType"));
        assertEquals("Omar Diaz sent you a card.", first.getString("Body"));
        // getDate gives the time as a long in milliseconds.
        assertEquals(1712500000000L, first.getDate("CreatedDate"));
        NotificationRecipient to = seeded.get(0).getNotificationRecipient();
        assertEquals("P1001", to.getString("AccountId"));
        assertEquals("ViewInvitation", to.getActionInfo().getString("Action"));
        // Action arguments are name/value pairs in Args; the first names the invitation to open.
        assertEquals("RecipientId", to.getActionInfo().getArgs().getChildren()[0].getName());
        assertEquals("R5001", to.getActionInfo().getArgs().getChildren()[0].getValue());
        // The list follows creation time, newest first, not id order, so N6003 comes before N6002.
        assertEquals("N6003", seeded.get(1).getNotificationMessage().getString("Id"));
        assertEquals("N6002", seeded.get(2).getNotificationMessage().getString("Id"));
        // N6002 must start unviewed for the change below to be seen.
        assertFalse(seeded.get(2).getNotificationRecipient().getBoolean("IsViewed"));

        assertTrue(DUBEndpointUtil.setNotificationViewed(host, ANN, ANN_KEY, "N6002", P, T));
        // Index 2 is still N6002 after marking, because marking does not change its creation time.
        NotificationRecipient viewed = seededNotifications().get(2).getNotificationRecipient();
        assertTrue(viewed.getBoolean("IsViewed"));
        assertTrue(viewed.getDate("ViewedDate") > 0);
    }

    @Test
    public void readsCardPayloadPerCard() {
        MasterCardPayloadData card = DUBEndpointUtil.getMasterCardPayloadData(host, ANN, ANN_KEY, P, T);
        // Card ids come back in this fixed order.
        assertArrayEquals(new String[] {"C2001", "C2002"}, card.getCardIds());
        assertEquals("Work", card.getCardNameForCardId("C2001"));
        // C2101 belongs to Omar, so Ann's payload has no name for it.
        assertNull(card.getCardNameForCardId("C2101"));
        // The formatted name includes the prefix.
        assertEquals("Dr Ann Lee", card.getPersonNameForCardId("C2002").getFormatted());
        assertEquals(2, card.getPhotosForCardId("C2002").getChildren().length);
        assertEquals("web", card.getPhotosForCardId("C2001").getChildren()[0].getType());
        // As with contacts, the photo URL is checked against the path DTODub signs for this card
        // and account.
        assertEquals(host + DTODub.getCardPhotoPath("C2001", ANN, ANN_KEY),
                card.getPhotosForCardId("C2001").getChildren()[0].getValue());
        assertEquals("Work ann.lee@example.com", tv(card.getEmailsForCardId("C2001").getChildren()[0]));
        // The extension is part of the value as "x42".
        assertEquals("Work 555-0100 x42", tv(card.getPhonesForCardId("C2001").getChildren()[0]));
        assertEquals("Mobile 555-0199", tv(card.getPhonesForCardId("C2002").getChildren()[0]));
        // Address lines are joined with newlines.
        assertEquals("12 Quay Street\nSuite 4\nPortland OR 97201\nUSA",
                card.getAddressesForCardId("C2001").getChildren()[0].getFormatted());
        // A card with no addresses gives null, not an empty list.
        assertNull(card.getAddressesForCardId("C2002"));
        // Title and company come from one organization entry.
        assertEquals("Chief Engineer", card.getOrganizationsForCardId("C2001").getChildren()[0].getTitle());
        assertEquals("Lee Marine Works", card.getOrganizationsForCardId("C2001").getChildren()[0].getName());
        assertEquals("Company http://leemarine.example", tv(card.getUrlsForCardId("C2001").getChildren()[0]));
        assertEquals("Personal http://social.example/annlee", tv(card.getSocialProfilesForCardId("C2002").getChildren()[0]));
        assertEquals("Chat ann.lee.chat", tv(card.getInstantMessengersForCardId("C2002").getChildren()[0]));
    }

    @Test
    public void readsJobStatus() {
        // Job J4002 is still running; J4003 has failed.
        JobStatusData.Item running = job("J4002");
        assertEquals("ContactExport", running.getString("JobType"));
        assertEquals("Running", running.getString("Status"));
        assertEquals(40, running.getInt("PercentComplete"));
        assertFalse(running.getBoolean("IsComplete"));
        // Job info items are strings, so the count is compared as "4".
        assertEquals("4", running.getJobInfo().getItems().get("Exported"));
        JobStatusData.Item failed = job("J4003");
        // A failed job still reports IsComplete as true.
        assertTrue(failed.getBoolean("IsComplete"));
        assertEquals("The printer is offline.", failed.getString("Message"));
    }

    @Test
    public void fetchesAndUploadsPhotos() {
        // The expected bytes are the decoded Base64 text, compared byte for byte with what the
        // photo call returns.
        assertArrayEquals(png("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGM4oaEBRAwQCgAhLgRhHuBtwgAAAABJRU5ErkJggg=="),
                DUBEndpointUtil.getCardPhoto(host, ANN, ANN_KEY, P, T, "C2002").getData());
        assertArrayEquals(png("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4dYIBAASCAcPqyeEfAAAAAElFTkSuQmCC"),
                DUBEndpointUtil.getContactPhoto(host, ANN, ANN_KEY, P, T, "K3001").getData());

        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0, 13, 10, (byte) 0xFF, (byte) 0xD9};
        // Omar uploads to his own card C2101; the read back must return exactly the uploaded
        // bytes.
        assertTrue(DUBEndpointUtil.uploadPhoto(host, OMAR, OMAR_KEY, P, T, "C2101", jpeg));
        assertArrayEquals(jpeg, DUBEndpointUtil.getCardPhoto(host, OMAR, OMAR_KEY, P, T, "C2101").getData());
    }

    @Test // an ErrorCollection gives 980 and its FriendlyErrorMessage
    public void serviceErrorsGive980AndTheFriendlyMessage() {
        assertNull(DUBEndpointUtil.login(host, P, T, "ann.lee", "wrong"));
        assertError(C.ERROR_SERVICE, "The name or password is not correct.");
        assertFalse(DUBEndpointUtil.resetPassword(host, P, T, "nobody@example.com"));
        assertError(C.ERROR_SERVICE, "No account uses that e-mail address.");
        assertNull(DUBEndpointUtil.getNotifications(host, ANN, OMAR_KEY, P, T));
        assertError(C.ERROR_SERVICE, "The security token is not valid.");
        // C2001 is Ann's card, so Omar's upload to it is refused.
        assertFalse(DUBEndpointUtil.uploadPhoto(host, OMAR, OMAR_KEY, P, T, "C2001", new byte[] {1, 2}));
        assertError(C.ERROR_SERVICE, "There is nothing of yours with id C2001.");
    }

    @Test // no reply
    public void noReplyGivesNetworkErrorOrTimeout() throws Exception {
        // The socket only finds a free port and is closed at once, so nothing listens there and
        // the connection is refused.
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        assertNull(DUBEndpointUtil.login("http://127.0.0.1:" + port, P, T, "ann.lee", "Harbor-42"));
        // A refused connection sets the same code as a service error, with the connection error's
        // text.
        assertEquals(C.ERROR_SERVICE, EndpointUtil.lastErrorCode);
        assertEquals("Connection refused", EndpointUtil.lastErrorText);

        // the host is a prefix of the path, so the server's ?delay can ride on it
        assertNull(DUBEndpointUtil.login(host + "/authentication/startup?delay=1500&t=cardservice-1", P, 200,
                "ann.lee", "Harbor-42"));
        assertError(C.ERROR_TIMEOUT, "Network timed out.");
    }

    @Test // photos skip processError: the HTTP status stays in lastErrorCode
    public void photoFailuresKeepTheHttpStatus() {
        // K3002 has no photo, so the HTTP 404 is left as the error code.
        assertNull(DUBEndpointUtil.getContactPhoto(host, ANN, ANN_KEY, P, T, "K3002"));
        assertEquals(404, EndpointUtil.lastErrorCode);
        // A key that does not match the access id gives 403.
        assertNull(DUBEndpointUtil.getCardPhoto(host, ANN, OMAR_KEY, P, T, "C2001"));
        assertEquals(403, EndpointUtil.lastErrorCode);
    }

    /**
     * Keeps only the N600 ids, in the order the server returned them.
     */
    private List<NotificationMessageData.Item> seededNotifications() {
        List<NotificationMessageData.Item> rc = new ArrayList<>();
        for (NotificationMessageData.Item n : DUBEndpointUtil.getNotifications(host, ANN, ANN_KEY, P, T)) {
            if (n.getNotificationMessage().getString("Id").startsWith("N600")) {
                rc.add(n);
            }
        }
        return rc;
    }

    private JobStatusData.Item job(String id) {
        // The id is put into the JSON unescaped, which works for these plain ids.
        return DUBEndpointUtil.getJobStatus(host, ANN, ANN_KEY, P, T,
                new IdentifierData.Item(new JsonModel("{\"Id\":\"" + id + "\"}")));
    }

    /**
     * List.toString gives "[a, b]" in reply order, so the tests also check ordering.
     */
    private static String names(ContactData.Item[] items) {
        List<String> rc = new ArrayList<>();
        for (ContactData.Item c : items) {
            rc.add(c.getDisplayName());
        }
        return rc.toString();
    }

    /**
     * Type and value joined by one space, as the expected strings are written.
     */
    private static String tv(CommonItems.TypeValue item) {
        return item.getType() + " " + item.getValue();
    }

    private static byte[] png(String base64) {
        return Base64.getDecoder().decode(base64);
    }

    /**
     * Checks both static error fields, which the most recent failing call sets.
     */
    private static void assertError(int code, String text) {
        assertEquals(code, EndpointUtil.lastErrorCode);
        assertEquals(text, EndpointUtil.lastErrorText);
    }
}
