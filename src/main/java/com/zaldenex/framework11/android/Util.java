package com.zaldenex.framework11.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.dub.CellTowerData;
import com.zaldenex.framework11.util.U;

import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.Adler32;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util
{
   private static String DUB_YEAR = "yyyy";
   private static String DUB_DAY = "dd";
   private static String DUB_MONTH = "MMM";
   private static String DUB_TIME = "h:mm aa";

   private static long t0 = System.currentTimeMillis();

   /*
    * Array of different formatters to try when parsing web service string date values
    */
   private static String[] dateFormats = new String[] {
         "EEE, dd MMM yyyy HH:mm:ss zzz",
         "EEE, dd MMM yyyy HH:mm:ss Z",
         "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
         "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
         "yyyy-MM-dd'T'HH:mm:ssXXX",
         "yyyy-MM-dd'T'HH:mm:ss",
         "yyyyMMdd'T'HH:mm:ss",
         "MMMMM dd, yyyy",
         "yyyy-MM-dd",
         "EEE, MMM dd, yyyy",
         "MM/dd/yyyy hh:mm:ss aa",
         "EEE, dd MMM yyyy",
         "dd MMM yyyy HH:mm:ss zzz"
   };

   private static SimpleDateFormat[] dateFormatters;

   private static Adler32 CRC;

   public static synchronized String crc(final byte[] bytes)
   {
      String rc = null;

      if (bytes != null && bytes.length > 0)
      {
         if (CRC == null)
         {
            CRC = new Adler32();
         }

         CRC.update(bytes);
         rc = Long.toString(CRC.getValue());
         CRC.reset();
      }
      return rc;
   }

   /**
    * Log a debug statement
    *
    * @param s
    */
   public static void d(final String s)
   {
      if (C.DEBUG)
      {
         final long t = System.currentTimeMillis();
         final String mem = "(" + Runtime.getRuntime().totalMemory() + "," + (t - t0) + ") ";

         Log.d(C.DUB_EXTERNAL_API_KEY, mem + s);
      }
   }

   /**
    * Log a error statement
    *
    * @param s
    */
   public static void e(final String s)
   {
      Log.e(C.DUB_EXTERNAL_API_KEY, s);
   }

   /**
    * @return The platform
    */
   public static String getPlatform()
   {
      return "android";
   }

   /**
    * Gets the apps version
    *
    * @return The apps version from the manifest
    */
   public static String getAppVersion()
   {
      String rc = "0.0";

      if(Backend.APP_CONTEXT != null)
      {
         try
         {
            rc = Backend.APP_CONTEXT.getPackageManager().getPackageInfo(Backend.APP_CONTEXT.getPackageName(), 0).versionName;
         }
         catch (final PackageManager.NameNotFoundException nnfe)
         {
            e("Error retriving app version: " + nnfe.getMessage());
         }
      }

      return rc;
   }

   /**
    * @return A newly generated random GUID
    */
   public static String getGUID()
   {
      return UUID.randomUUID().toString();
   }

   /*
    * Parse a formatted Date String into milliseconds
    * This method is synchronized since the SimpleDateFormatter is thread sensitive
    *
    * @param v a formatted Date {@link String}
    * @return the date in milliseconds, or 0 if it could not be parsed
    */
   public static synchronized long parseDateString(final String v)
   {
      long rc = 0;

      if(v != null)
      {
         rc = parseUnknownDateString(v);
      }

      return rc;
   }

   /*
    * Parses a date string that is of an unknown format.
    *
    * @param dateString A {@link String} that represents a date in some format
    * @return The date in milliseconds parsed from a known set of formats, or 0
    */
   private static long parseUnknownDateString(final String dateString)
   {
      long rc = 0;

      if (dateFormatters == null)
      {
         dateFormatters = new SimpleDateFormat[dateFormats.length];
         for (int i = 0; i < dateFormats.length; i++)
         {
            // the web service writes English day and month names, whatever the device's language
            dateFormatters[i] = new SimpleDateFormat(dateFormats[i], Locale.US);
         }
      }

      for (int i = 0; i < dateFormatters.length; i++)
      {
         try
         {
            dateFormatters[i].setLenient(false);
            // the formatters are kept, so each parse takes the zone in force now
            dateFormatters[i].setTimeZone(TimeZone.getDefault());
            rc = dateFormatters[i].parse(dateString).getTime();
            break;
         }
         catch (final ParseException pe)
         {
            rc = 0;
            continue;
         }
      }

      return rc;
   }

   /**
    * Sized down the image specified from the bytes to the given size, or to the
    * {@link Context} display size when no width is given
    * TODO Needs more investigation on the largest supported bitmap
    *
    * @param c {@link Context}
    * @param bytes an image formatted bytes inside of a byte array
    * @param w the target width, or 0 or less to use the display size
    * @param h the target height
    * @return The image as a {@link Bitmap} sized down to the target size
    */
   public static synchronized Bitmap getScaledImage(final Context c, final byte[] bytes, int w, int h)
   {
      Bitmap rc = null;

      if(w <= 0)
      {
         Display d = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
         w = d.getWidth();
         h = d.getHeight();

         d = null;
      }

      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;

      rc = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

      int scale = 1;

      if (opts.outHeight > h)
      {
         scale = Math.min(opts.outHeight / h, opts.outWidth / w);
      }

      opts = new BitmapFactory.Options();
      opts.inSampleSize = scale;

      rc = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
      opts = null;

      return rc;
   }

   /**
    * Create a H-MAC SH-1 hash code given a string and a hash key
    *
    * @param data The string to calculate the hash code
    * @param hashKey The key to use when creating the hash code
    * @return HMAC SHA-1 hash code as a String
    */
   public static String hmac(final String data, final String hashKey)
   {
      // get an hmac_sha1 key from the raw key bytes
      // get an hmac_sha1 Mac instance and initialize with the signing key
      // compute the hmac on input data bytes
      String rc = null;

      if (data != null && hashKey != null)
      {
         try
         {
            byte[] bytes = hashKey.getBytes();
            Key k = new SecretKeySpec(bytes, 0, bytes.length, "HMacSHA1");
            Mac mac = Mac.getInstance("HMacSHA1");
            mac.init(k);
            mac.update(data.getBytes());
            bytes = mac.doFinal();

            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < bytes.length; i++)
            {
               final String hexString = Integer.toHexString(0xFF & bytes[i]);
               sb.append(hexString.length() == 1 ? "0" : "").append(hexString);
            }

            mac = null;
            k = null;
            bytes = null;

            rc = sb.toString();
            sb = null;
         }
         catch(final Throwable t)
         {
            t.printStackTrace();
         }
      }

      return rc;
   }

   /**
    * Get the Cell Tower data for the current device
    * @return {@link CellTowerData} containing the necessary components for geocoding a position
    */
   public static CellTowerData getCellTowerData()
   {
      CellTowerData rc = null;

      final Context c = Backend.APP_CONTEXT;
      if (c != null)
      {
         TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

         rc = new CellTowerData();

         final String operator = tm.getNetworkOperator();
         // The operator is empty when no network is available
         if (operator != null && operator.length() >= 3)
         {
            rc.set("MobileCountryCode", operator.substring(0, 3));
            rc.set("MobileNetworkCode", operator.substring(3));
         }

         final CellLocation cl = tm.getCellLocation();

         if(cl instanceof CdmaCellLocation)
         {
            final CdmaCellLocation l = (CdmaCellLocation)cl;

            rc.set("RadioType", "cdma");
            rc.set("LocationAreaCode", String.valueOf(l.getNetworkId()));
            rc.set("CellId", String.valueOf(l.getBaseStationId()));
         }
         else if(cl instanceof GsmCellLocation)
         {
            final GsmCellLocation l = (GsmCellLocation)cl;

            rc.set("RadioType", "gsm");
            rc.set("LocationAreaCode", String.valueOf(l.getLac()));
            rc.set("CellId", String.valueOf(l.getCid()));
         }

         tm = null;
      }

      return rc;
   }

   /**
    * @return The current mobile devices unique ID number
    * The device ID is returned when available; otherwise we
    * alternatively request the SIM serial number
    */
   public static String getAnonymousId()
   {
      String rc = null;

      final Context c = Backend.APP_CONTEXT;
      if (c != null)
      {
         final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

         rc = tm.getDeviceId();
         if (rc == null)
         {
            rc = tm.getSimSerialNumber();
         }
      }

      return rc;
   }

   /**
    * @return The mobile devices operating system version
    */
   public static String getOSVersion()
   {
      return Build.VERSION.RELEASE;
   }

   /**
    * Builds a formatted time.
    * This method is synchronized since the format method is thread sensitive
    *
    * @param c {@link Context}
    * @param dt A {@link Long} value that represents a date in milliseconds
    * @return The formatted time
    */
   public static synchronized String getFormattedTime(final Context c, final long dt)
   {
      String rc = null;

      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(dt);

      rc = DateFormat.format(DUB_TIME, cal).toString();
      cal = null;

      return rc;
   }

   /**
    * Builds a formatted time with the timezone
    * This method is synchronized since the format method is thread sensitive
    *
    * @param c {@link Context}
    * @param dt A {@link Long} value that represents a date in milliseconds
    * @return The formatted time with the timezone
    */
   public static synchronized String getFormattedTimeZone(final Context c, final long dt)
   {
      String rc = null;

      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(dt);

      rc = DateFormat.format(DUB_TIME + " zzz", cal).toString();
      cal = null;

      return rc;
   }

   /**
    * Builds a formatted time in that is formatted to the a {@link Context} passed in
    * This method is synchronized since the format method is thread sensitive
    *
    * @param c {@link Context}
    * @param dt A {@link Long} value that represents a date in milliseconds
    * @return The formatted date based on the Context
    */
   public static synchronized String getFormattedDateTime(final Context c, final long dt)
   {
      String rc = null;

      String format = localizedDateFormat(c, true) + ' ' + DUB_TIME;

      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(dt);

      rc = DateFormat.format(format, cal).toString();

      cal = null;
      format = null;

      return rc;
   }

   /**
    * Builds a formatted time in that is formatted to the a {@link Context} passed in along with the
    * local timezone
    * This method is synchronized since the format method is thread sensitive
    *
    * @param c {@link Context}
    * @param dt A {@link Long} value that represents a date in milliseconds
    * @return The formatted date based on the Context
    */
   public static synchronized String getFormattedDateTimeZone(final Context c, final long dt)
   {
      String rc = null;

      String format = localizedDateFormat(c, true) + ' ' + DUB_TIME + " zzz";

      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(dt);

      rc = DateFormat.format(format, cal).toString();

      cal = null;
      format = null;

      return rc;
   }

   /**
    * Builds a formatted date
    * This method is synchronized since the format method is thread sensitive
    *
    * @param c {@link Context}
    * @param dt A {@link Long} value that represents a date in milliseconds
    * @param isLongFormat A {@link Boolean} value that is used to set whether or
    * not the returned format should be a long or short version
    * @return The formatted date based on the Context
    */
   public static synchronized String getFormattedDate(final Context c, final long dt, final boolean isLongFormat)
   {
      String rc = null;

      String format = localizedDateFormat(c, isLongFormat);

      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(dt);

      rc = DateFormat.format(format, cal).toString();

      cal = null;
      format = null;

      return rc;
   }

   /**
    * Given the target {@link String}, fill it with newline
    * characters so that it fits into the given width.
    *
    * @param string A {@link String} to wrap
    * @param desiredLength The width of the text field
    * @param paint The {@link Paint} used to draw the text field
    * @return The given text with newline characters inserted
    */
   public static String wordWrap(final String string, final double desiredLength, final Paint paint)
   {
      final StringBuffer buf = new StringBuffer(string);

      int s = 0;

      while (s != buf.length())
      {
         final int e = scan(buf, paint, s, desiredLength) + 1;

         if (e >= buf.length())
            return buf.toString();

         final char ce = buf.charAt(e);

         if (ce == '\n')
         {
            // Good, already have a line break next
            s = e + 1;
            continue;
         }

         if (U.isWhitespace(ce))
         {
            // All the spaces until the next word can be deleted, as they would also
            // fit into the line
            int top;
            for (top = e; (top < (buf.length() - 1)) && U.isWhitespace(buf.charAt(top)) && (buf.charAt(top) != '\n'); ++top);
            buf.delete(e, top);

            if (buf.charAt(e) != '\n')
            {
               buf.insert(e, '\n');
            }
            s = e + 1;
            continue;
         }

         // Seems we are in the middle of a word.. look where the word starts
         int l;
         for (l = e; (l > s) && !U.isWhitespace(buf.charAt(l)); l--);

         if ((l == s) && !U.isWhitespace(buf.charAt(l)))
         {
            // The string must be too long
            buf.insert(e, '\n');
            s = e + 1;
         }
         else
         {
            buf.insert(l + 1, '\n');
            s = l + 2;
         }
      }
      return buf.toString();
   }

   /*
    * Calculate the maximum index that will fit into the
    * given next location
    */
   private static int scan(final StringBuffer buf, final Paint paint, final int start, final double nextLoc)
   {
      final char[] chars = new char[buf.length() - start];
      buf.getChars(start, buf.length(), chars, 0);

      for (int x = 0; x < chars.length; x++)
      {
         if (chars[x] == '\n')
         {
            return (start + x - 1); // We already have a line code next
         }

         final int len = (int) paint.measureText(chars, 0, x + 1);

         if (len > nextLoc)
         {
            return start + x - 1;
         }
      }
      return buf.length() - 1; // The rest of the str is short enough
   }

   /*
    * Builds a localized format based on the Context passed in
    */
   private static String localizedDateFormat(final Context c, final boolean doLong)
   {
      String rc = null;

      final String y = doLong ? DUB_YEAR : "";

      char[] order = DateFormat.getDateFormatOrder(c);

      rc = order[0] == 'y' ? y : order[0] == 'M' ? DUB_MONTH : order[0] == 'E' ? DUB_DAY : DUB_DAY;
      rc += ' ';
      rc += order[1] == 'y' ? y : order[1] == 'M' ? DUB_MONTH : order[1] == 'E' ? DUB_DAY : DUB_DAY;
      rc += ' ';
      rc += order[2] == 'y' ? y : order[2] == 'M' ? DUB_MONTH : order[2] == 'E' ? DUB_DAY : DUB_DAY;

      order = null;
      return rc;
   }
   
   public static byte[] encrypt(byte[] original)
   {
      byte[] iv = C.AES_IV;
      byte[] key = C.AES_KEY.getBytes();
      
      byte[] keyBytes16 = new byte[16];
      System.arraycopy(key, 0, keyBytes16, 0, Math.min(key.length, 16));
      
      if(keyBytes16 == null || keyBytes16.length < 16)
      {
         return null;
      }

      if(iv != null && iv.length != 16)
      {
         return null;
      }
      
      try
      {
         SecretKeySpec keySpec = null;
         Cipher cipher = null;

         if(iv != null)
         {
            keySpec = new SecretKeySpec(keyBytes16, "AES/CBC/PKCS7Padding");
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
         }
         else
         {
            keySpec = new SecretKeySpec(keyBytes16, "AES/ECB/PKCS7Padding");
            cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
         }

         return cipher.doFinal(original);
      }
      catch (Exception e)
      {
         return null;
      }    
   }

   public static byte[] decrypt(byte[] encrypted)
   {
      byte[] iv = C.AES_IV;
      byte[] key = C.AES_KEY.getBytes();

      byte[] keyBytes16 = new byte[16];
      System.arraycopy(key, 0, keyBytes16, 0, Math.min(key.length, 16));

      if(keyBytes16 == null || keyBytes16.length < 16)
      {
         return null;
      }

      if(iv != null && iv.length != 16)
      {
         return null;
      }
      
      try
      {
         SecretKeySpec keySpec = null;
         Cipher cipher = null;

         if(iv != null)
         {
            keySpec = new SecretKeySpec(keyBytes16, "AES/CBC/PKCS7Padding");
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
         }
         else
         {
            keySpec = new SecretKeySpec(keyBytes16, "AES/ECB/PKCS7Padding");
            cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
         }

         return cipher.doFinal(encrypted);
      }
      catch (Exception e)
      {
         return null;
      }
   }
}
