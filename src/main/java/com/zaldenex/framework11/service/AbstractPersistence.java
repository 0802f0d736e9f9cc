/*
 * Base for string key/value stores. Subclasses supply the raw get, put, delete and key listing,
 * and this class adds byte-array, Hashtable and InputStream forms on top. Byte arrays become
 * strings through C.DEFAULT_ENCODING, Hashtables are written as JSON, and streams are copied into
 * a shared buffer before taking the byte-array path. Every form therefore ends in one of the
 * abstract put methods.
 */
package com.zaldenex.framework11.service;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.parser.JsonReader;
import com.zaldenex.framework11.parser.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class AbstractPersistence  {
	protected static final int DB_VERSION = 3;
	private ByteArrayOutputStream mWorkBAOS;
	
	protected abstract String getString(String pKey);
	
	protected abstract boolean contains(String pKey);
	
	protected abstract void put(String pKey, String pData);
	protected abstract void put(String pKey, String pLastModified, String pData);
	
	/**
	 * Does nothing unless a subclass overrides it.
	 */
	protected void reclaim(long pThreshold) {}
	protected abstract void delete(String pKey);

	protected abstract String[] keys();
	
	/**
	 * Deletes each key returned by keys(); a null list deletes nothing.
	 */
	public void clear() {
		String[] keys = keys();
		
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				delete(keys[i]);
			}
		}
	}
	
	/**
	 * A conversion failure is printed and nothing is stored.
	 */
	public void put(String pKey, byte[] payload) {
		try {
			put(pKey, new String(payload, C.DEFAULT_ENCODING));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void put(String pKey, String pLastModified, byte[] payload) {
		try {
			put(pKey, pLastModified, new String(payload, C.DEFAULT_ENCODING));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void put(String pKey, Hashtable pH) {
		if (pKey != null && pH != null) {
			JsonWriter writer = new JsonWriter();
			String json = writer.write(pH);
			put(pKey, json);
			writer = null;
			json = null;
		}
	}
	
	public byte[] getBytes(String pKey) {
		byte[] rc = null;
		
		if (pKey != null) {
			String json = getString(pKey);
			
			if (json != null) {
				try {
					rc = json.getBytes(C.DEFAULT_ENCODING);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				json = null;
			}
		}
		
		return rc;
	}
	
	/**
	 * Parses the stored string with JsonReader and returns the result only when it is a Hashtable.
	 * A missing key or any other result gives null.
	 */
	public Hashtable getHashtable(String pKey) {
		Hashtable rc = null;
		
		if (pKey != null) {
			JsonReader reader = new JsonReader();
			String json = getString(pKey);
			
			if (json != null) {
				Object o = reader.read(json);
				if (o instanceof Hashtable) {
					rc = (Hashtable)o;
				}
			}
			reader = null;
			json = null;
		}
		
		return rc;
	}
	
	/**
	 * Synchronized because every stream call shares mWorkBAOS. The stream must support mark. It is
	 * reset before reading so the copy starts at its mark, and reset again afterwards so the
	 * caller can reread it. An empty stream stores nothing.
	 */
	public synchronized void put(String pKey, InputStream payload) {
		if (pKey == null || payload == null || !payload.markSupported()) {
			return;
		}
		
		if (mWorkBAOS == null) {
			mWorkBAOS = new ByteArrayOutputStream(8192);
		}
		
		try {
			payload.reset();
			byte[] buffer = new byte[8192];
			int size = -1;
			
			while ((size = payload.read(buffer)) > 0) {
				mWorkBAOS.write(buffer, 0, size);
			}
			
			byte[] data = mWorkBAOS.toByteArray();
			if (data.length > 0) {
				put(pKey, data);
			}
			
			data = null;
			payload.reset();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Emptying the shared buffer here, even after a failure, keeps one call's bytes out of
			// the next.
			mWorkBAOS.reset();
		}
	}

	/**
	 * Does the same copy as the two-argument stream form, but stores through the overload that
	 * also takes pLastModified.
	 */
	public synchronized void put(String pKey, String pLastModified, InputStream payload) {
		// The first argument is the store key; the second, such as Cache's Last-Modified, may be
		// null.
		if (pKey == null || payload == null || !payload.markSupported()) {
			return;
		}
		
		if (mWorkBAOS == null) {
			mWorkBAOS = new ByteArrayOutputStream(8192);
		}
		
		try {
			payload.reset();
			byte[] buffer = new byte[8192];
			int size = -1;
			
			while ((size = payload.read(buffer)) > 0) {
				mWorkBAOS.write(buffer, 0, size);
			}
			
			byte[] data = mWorkBAOS.toByteArray();
			if (data.length > 0) {
				put(pKey, pLastModified, data);
			}
			
			data = null;
			payload.reset();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mWorkBAOS.reset();
		}
	}
}
