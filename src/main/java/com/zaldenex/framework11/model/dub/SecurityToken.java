package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

/**
 * The hash is computed as soon as the token is built and again on each update(url).
 */
public class SecurityToken extends JsonModel {
	public static String DTO_TYPE = "SecurityToken";

	private String mSharedHashKey;

	/**
	 * Constructor
	 * 
	 * @param accessId
	 *            String
	 * @param sharedHashKey
	 *            String
	 * @param accessurl
	 *            String The uri of this request.
	 */
	public SecurityToken(String accessId, String sharedHashKey, String accessurl) {
		super(new Hashtable());

		// Must be assigned before doHashedAccessData below, or the key is still null and no
		// HashedAccessData gets written.
		mSharedHashKey = sharedHashKey;
		set("AccessId", accessId);
		set("Uri", accessurl);
		set("Version", "1.0");
		doHashedAccessData(accessurl);

	}

	/**
	 * Use this method to update the resource url on the client side.
	 * 
	 * Hashes the resource url into HashedAccessData and updates the resource url.
	 * 
	 * @param url
	 *            String The resource url to send to the server.
	 */
	public void update(String url) {

		set("Uri", url);
		doHashedAccessData(url);
	}

	/**
	 * Writes only when both the key and the url are non-null; otherwise any earlier
	 * HashedAccessData is left as it was.
	 */
	private void doHashedAccessData(String accessurl) {
		if ((mSharedHashKey != null) && (accessurl != null)) {
			set("HashedAccessData", Util.hmac(accessurl, mSharedHashKey));
		}

	}

}
