/*
 * The constructor makes sure the table exists, and every read, write and delete then works
 * directly against the helper's database. put inserts when contains finds no row for the key and
 * updates otherwise, while a null value deletes the key instead. Failures are printed and
 * swallowed, so callers get null, false or no change rather than an exception. Both put overloads
 * are synchronized on the instance, so their check-then-write steps do not interleave with each
 * other.
 */
package com.zaldenex.framework11.android.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.service.AbstractPersistence;
import com.zaldenex.framework11.util.StringArray;

/**
 * Persistent string key/value store in its own database with no expiry or size limit. Each method
 * gets the database from the helper and compiles its statement per call, closing it after use.
 */
public class Persistence extends AbstractPersistence {

	/**
	 * Synchronized, so concurrent first calls still create just one instance.
	 */
	public static synchronized Persistence getInstance() {
		if (mThis == null) {
			mThis = new Persistence();
		}
		return mThis;
	}

	// /////////////////////////////////////////////////////
	// Private properties
	// //////////////////////////////////////////////////////
	private Helper sqlHelper = new Helper(Backend.APP_CONTEXT.getApplicationContext());
	private static Persistence mThis;

	// /////////////////////////////////////////////////////
	// Constants
	// //////////////////////////////////////////////////////
	private static final String DB_NAME = "dubproperties.db";
	private static final String TABLE_NAME = "`_properties`";

		/**
		 * A null key skips the query and returns null; a missing key makes simpleQueryForString
		 * throw SQLiteDoneException, which also yields null.
		 */
		@Override
		public String getString(String key) {
			String ret = null;
			if (key != null) {
				SQLiteDatabase db = sqlHelper.getWritableDatabase();
				try (SQLiteStatement query = db.compileStatement("SELECT `_value` FROM " + TABLE_NAME + " WHERE `_key`=?")) {
					query.bindString(1, key);
					ret = query.simpleQueryForString();
				} catch (SQLiteDoneException noterror) {
					ret = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ret;
		}
		
		@Override
		public boolean contains(String key) {
			boolean ret = false;
			SQLiteDatabase db = sqlHelper.getWritableDatabase();
			// _id is an integer primary key and never NULL, so any matching row gives a non-null
			// string; no row throws SQLiteDoneException.
			try (SQLiteStatement query = db.compileStatement("SELECT `_id` FROM " + TABLE_NAME + " WHERE `_key`=?")) {
				query.bindString(1, key);
				ret = query.simpleQueryForString() != null;
			} catch (SQLiteDoneException noterror) {
				ret = false;
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return ret;
		}
		
		@Override
		public synchronized void put(String key, String value) {
			if (key != null) {
				// A null value means removal rather than storing NULL, so stored values are never
				// NULL.
				if (value == null) {
					delete(key);
				} else {
					if (!contains(key)) {
						SQLiteDatabase db = sqlHelper.getWritableDatabase();
						// NULL for _id lets SQLite assign the rowid; the remaining columns are key
						// then value.
						try (SQLiteStatement insert = db.compileStatement("INSERT INTO " + TABLE_NAME + " VALUES (NULL,?,?)")) {
							insert.bindString(1, key);
							insert.bindString(2, value);
							insert.executeInsert();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						SQLiteDatabase db = sqlHelper.getWritableDatabase();
						// Updates every row carrying this key, so the value stays consistent even
						// if a key has several rows.
						try (SQLiteStatement update = db.compileStatement("UPDATE " + TABLE_NAME + " SET `_value`=? WHERE `_key`=?")) {
							update.bindString(1, value);
							update.bindString(2, key);
							update.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
				}
			}
		}
		
		@Override
		public synchronized void put(String key, String lastModified, String value) {
			if (key != null) {
				if (value == null) {
					delete(key);
				} else {
					if (!contains(key)) {
						SQLiteDatabase db = sqlHelper.getWritableDatabase();
						try (SQLiteStatement insert = db.compileStatement("INSERT INTO " + TABLE_NAME + " VALUES (NULL,?,?)")) {
							insert.bindString(1, key);
							insert.bindString(2, value);
							insert.executeInsert();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						SQLiteDatabase db = sqlHelper.getWritableDatabase();
						try (SQLiteStatement update = db.compileStatement("UPDATE " + TABLE_NAME + " SET `_value`=? WHERE `_key`=?")) {
							update.bindString(1, value);
							update.bindString(2, key);
							update.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
				}
			}
		}		
		/**
		 * Return all keys in the table
		 * @return array of key strings
		 */
		@Override
		public String[] keys() {
			String[] ret = null;
			Cursor cursor = null;
			SQLiteDatabase db = sqlHelper.getWritableDatabase();
			try {
				cursor = db.query(TABLE_NAME, new String[] {"_key"}, null, null, null, null, null);
				// Returns null, not an empty array, when the table has no rows or the query fails.
				if (cursor != null && cursor.getCount() > 0) {
					StringArray arr = new StringArray();
					while (cursor.moveToNext()) {
						String key = cursor.getString(0);
						arr.add(key);
					}
					ret = arr.array(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cursor);
			}
			return ret;
		}
		
		@Override
		public void delete(String key) {
			SQLiteDatabase db = sqlHelper.getWritableDatabase();
			try (SQLiteStatement delete = db.compileStatement("DELETE FROM " + TABLE_NAME + " WHERE `_key`=?")) {
				delete.bindString(1, key);
				delete.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// /////////////////////////////////////////////////////
		// Private methods
		// //////////////////////////////////////////////////////

		/** close the cursor and dispose */
		private void close(Cursor cursor) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		private static void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (`_id` INTEGER PRIMARY KEY, `_key` TEXT,`_value` TEXT)");
		}

		private Persistence() { // singleton
			// Getting the database first lets the helper run onCreate or onUpgrade; CREATE TABLE
			// IF NOT EXISTS then covers an existing file that lacks the table.
			SQLiteDatabase db = sqlHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				createTable(db);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * When the stored version is lower than DB_VERSION, onUpgrade drops the table, losing
		 * every stored property.
		 */
		private class Helper extends SQLiteOpenHelper {

			public Helper(Context context) {
				super(context, DB_NAME, null, DB_VERSION);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				createTable(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				createTable(db);
			}

		}

	}
