/*
 * Holds framework-wide constants and settings, which the other classes read as static fields. The
 * final ints are event codes for PubSub, type codes that choose a parser, and error codes for
 * failed responses. The non-final fields are settings that take effect where they are read;
 * NETWORK_MAX_THREADS, for example, counts only when a backend is constructed. The remaining
 * strings are shared labels, JSON property names and user-agent texts.
 */
package com.zaldenex.framework11;

import com.zaldenex.framework11.model.FrameworkConfig;

public class C
{
	public  static String     FRAMEWORK_VERSION = "1.1.65";
	
	/**
	 * Code of the error Response when nothing could be fetched or the reply could not be parsed.
	 */
	public  static final int  ERROR_SERVICE = 980;
	/**
	 * Code used when reading the reply throws SocketTimeoutException.
	 */
	public  static final int  ERROR_TIMEOUT = 981;
	
	public  static boolean    DEBUG = false;
	public  static int        DEBUG_LOG = FrameworkConfig.LOG_NATIVE;

	public  static int        DEFAULT_CACHE_FLAG = 0;
	/**
	 * When false, a POST request with a payload is forced to CACHE_NEVER before fetching, so it is
	 * neither read from nor written to the cache.
	 */
	public  static boolean    CACHE_POST_REQUESTS = true;
	public  static String     DUB_EXTERNAL_API_KEY = "not set";
	public  static String     DUB_API_VERSION = "3.0";
	public  static String     DUB_SOURCE = "External";
	public  static String     DUB_ACTION_VERB = "POST";
	public  static String     TRACK_USAGE_ENDPOINT = "https://www.usage-test.example:8000/activity/capture/mobile";
	public  static String     SERVICE_TAG = "not set";
	public  static String     ORGANIZATION = "not set";
	// window to GET calendar events:
	// offset from today (in days) to begin fetch
	public  static int        ICALENDAR_WINDOW_DAYS = 364;
	public  static int        ICALENDAR_WINDOW_DAYS_BEGIN = 0;
	public  static int        ICALENDAR_WINDOW_SIZE = 300;

	public  static long       CONNECTION_TIMEOUT = 15000;
	/**
	 * 4*60*60*1000 = 14,400,000 ms.
	 */
	public  static long       CACHE_MAX_AGE = 4 * 60 * 60 * 1000;//4 hrs
	/**
	 * Size of the backend's worker pool, fixed when the backend is constructed; with 2, fetches
	 * alternate between two workers.
	 */
	public  static int        NETWORK_MAX_THREADS = 2;
	public  static String     AES_KEY = "1234567891123456";
	public  static byte[]     AES_IV  = new byte[16];

	
	public  static final long GUID = 410699132109314107L;

	/*
	 * ACTIONS
	 */
	public final static int   ACTION_FETCH           = 1000;
	/**
	 * Raised once per fetch with the request id and a Response holding either a model or an error;
	 * ACTION_FETCH is the event the backend queues.
	 */
	public final static int   ACTION_FETCHED         = 1001;
	/**
	 * Its payload, if any, is the reclaim age as decimal text; a missing or unparsable payload
	 * means 0.
	 */
	public final static int   ACTION_CLEAR_CACHE     = 1002;


	/*
	 * TYPES
	 */
	public final static int   TYPE_ICALENDAR         = 2000;
	/**
	 * The type codes also serve as explicit parser types: a request whose parser type is above
	 * zero skips detection and uses that code directly.
	 */
	public final static int   TYPE_VCARD             = 2001;
	public final static int   TYPE_RSS               = 2003;
	public final static int   TYPE_ATOM              = 2004;
	public final static int   TYPE_PLIST             = 2005;
	public final static int   TYPE_STRING            = 2006;
	/**
	 * Chosen when a head with no braces or brackets holds a zero byte; this code and any code the
	 * backend does not list are parsed as raw bytes.
	 */
	public final static int   TYPE_BINARY            = 2007;
	public final static int   TYPE_XML               = 2008;
	public final static int   TYPE_JSON              = 2009;
	/**
	 * Parsed by the request's own parser, or as plain text if the request has none.
	 */
	public final static int   TYPE_APP_PROVIDED      = 2010;
	/**
	 * Chosen when the reply is empty; it is parsed as an empty JSON object.
	 */
	public final static int   TYPE_NULL              = 2011;

	public static String      CONTENT_TYPE_JSON      = "text/json";
	/**
	 * Compared by exact equals with the detected encoding; any other value, even the same name in
	 * different case, causes a transcode into this one.
	 */
	public static String      DEFAULT_ENCODING       = "UTF-8";

	/**
	 * Labels for kinds of instant-messaging address.
	 */
	public static String      IM_SKYPE               = "IM - Skype";
	public static String      IM_YAHOO               = "IM - Yahoo";
	public static String      IM_AOL                 = "IM - AIM";
	public static String      IM_GOOGLE_TALK         = "IM - Google Talk";
	public static String      IM_MSN                 = "IM - MSN Messenger";
	public static String      IM_ICQ                 = "IM - ICQ";
	public static String      IM_ICHAT               = "IM - iChat";
	public static String      IM_BB_MESSENGER        = "IM - BB Messenger";
	public static String      IM_JABBER              = "IM - Jabber";
	public static String      IM_QQ                  = "IM - QQ";
	public static String      IM_OTHER               = "IM - Other";

	
	// JSON parsing helpers
	public static String      JSON_COUNT                 = "Count";
	public static String      JSON_DTOJSON               = "DTOJson";
	public static String      JSON_DTOPROPERTYNAME       = "DTOPropertyName";
	public static String      JSON_DTOTYPE               = "DTOType";
	public static String      JSON_ISRESULTTRUE          = "IsResultTrue";
	public static String      JSON_ISSUCCESS             = "IsSuccess";
	public static String      JSON_NAME                  = "Name";
	public static String      JSON_PAGE                  = "Page";
	public static String      JSON_SOURCECONTEXTID       = "sourceContextId";
	public static String      JSON_TOTALPAGES            = "TotalPages";
	public static String      JSON_VALUE                 = "Value";
	// JSON NAMES
	//  generally this block is used to reduce string taxation via reuse
	public static String      JSON_COMPANYNAME           = "companyName";
	public static String      JSON_CONTACTID             = "contactId";
	public static String      JSON_DISPLAYNAME           =  "displayName";
	public static String      JSON_FAMILYNAME            =  "familyName";
	public static String      JSON_GIVENNAME             = "givenName";
	public static String      JSON_JOBTITLE              = "jobTitle";
	public static String      JSON_KEY_LOWER             = "key";
	public static String      JSON_NAME_LOWER            = "name";
	public static String      JSON_SHARED_HASH_KEY       = "SharedHashKey";
	public static String      JSON_SERVICE_ACCESS_ID     = "ServiceAccessId";
	public static String      JSON_TAGS                  = "tags";
	public static String      JSON_TITLE_LOWER           = "title";
	public static String      JSON_TYPE_LOWER            = "type";
	public static String      JSON_VALUE_LOWER           = "value";
	public static String      JSON_ADDRESSTYPE           = "addresstype";

	// user agent strings
	public static String ANDROID_HTTP_USER_AGENT = "Mozilla/5.0 (Linux; U) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1";
	/**
	 * The backend and network code do not read these.
	 */
	public static String BB_HTTP_USER_AGENT = "Mozilla/5.0 (BlackBerry; U; BlackBerry AAAA; en-US) AppleWebKit/534.11+ (KHTML, like Gecko) Version/X.X.X.X Mobile Safari/534.11+";

}
