/*
 * SQLite store of received push messages, one row per message id. It is created once through init
 * from AppCore and reached through getInstance. Writes go through updateMessage, which replaces
 * any earlier row with the same id.
 */
package com.torlarel.messages;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlarel.storage.StorageException;

/**
 * The push messages the app has received, kept in SQLite.
 */
public class BZMessageDatabase extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "messages.db";
	
	/**
	 * null until init runs.
	 */
	private static BZMessageDatabase sInstance;
	
	private BZMessageDatabase(Context context) {
		// Schema version 1; the file is created on first database access, not here.
		super(context, DATABASE_NAME, null, 1);
	}
	
	public static void init(Context context) {
		// The application context keeps the helper from holding a screen.
		sInstance = new BZMessageDatabase(context.getApplicationContext());
	}
	
	public static BZMessageDatabase getInstance() {
		return sInstance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// is_new holds 1 or 0, as updateMessage writes it.
		db.execSQL("CREATE TABLE messages (id TEXT PRIMARY KEY, tab_id TEXT, url TEXT, is_new INTEGER)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Stores the message as given, replacing the row with its id.
	 */
	public void updateMessage(BZMessageEntity message) throws StorageException {
		ContentValues values = new ContentValues();
		values.put("id", message.getId());
		values.put("tab_id", message.getTabId());
		values.put("url", message.getUrl());
		// SQLite has no boolean type, so true is stored as 1 and false as 0.
		values.put("is_new", message.isNew() ? 1 : 0);
		try {
			// replaceOrThrow is INSERT OR REPLACE: a row with the same id is deleted and the new
			// one is inserted, and a failure is thrown as SQLException rather than returned as -1.
			getWritableDatabase().replaceOrThrow("messages", null, values);
		} catch (SQLException e) {
			// Callers see only the checked StorageException, with the SQL error as its cause.
			throw new StorageException(e);
		}
	}
}
