package com.zaldenex.framework11.model;

/**
 * A Response object is created and returned by the server. Can optionally contain an IModel object generated
 * by a parser. It is up to caller to determine if the result is successful before attempting to cast the
 * payload as it's match type.
 * 
 * 
 */
public class Response {
    public final static int OK = 0;
    public final static int UNKNOWN = -1;
    private IModel mPayload;
    private String mErrorText;
    private int mErrorCode;
    private int mRequestId;
    private String mLastModified;

    /**
     * The error code stays 0 (OK) for a payload response.
     */
    public Response(IModel payload) {
        mPayload = payload;
    }

    /**
     * The payload stays null here, so callers must check isError before using getPayload.
     */
    public Response(String errorText, int errorCode) {
        mErrorText = errorText;
        mErrorCode = errorCode;
    }

    public void setRequestId(int requestId) {
        this.mRequestId = requestId;
    }

    public int getRequestId() {
        return this.mRequestId;
    }

    /**
     * Returns true if an Error/Exception occurred during processing, false otherwise.
     * 
     * @return boolean
     */
    public boolean isError() {
        // Every code but OK counts as an error, UNKNOWN (-1) among them.
        if (getErrorCode() != OK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns zero if O.K (no error/no exception) or the error code otherwise.
     * 
     * @return int
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the error text, if any.
     * 
     */
    public String getErrorText() {
        return mErrorText;
    }

    public IModel getPayload() {
        return mPayload;
    }

    public void setLastModified(String s) {
        mLastModified = s;
    }

    public String getLastModified() {
        return mLastModified;
    }
}
