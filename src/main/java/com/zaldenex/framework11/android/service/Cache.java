/*
 * Keeps byte values in an SQLite table keyed by string, with each row holding its key, insertion
 * time in milliseconds, optional last-modified text and the value blob. The single instance opens
 * the database, makes sure the table exists and compiles its reusable statements, then drops
 * entries older than one day. A put removes any existing row for the key and inserts a fresh one,
 * tracking the total stored value bytes against the database's maximum size. A successful getBytes
 * or getString records the row's creation time and last-modified text, which getCreatedDate and
 * getLastModified then report for that latest read only.
 */
package com.zaldenex.framework11.android.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.service.AbstractPersistence;

public class Cache extends AbstractPersistence {

	/**
	 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000. Older entries are removed when
	 * the cache is built and whenever a put finds no room.
	 */
	private static long CACHE_MAX_AGE = 1000 * 60 * 60 * 24;
	private static String DB_NAME = "dubcache.db";
	private static String TABLE_NAME = "`_cache`";

	private static Cache mThis;

	/**
	 * Creates the instance on first call; that first call opens the database and runs the initial
	 * reclaim.
	 */
	public static Cache getInstance() {
		if (mThis == null) {
			mThis = new Cache();
		}
		return mThis;
	}

	// /////////////////////////////////////////////////////
	// Private properties
	// //////////////////////////////////////////////////////
	private SQLiteDatabase mDatabase;
	/**
	 * Compiled once in the constructor and reused; each use binds its parameters, runs, then
	 * clears the bindings so no value carries into the next call.
	 */
	private SQLiteStatement mQueryId;
	private SQLiteStatement mInsert;
	private SQLiteStatement mReclaim;
	private SQLiteStatement mDelete;

	/**
	 * Running total of stored value bytes: put adds each inserted length, while reclaim and delete
	 * recompute it from the table.
	 */
	private long mCurrentSize;
	/**
	 * Taken from the database's maximum size; put compares it against value bytes only, not keys
	 * or other columns.
	 */
	private long mMaxSize;
	
	/**
	 * Metadata of the most recent row found by getBytes.
	 */
	private long mCreatedDate;
	private String mLastModified;
	
	// /////////////////////////////////////////////////////
	// Private methods
	// //////////////////////////////////////////////////////

	private Cache() {
		Helper helper = new Helper(Backend.APP_CONTEXT);
		mDatabase = helper.getWritableDatabase();

		// The table is created before the statements are compiled because each statement refers to
		// it; both steps run in one transaction.
		try {
			mDatabase.beginTransaction();
			createTable(mDatabase);
			mMaxSize = mDatabase.getMaximumSize();
			mQueryId = mDatabase.compileStatement("SELECT `_id` FROM "
					+ TABLE_NAME + " WHERE `_key`=?");
			mInsert = mDatabase.compileStatement("INSERT INTO " + TABLE_NAME
					+ " VALUES (NULL,?,?,?,?)");
			mReclaim = mDatabase.compileStatement("DELETE FROM " + TABLE_NAME
					+ " WHERE `_created`<?");
			mDelete = mDatabase.compileStatement("DELETE FROM " + TABLE_NAME + " WHERE `_key`=?");
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
		// Besides dropping old rows, reclaim computes mCurrentSize, so the size total starts out
		// matching the table.
		reclaim(CACHE_MAX_AGE);
	}

	/** close the cursor and dispose */
	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * Column order matters: mInsert fills _id with NULL so SQLite assigns the rowid, then key,
	 * creation time, last-modified and value.
	 */
	private void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (`_id` INTEGER PRIMARY KEY, `_key` TEXT, `_created` INTEGER, `_lastmodified` TEXT, `_value` BLOB)");
	}

	/**
	 * LENGTH of a blob counts bytes; on an empty table SUM yields NULL, which simpleQueryForLong
	 * reads as 0.
	 */
	private void setCurrentSize() {
		SQLiteStatement stmt = null;
		try {
			stmt = mDatabase.compileStatement("SELECT SUM(LENGTH(`_value`))" + " FROM "
					+ TABLE_NAME);
			mCurrentSize = stmt.simpleQueryForLong();
		} finally {
			stmt.close();
			stmt = null;
		}
	}

	// /////////////////////////////////////////////////////
	// Public methods
	// //////////////////////////////////////////////////////

	/**
	 * insert a value to the repository by key
	 * 
	 * @param key
	 * @param value
	 */
	@Override
	public void put(String key, String value) {
		// A null key or value stores nothing; the string is encoded with C.DEFAULT_ENCODING, and
		// any exception is printed and the value dropped.
		if (key != null && value != null) {
			try {
				put(key, null, value.getBytes(C.DEFAULT_ENCODING));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as put(key, value) but also stores the last-modified text with the entry.
	 */
	@Override
	public void put(String key, String lastModified, String value) {
		if (key != null && value != null) {
			try {
				put(key, lastModified, value.getBytes(C.DEFAULT_ENCODING));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Return all keys in the table
	 * 
	 * @return array of key strings
	 */
	@Override
	public String[] keys() {
		// Stays null if the query throws; otherwise the array is sized from the row count, so an
		// empty table gives an empty array.
		String[] ret = null;
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery("SELECT `_key` FROM " + TABLE_NAME, null);
			if (cursor != null) {
				ret = new String[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					ret[i] = cursor.getString(0);
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return ret;
	}

	/**
	 * retrieve a string value from the repository by key
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public String getString(String key) {
		String ret;
		// Cleared first so that a miss leaves 0 and null rather than the metadata of an earlier
		// read.
		mCreatedDate = 0;
		mLastModified = null;
		byte[] value = getBytes(key);
		try {
			ret = (value == null ? null : new String(value,
					C.DEFAULT_ENCODING));
		} catch (Exception e) {
			ret = null;
			e.printStackTrace();
		}
		value = null;
		return ret;
	}
	
	public long getCreatedDate() {
		return mCreatedDate;
	}
	
	public String getLastModified() {
		return mLastModified;
	}

	/**
	 * retrieve a byte[] value from repository by key
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public byte[] getBytes(String key) {
		byte[] ret = null;
		Cursor cursor = null;
		try {
			// String.valueOf turns a null key into the text "null". Only the first matching row is
			// read; put removes an existing row before inserting, so a key normally has one row.
			cursor = mDatabase.rawQuery("SELECT `_value`,`_created`,`_lastmodified` FROM " + TABLE_NAME + " WHERE `_key`=?", new String[] { String.valueOf(key) });
			if (cursor.moveToNext()) {
				ret = cursor.getBlob(0);
				mCreatedDate = cursor.getLong(1);
				mLastModified = cursor.getString(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return ret;		
	}

	/**
	 * check of the repository contains a key already
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public boolean contains(String key) {
		boolean ret = false;
		mQueryId.bindString(1, key);
		try {
			// simpleQueryForString throws SQLiteDoneException when no row matches, which is the
			// ordinary not-found case.
			ret = mQueryId.simpleQueryForString() != null;
		} catch (SQLiteDoneException noterror) {
			ret = false;
		}
		mQueryId.clearBindings();
		return ret;
	}

	/**
	 * delete all items in the cache which are older than expiration
	 * 
	 * @param expiration
	 *            in millis
	 */
	@Override
	public void reclaim(long expiration) {
		// Rows created strictly before now minus expiration are deleted; with now at 100,000,000
		// and the one-day age, the cutoff is 13,600,000.
		mReclaim.bindLong(1, System.currentTimeMillis() - expiration);
		mReclaim.execute();
		mReclaim.clearBindings();
		setCurrentSize();
	}

	/**
	 * delete an item by its key (not id)
	 * 
	 * @param key
	 */
	@Override
	public void delete(String key) {
		mDelete.bindString(1, key);
		mDelete.execute();
		mDelete.clearBindings();
		setCurrentSize();
	}

	/**
	 * put a value into the repository
	 * 
	 * @param key
	 * @param value
	 */
	@Override
	public void put(String key, String lastModified, byte[] value) {
		// A value is admitted only if the total stays below the limit: with 900 bytes stored, a
		// 200-byte value and a 1,000-byte limit, 1,100 fails and nothing is stored. A replaced
		// key's old bytes still count in this check.
		if (mCurrentSize + value.length < mMaxSize) {
			if (contains(key)) {
				delete(key);
			}
			mInsert.bindString(1, key);
			// Creation time is the moment of insertion, so replacing a key restarts its age.
			mInsert.bindLong(2, System.currentTimeMillis());
			if (lastModified != null) {
				mInsert.bindString(3, lastModified);
			} else {
				mInsert.bindNull(3);
			}
			mInsert.bindBlob(4, value);
			mInsert.execute();
			mInsert.clearBindings();
			mCurrentSize = mCurrentSize + value.length;
		} else {
			// The rejected value is not retried after reclaiming; only later puts use the freed
			// space.
			reclaim(CACHE_MAX_AGE);
		}
	}

	// /////////////////////////////////////////////////////
	// Database helper
	// //////////////////////////////////////////////////////
	private class Helper extends SQLiteOpenHelper {

		public Helper(Context context) {
			// Version 4, whose keys are text; an upgrade from an older version drops the table and
			// all cached entries.
			super(context, DB_NAME, null, 4);
		}

		/**
		 * Runs only for a new database file; the constructor also creates the table with IF NOT
		 * EXISTS.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			createTable(db);
		}
	}

}
