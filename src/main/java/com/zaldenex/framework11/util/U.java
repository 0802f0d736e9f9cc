package com.zaldenex.framework11.util;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.FrameworkConfig;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Shared helpers for text, streams, dates and debug output.
 */
public class U {
  private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isWhitespace(char c) {
    return Character.isWhitespace(c);
  }

  public static void closeIn(InputStream is) {
    if (is != null) try { is.close(); } catch (Exception ignored) {}
  }

  public static void closeOut(OutputStream os) {
    if (os != null) try { os.close(); } catch (Exception ignored) {}
  }

  public static void d(int requestId, Request req, boolean fromCache) {
    if (C.DEBUG && req != null) log(requestId, fromCache, "request " + req.getUri());
  }

  public static void d(int requestId, Response resp, boolean fromCache) {
    if (C.DEBUG && resp != null) {
      log(requestId, fromCache, resp.isError()
          ? "error " + resp.getErrorCode() + " " + resp.getErrorText()
          : "response " + resp.getPayload());
    }
  }

  private static void log(int requestId, boolean fromCache, String s) {
    s = "[" + requestId + (fromCache ? " cache] " : " network] ") + s;
    if (C.DEBUG_LOG == FrameworkConfig.LOG_SYSTEM_OUT) System.out.println(s);
    else Util.d(s);
  }

  public static String URLEncode(String s) {
    try { return URLEncoder.encode(s, C.DEFAULT_ENCODING); } catch (Exception e) { return s; }
  }

  public static String b64Encode(String s) {
    return s == null ? null : Base64.getEncoder().encodeToString(s.getBytes(Charset.forName(C.DEFAULT_ENCODING)));
  }

  /**
   * The charset a mark-supported stream declares by byte-order mark or XML declaration, else
   * C.DEFAULT_ENCODING. The stream is reset to where it was.
   */
  public static String getContentEncoding(InputStream is) {
    String rc = C.DEFAULT_ENCODING;
    if (is == null || !is.markSupported()) return rc;
    byte[] b = new byte[256];
    int c = 0;
    try {
      is.mark(b.length);
      for (int n; c < b.length && (n = is.read(b, c, b.length - c)) > 0;) c += n;
      is.reset();
    } catch (Exception e) {
      return rc;
    }
    if (c >= 2 && ((b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) || (b[0] == (byte) 0xFF && b[1] == (byte) 0xFE))) return "UTF-16";
    String head = new String(b, 0, c, Charset.forName("ISO-8859-1"));
    int end = head.indexOf("?>");
    int pos = head.indexOf("encoding=");
    if (head.indexOf("<?xml") >= 0 && pos > 0 && end > pos) {
      char q = head.charAt(pos + 9);
      int close = head.indexOf(q, pos + 10);
      if ((q == '"' || q == '\'') && close > 0) {
        try { rc = Charset.forName(head.substring(pos + 10, close)).name(); } catch (Exception ignored) {}
      }
    }
    return rc;
  }

  public static StringBuffer convertToString(InputStream is) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    try {
      for (int c; (c = is.read(b)) > 0;) baos.write(b, 0, c);
    } catch (Throwable ignored) {}
    return new StringBuffer(new String(baos.toByteArray(), Charset.forName(C.DEFAULT_ENCODING)));
  }

  /**
   * Joins folded lines: a line break followed by a space or a tab continues the line before.
   */
  public static StringBuffer unfold(StringBuffer sb) {
    StringBuffer rc = new StringBuffer(sb.length());
    for (int i = 0; i < sb.length(); i++) {
      char ch = sb.charAt(i);
      int next = (ch == '\r' && i + 1 < sb.length() && sb.charAt(i + 1) == '\n') ? i + 2 : i + 1;
      if ((ch == '\r' || ch == '\n') && next < sb.length() && (sb.charAt(next) == ' ' || sb.charAt(next) == '\t')) {
        i = next;
      } else {
        rc.append(ch);
      }
    }
    return rc;
  }

  public static int indexOf(char ch, StringBuffer sb, int from) {
    for (int i = Math.max(from, 0); i < sb.length(); i++) if (sb.charAt(i) == ch) return i;
    return -1;
  }

  public static String substring(StringBuffer sb, int begin, int end, char[] scratch) {
    sb.getChars(begin, end, scratch, 0);
    return new String(scratch, 0, end - begin);
  }

  /**
   * Every field in order, empty ones included: "a;;b;" gives "a", "", "b", "".
   */
  public static String[] split(String s, char sep) {
    if (s == null) return null;
    StringArray rc = new StringArray();
    int begin = 0;
    for (int end; (end = s.indexOf(sep, begin)) >= 0; begin = end + 1) rc.add(s.substring(begin, end));
    rc.add(s.substring(begin));
    return rc.array(false);
  }

  /**
   * Undoes the vCard text escapes \, \; \n (or \N) and \\.
   */
  public static String unescape(String s) {
    if (s == null || s.indexOf('\\') < 0) return s;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (ch == '\\' && i + 1 < s.length()) {
        ch = s.charAt(++i);
        if (ch == 'n' || ch == 'N') ch = '\n';
      }
      sb.append(ch);
    }
    return sb.toString();
  }

  public static int getInt(String s) {
    try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
  }

  /**
   * month is zero-based, as Calendar.MONTH.
   */
  public static int daysInMonth(int month, int year) {
    return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  /**
   * An iCalendar DATE or DATE-TIME value ("20261218", "20261218T093000", "20261218T093000Z") in
   * millis, its fields read as GMT; 0 when it can't be read.
   */
  public static long convertIcalDate(String v) {
    try {
      v = v.trim();
      Calendar cal = Calendar.getInstance(GMT);
      cal.clear();
      cal.set(Integer.parseInt(v.substring(0, 4)), Integer.parseInt(v.substring(4, 6)) - 1, Integer.parseInt(v.substring(6, 8)));
      if (v.length() >= 15 && v.charAt(8) == 'T') {
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(v.substring(9, 11)));
        cal.set(Calendar.MINUTE, Integer.parseInt(v.substring(11, 13)));
        cal.set(Calendar.SECOND, Integer.parseInt(v.substring(13, 15)));
      }
      return cal.getTimeInMillis();
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * True for a property line or value given in UTC, ending in Z.
   */
  public static boolean isGMT(String s) {
    return s != null && s.trim().endsWith("Z");
  }

  /**
   * millis read as wall-clock time of zone tzid (the default zone when null), moved to GMT with
   * that zone's offset at ref.
   */
  public static long adjustTimeToGMT(long ref, long millis, String tzid) {
    TimeZone tz = (tzid == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(tzid);
    return millis - tz.getOffset(ref);
  }

  /**
   * Sorts in place: String.class orders text, Events.Item.class orders event entries
   * (Hashtables or Events.Item) by DTSTART, earliest first.
   */
  public static void sort(Object[] items, Class type) {
    if (items == null) return;
    if (type == Events.Item.class) {
      Arrays.sort(items, Comparator.comparingLong(U::startOf));
    } else {
      Arrays.sort(items);
    }
  }

  private static long startOf(Object o) {
    Object v = (o instanceof JsonModel) ? ((JsonModel) o).get("DTSTART")
        : (o instanceof Hashtable) ? ((Hashtable) o).get("DTSTART") : null;
    try { return Long.parseLong(String.valueOf(v)); } catch (Exception e) { return 0; }
  }
}
