/*
 * Holds one process-wide set of credentials, namely an auth type, a token, a user name and a
 * password. Callers reach it through getInstance and clear it with reset.
 */
package com.zaldenex.framework11.model;

/**
 * Application credentials. <br>
 * Authentication token, individual user name and password.
 */
public class Credentials {

	public final static int SSO = 1;
	public final static int BASIC = 2;
	public final static int DOMAIN_AUTHENTICATION = 3;

	private int mType = BASIC;
	private String mToken;
	private String mUser;
	private String mPassword;

	/**
	 * Created on the first getInstance call and reused after that, so every caller shares and
	 * changes the same fields.
	 */
	private static Credentials mThis;

	public static Credentials getInstance() {
		if (mThis == null) {
			mThis = new Credentials();
		}
		return mThis;
	}

	/**
	 * Singleton.
	 */
	private Credentials() {
	}

	/**
	 * Session reset.
	 */
	public void reset() {
		mToken = null;
		mUser = null;
		mPassword = null;
		// The type goes back to BASIC, which is also the field's initial value.
		mType = BASIC;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getUser() {
		return mUser;
	}

	public void setUser(String user) {
		mUser = user;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

}
