/*
 * Checks android Util's static helpers under Robolectric: date parsing and formatting, HMAC,
 * checksum and AES round trips, platform, version and phone identifiers, cell tower data, word
 * wrapping and image downscaling. Util reads Backend.APP_CONTEXT, so setUp starts the shared
 * Backend before anything else. It then saves the process-wide default zone and locale, the AES
 * key, and the telephony values that tests overwrite through Robolectric shadows. tearDown puts
 * every one of them back so other tests see the originals.
 */
package com.zaldenex.framework11.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.TestHost;
import com.zaldenex.framework11.model.dub.CellTowerData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;
import javax.imageio.ImageIO;

/** android/Util's dates, signing and secrets, device facts and layout helpers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private TimeZone savedZone;
    private Locale savedLocale;
    private String savedKey;
    private TelephonyManager tm;
    private String[] savedPhone;

    @Before
    public void setUp() {
        TestHost.backend(); // sets Backend.APP_CONTEXT, the context Util reads
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        savedKey = C.AES_KEY;
        tm = (TelephonyManager) Backend.APP_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
        // Kept in the order device id, SIM serial, network operator; tearDown writes them back by
        // index.
        savedPhone = new String[] {tm.getDeviceId(), tm.getSimSerialNumber(), tm.getNetworkOperator()};
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
        C.AES_KEY = savedKey;
        // The telephony values are changed through the shadow, so they are restored through it
        // too.
        ShadowTelephonyManager phone = shadowOf(tm);
        phone.setDeviceId(savedPhone[0]);
        phone.setSimSerialNumber(savedPhone[1]);
        phone.setNetworkOperator(savedPhone[2]);
    }

    @Test
    public void parseDateStringReadsItsFormatsAndGivesZeroOtherwise() throws Exception {
        long t = 1709634030000L; // 2024-03-05T10:20:30Z, a Tuesday
        assertEquals(t, Util.parseDateString("Tue, 05 Mar 2024 10:20:30 GMT"));
        // An explicit +0100 offset: 11:20:30 there is 10:20:30 UTC, the same instant as t.
        assertEquals(t, Util.parseDateString("Tue, 05 Mar 2024 11:20:30 +0100"));
        assertEquals(t + 123, Util.parseDateString("2024-03-05T11:20:30.123+0100"));
        // date-only forms are midnight in the default zone in force at the call
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Tokyo is UTC+9, so its midnight falls nine hours before UTC midnight (1709596800000 -
        // 32400000 = 1709564400000).
        assertEquals(1709564400000L, Util.parseDateString("2024-03-05"));
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // New York is on UTC-5 at this point of the year, so its midnight falls five hours after
        // UTC midnight: 1709596800000 + 18000000.
        assertEquals(1709614800000L, Util.parseDateString("2024-03-05"));
        assertEquals(1709614800000L, Util.parseDateString("March 05, 2024"));
        assertEquals(t, Util.parseDateString("2024-03-05T10:20:30Z")); // an Atom date, in UTC
        assertEquals(t + 250, Util.parseDateString("2024-03-05T10:20:30.250Z"));
        assertEquals(t + 250, Util.parseDateString("2024-03-05T05:20:30.250-05:00"));
        // Read in the New York zone set above: 05:20:30 there is 10:20:30 UTC.
        assertEquals(t, Util.parseDateString("03/05/2024 05:20:30 AM"));
        assertEquals(t + 12 * 3600000L, Util.parseDateString("03/05/2024 05:20:30 PM"));
        // strict: a wrong weekday or month 13 is not rolled over
        assertEquals(0, Util.parseDateString("Mon, 05 Mar 2024 10:20:30 GMT"));
        assertEquals(0, Util.parseDateString("2024-13-45"));
        assertEquals(0, Util.parseDateString("not a date"));
        assertEquals(0, Util.parseDateString(null));
        // English names are read on a device in another language, from its first parse on
        Locale.setDefault(Locale.GERMANY);
        // Clears the cached formatters so they are rebuilt under the German default, proving the
        // rebuilt set still reads English names.
        Field kept = Util.class.getDeclaredField("dateFormatters");
        kept.setAccessible(true);
        kept.set(null, null);
        assertEquals(t, Util.parseDateString("Tue, 05 Mar 2024 10:20:30 GMT"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void formatsDateAndTimeForEnUs() {
        // Pins the zone so the formatted time and zone name are fixed; the Config qualifier fixes
        // the locale.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Context c = Backend.APP_CONTEXT;
        long t = 1720116300000L; // 2024-07-04T18:05:00Z = 2:05 PM EDT
        assertEquals("Jul 04 2024", Util.getFormattedDate(c, t, true));
        // trim, since the form without a year may carry padding where the year would stand.
        assertEquals("Jul 04", Util.getFormattedDate(c, t, false).trim());
        assertEquals("2:05 PM", Util.getFormattedTime(c, t));
        assertEquals("2:05 PM EDT", Util.getFormattedTimeZone(c, t));
        assertEquals("Jul 04 2024 2:05 PM", Util.getFormattedDateTime(c, t));
        assertEquals("Jul 04 2024 2:05 PM EDT", Util.getFormattedDateTimeZone(c, t));
    }

    @Test
    public void signsChecksumsAndEncrypts() {
        // RFC 2202 HMAC-SHA1 test case 2
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", Util.hmac("what do ya want for nothing?", "Jefe"));
        // A null message gives null rather than throwing.
        assertNull(Util.hmac(null, "Jefe"));
        assertEquals("300286872", Util.crc("Wikipedia".getBytes(StandardCharsets.US_ASCII))); // Adler-32 0x11E60398
        assertEquals("300286872", Util.crc("Wikipedia".getBytes(StandardCharsets.US_ASCII))); // state reset between calls
        // Empty or null input gives null, not the checksum of nothing.
        assertNull(Util.crc(new byte[0]));
        assertNull(Util.crc(null));

        byte[] plain = "card 4111 1111".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = Util.encrypt(plain);
        // The 14 plain bytes come back as exactly one 16-byte block.
        assertEquals(16, sealed.length);
        assertArrayEquals(plain, Util.decrypt(sealed));
        C.AES_KEY = "6543210987654321";
        // Decryption reads C.AES_KEY at each call, so changing the key makes the sealed bytes
        // unreadable.
        assertNull(Util.decrypt(sealed)); // a wrong key gives no plain text back
    }

    @Test
    public void reportsDeviceAndAppFacts() {
        assertEquals("android", Util.getPlatform());
        assertEquals("15", Util.getOSVersion()); // sdk=35
        // Sets the version on Robolectric's package record, the one getAppVersion reads.
        shadowOf(Backend.APP_CONTEXT.getPackageManager())
                .getInternalMutablePackageInfo(Backend.APP_CONTEXT.getPackageName()).versionName = "3.2.1";
        assertEquals("3.2.1", Util.getAppVersion());

        ShadowTelephonyManager phone = shadowOf(tm);
        phone.setDeviceId("356938035643809");
        phone.setSimSerialNumber("89014103211118510720");
        assertEquals("356938035643809", Util.getAnonymousId());
        phone.setDeviceId(null);
        // Without a device id, the SIM serial is used instead.
        assertEquals("89014103211118510720", Util.getAnonymousId());
    }

    @Test
    public void readsCellTowerOfGsmAndCdmaNetworks() {
        ShadowTelephonyManager phone = shadowOf(tm);
        // The operator string is split after its first three digits into country and network
        // codes.
        phone.setNetworkOperator("310260");
        GsmCellLocation gsm = new GsmCellLocation();
        gsm.setLacAndCid(4321, 98765);
        phone.setCellLocation(gsm);
        CellTowerData d = Util.getCellTowerData();
        assertEquals("310", d.getString("MobileCountryCode"));
        assertEquals("260", d.getString("MobileNetworkCode"));
        assertEquals("gsm", d.getString("RadioType"));
        assertEquals("4321", d.getString("LocationAreaCode"));
        assertEquals("98765", d.getString("CellId"));

        phone.setNetworkOperator(""); // no network: no country or network code
        CdmaCellLocation cdma = new CdmaCellLocation();
        // For CDMA, the base station id (777) becomes CellId and the network id (34) becomes
        // LocationAreaCode; the system id is not reported.
        cdma.setCellLocationData(777, 0, 0, 12, 34);
        phone.setCellLocation(cdma);
        d = Util.getCellTowerData();
        assertNull(d.getString("MobileCountryCode"));
        assertEquals("cdma", d.getString("RadioType"));
        assertEquals("34", d.getString("LocationAreaCode"));
        assertEquals("777", d.getString("CellId"));
    }

    @Test
    public void wordWrapBreaksLinesAtThePaintWidth() {
        Paint paint = new Paint();
        double width = paint.measureText("the quick"); // the widest line that fits
        // The run of spaces collapses, so the break falls after "the quick".
        assertEquals("the quick\nfox", Util.wordWrap("the quick   fox", width, paint));
        assertEquals("the quick\nbrown fox\njumps", Util.wordWrap("the quick brown fox jumps", width, paint));
        // An existing newline is kept as a break, and the rest then fits on one line.
        assertEquals("the\nquick fox", Util.wordWrap("the\nquick fox", width, paint));
        assertEquals("abcdefghi\njkl", Util.wordWrap("abcdefghijkl", width, paint)); // legacy Paint: 1 per char
        // Only the word count is checked for this case, since the first line may keep a trailing
        // space.
        String[] lines = Util.wordWrap("the quickest", width, paint).split("\n");
        assertEquals(2, lines.length);
        assertEquals("the", lines[0].trim());
        assertEquals("quickest", lines[1]);
    }

    @Test
    public void getScaledImageSamplesDownToTheTarget() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 1280x960 PNG; only its size matters to the scaling.
        ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        Context c = Backend.APP_CONTEXT;
        assertSize(320, 240, Util.getScaledImage(c, bytes, 320, 240));   // sample 4
        assertSize(640, 480, Util.getScaledImage(c, bytes, 640, 240));   // min(4, 2) = 2
        assertSize(1280, 960, Util.getScaledImage(c, bytes, 1280, 960)); // fits: sample 1
        // Zero targets fall back to the display size: 1280/320 = 4 and 960/470 rounds down to 2,
        // and the smaller sample wins.
        assertSize(640, 480, Util.getScaledImage(c, bytes, 0, 0));       // display 320x470: min(2, 4)
    }

    private static void assertSize(int w, int h, Bitmap b) {
        // Compares one "WxH" string, so a failure shows both sizes at once.
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }
}
