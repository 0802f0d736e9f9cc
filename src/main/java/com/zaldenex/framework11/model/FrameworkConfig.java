package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.util.DUBEndpointUtil;

/**
 * Singleton for configuration of framework properties in a global space.
 * 
 */
public class FrameworkConfig implements IModel {
	/**
	 * Output constant for writing logs to standard output.
	 */
	public static int LOG_SYSTEM_OUT = 450;

	/**
	 * Output constant for writing logs to native debug by Framework11.
	 */
	public static int LOG_NATIVE = 451;

	/**
	 * Created lazily by getInstance. It holds no state of its own, because every setter writes
	 * static fields of C.
	 */
	private static FrameworkConfig mThis;

	/**
	 * Return the FrameworkConfig singleton instance.
	 * <p>
	 * N.B. Class not thread sensitive.
	 * 
	 * @return FrameworkConfig instance
	 */
	public static FrameworkConfig getInstance() {
		// Not synchronized, so two threads calling it first at the same moment can each create an
		// instance. Both write the same statics.
		return mThis == null ? (mThis = new FrameworkConfig()) : mThis;
	}

	/**
	 * Set this global cache behavior for the app.
	 * <p>
	 * Sets both the default cache flag and the endpoint utility's global
	 * cache flag.
	 * 
	 * @param cacheFlag
	 *            Global cache flag for network fallthrough and post-processing
	 */
	public void setGlobalCacheFlag(int cacheFlag) {
		// Both fields get the same value so that the default flag and DUBEndpointUtil stay in
		// step. Setting only one would let them diverge.
		C.DEFAULT_CACHE_FLAG = cacheFlag;
		DUBEndpointUtil.GLOBAL_CACHE_FLAG = cacheFlag;
	}

	/**
	 * Set the global debug log mode.
	 * <p>
	 * Valid values to pass are:
	 * <ol>
	 * <li>FrameworkConfig.LOG_NATIVE</li>
	 * <li>FrameworkConfig.LOG_SYSTEM_OUT</li>
	 * </ol>
	 * 
	 * @param log
	 *            Global debug location
	 */
	public void setDebugLog(int log) {
		// No check is made, so any int is stored, not only LOG_NATIVE or LOG_SYSTEM_OUT.
		C.DEBUG_LOG = log;
	}

	/**
	 * Set the flag as to whether this app is in debug mode or not.
	 * 
	 * @param on
	 *            On or off
	 */
	public void setIsDebug(boolean on) {
		C.DEBUG = on;
	}

	/**
	 * Set the external API key.
	 * 
	 * @param v
	 *            External API key
	 */
	public void setExternalApiKey(String v) {
		// Like every setter here, this changes a process-wide static that all later readers of C
		// see.
		C.DUB_EXTERNAL_API_KEY = v;
	}

	/**
	 * Set the tracking endpoint URL.
	 * 
	 * @param v
	 *            Endpoint URI
	 */
	public void setTrackingEndpointUrl(String v) {
		C.TRACK_USAGE_ENDPOINT = v;
	}

	/**
	 * Set this app's service tag, if being used.
	 * 
	 * @param v
	 *            service tag string
	 */
	public void setServiceTag(String v) {
		C.SERVICE_TAG = v;
	}

	/**
	 * Set the number of days for the window of time of ICAL events.
	 * 
	 * @param v
	 *            Number of days window
	 */
	public void setEventWindowDays(int v) {
		C.ICALENDAR_WINDOW_DAYS = v;
	}

	/**
	 * Set the connection timeout for network operations.
	 * 
	 * @param v
	 *            Connection timeout in millis.
	 */
	public void setConnectionTimeoutMillis(long v) {
		// The value is in milliseconds and is stored as given, with no range check.
		C.CONNECTION_TIMEOUT = v;
	}

	/**
	 * Set a new DUB Source value that changes the DUB network source property
	 * for this app.
	 * 
	 * @param v
	 *            dubSource parameter
	 */
	public void setDUBSource(String v) {
		C.DUB_SOURCE = v;
	}

	/**
	 * Set a new DUB API version value that changes the DUB network version
	 * property for this app.
	 * 
	 * @param v
	 *            DUB API version
	 */
	public void setDUBAPIVersion(String v) {
		C.DUB_API_VERSION = v;
	}

	/**
	 * Set this app's organization ID.
	 * 
	 * @param v
	 *            Organization ID
	 */
	public void setOrganization(String v) {
		C.ORGANIZATION = v;
	}

	/**
	 * Return a text representation of this class.
	 * 
	 * @return human readable text representation of the config data.
	 **/
	public String toString() {
		return C.DEBUG + ", " + C.DUB_EXTERNAL_API_KEY + ", "
				+ C.TRACK_USAGE_ENDPOINT;
	}
}
