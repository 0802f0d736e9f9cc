/*
 * Holds the settings of one outgoing server call: URI, method, body, credentials, timeout,
 * headers, caching, priority and parser choice. Callers set it up through a constructor or reset,
 * then the setters. The setPayload variants also switch the method to POST, and the model variants
 * add a JSON Content-Type header. getCacheKey derives and keeps a key, so the URI and payload
 * should be final before its first call.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.dto.IDTO;
import com.zaldenex.framework11.parser.IParser;

import java.util.Hashtable;

/**
 * 
 * A Request object is sent to the server.
 * 
 */
public class Request {
    /**
     * Priority runs from 1 to 10, with 5 as the default that every constructor and reset apply.
     * setPriority stores any int unchecked.
     */
    public final static int PRIORITY_MAX = 10;
    public final static int PRIORITY_MIN = 1;
    public final static int PRIORITY_NORM = 5;

    public final static int TYPE_GET = 0;
    public final static int TYPE_POST = 1;

    /**
     * The noCache argument and setNoCache pick CACHE_NEVER when true, otherwise
     * C.DEFAULT_CACHE_FLAG.
     */
    public final static int CACHE_NORMAL = 0;
    public final static int CACHE_ONLY = 1;
    public final static int CACHE_NEVER = 2;
    public final static int CACHE_REPLACE = 3;

    private String mUri;
    private byte[] mPayload;
    private boolean mNoParse;
    private int mRequestType;
    private int mParserType;
    private int mTimeoutSeconds;
    private Hashtable mProperties;
    private Credentials mCredentials;
    private int mCacheFlag = C.DEFAULT_CACHE_FLAG;
    private int mPriority;
    private int mRequestId;
    private IParser mParser;
    /**
     * Memoized by getCacheKey; null means the key is derived on the next call.
     */
    private String mCacheKey;

    public Request(String uri) {
        this(uri, null, null, TYPE_GET, 0, false);
    }

    public Request(String uri, Credentials credentials) {
        this(uri, credentials, null, TYPE_GET, 0, false);
    }

    /**
     * Priority starts at PRIORITY_NORM and parser type at 0, whatever the arguments. The shorter
     * constructors pass a GET with no body, a zero timeout and normal caching.
     */
    public Request(String uri, Credentials credentials, byte[] payload, int requestType,
            int timeout, boolean noCache) {
        mUri = uri;
        mPayload = payload;
        mCredentials = credentials;
        mRequestType = requestType;
        mTimeoutSeconds = timeout;
        mCacheFlag = noCache ? CACHE_NEVER : C.DEFAULT_CACHE_FLAG;
        mPriority = PRIORITY_NORM;
        mParserType = 0;
        mNoParse = false;
    }

    /**
     * Returns every field except the parser to its starting state so the object can be reused.
     * Clearing mCacheKey makes the next getCacheKey rebuild it.
     */
    public void reset() {
        mUri = null;
        mPayload = null;
        mCredentials = null;
        mRequestType = TYPE_GET;
        mTimeoutSeconds = 0;
        mCacheFlag = C.DEFAULT_CACHE_FLAG;
        mPriority = PRIORITY_NORM;
        mParserType = 0;
        mRequestId = 0;
        mNoParse = false;
        mProperties = null;
        mCacheKey = null;
    }

    public void setRequestId(int id) {
        mRequestId = id;
    }

    public int getRequestId() {
        return this.mRequestId;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getPriority() {
        return this.mPriority;
    }

    public void setParser(IParser parser) {
        this.mParser = parser;
    }

    public void setNoParse(boolean noParse) {
        this.mNoParse = noParse;
    }

    public boolean isNoParse() {
        return this.mNoParse;
    }

    public IParser getParser() {
        return this.mParser;
    }

    public void setParserType(int parserType) {
        this.mParserType = parserType;
    }

    public int getParserType() {
        return this.mParserType;
    }

    /**
     * Creates the table on first use, and a repeated name replaces the earlier value. A null name
     * or value makes Hashtable.put throw NullPointerException.
     */
    public void addProperty(String name, String value) {
        if (mProperties == null) {
            mProperties = new Hashtable();
        }
        mProperties.put(name, value);
    }

    public Hashtable getProperties() {
        return mProperties;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.mTimeoutSeconds = timeoutSeconds;
    }

    public void setCredentials(Credentials credentials) {
        this.mCredentials = credentials;
    }

    /**
     * Switches to POST and adds the header before encoding. If getBytes throws, the exception is
     * dropped and the earlier payload stays, though the method and header have already changed. A
     * null payload changes nothing.
     */
    public void setPayload(IDTO payload) {
        if (payload != null) {
            this.setRequestType(TYPE_POST);
            addProperty("Content-Type", C.CONTENT_TYPE_JSON);
            String s = payload.toJson();
            if (s != null) {
                try {
                    mPayload = s.getBytes(C.DEFAULT_ENCODING);
                } catch (Throwable x) {
                }
                s = null;
            }
        }
    }

    public void setPayload(JsonModel payload) {
        if (payload != null) {
            this.setRequestType(TYPE_POST);
            this.addProperty("Content-Type", C.CONTENT_TYPE_JSON);
            String s = payload.toJson();
            if (s != null) {
                try {
                    mPayload = s.getBytes(C.DEFAULT_ENCODING);
                } catch (Throwable x) {
                }
                s = null;
            }
        }
    }

    /**
     * Only a non-null array switches to POST; null clears the body but keeps the current request
     * type.
     */
    public void setPayload(byte[] payload) {
        if (payload != null) {
            this.setRequestType(TYPE_POST);
        }
        this.mPayload = payload;
    }

    public void setRequestType(int requestType) {
        this.mRequestType = requestType;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public void setCacheFlag(int flag) {
        this.mCacheFlag = flag;
    }

    public void setCacheKey(String s) {
        this.mCacheKey = s;
    }

    /**
     * The first call fixes the key. Later changes to the URI or payload don't alter it unless
     * setCacheKey(null) or reset runs first.
     */
    public String getCacheKey() {
        if (mCacheKey == null) {
            mCacheKey = makeCacheKey();
        }
        return mCacheKey;
    }

    public int getCacheFlag() {
        return mCacheFlag;
    }

    public int getTimeoutSeconds() {
        return this.mTimeoutSeconds;
    }

    public Credentials getCredentials() {
        return this.mCredentials;
    }

    public byte[] getPayload() {
        return this.mPayload;
    }

    public void setNoCache(boolean noCache) {
        this.mCacheFlag = noCache ? CACHE_NEVER : C.DEFAULT_CACHE_FLAG;
    }

    public String getUri() {
        return this.mUri;
    }

    public int getRequestType() {
        return this.mRequestType;
    }

    /**
     * For POST, the key is the URI text followed by Util.crc of the body, so POSTs to one URI are
     * told apart by body checksum, and a null URI becomes the text "null". Other request types use
     * the URI alone.
     */
    private String makeCacheKey() {
        String rc = null;
        if (getRequestType() == TYPE_POST) {
            rc = new StringBuilder(String.valueOf(getUri())).append(Util.crc(getPayload())).toString();
        } else {
            rc = getUri();
        }
        return rc;
    }

}
