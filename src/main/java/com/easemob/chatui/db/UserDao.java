/*
 * Stores the contact list in a private SQLite database file. saveContactList opens or creates the
 * file, makes the table if it is missing, then in one transaction deletes every row and writes one
 * row per contact, keyed by user name. The database is closed at the end of each call, so no
 * connection is held between saves.
 */
package com.easemob.chatui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatui.domain.User;

import java.util.List;

/**
 * 联系人表：the contact list kept in the chat database (table uers).
 */
public class UserDao {
	private static final String DB_NAME = "chat_contacts.db";
	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_HEADER = "header";

	private final Context mContext;

	public UserDao(Context context) {
		mContext = context.getApplicationContext();
	}

	/** Replaces the stored contacts with the given list. */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
					+ COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_HEADER + " TEXT)");
			db.beginTransaction();
			try {
				db.delete(TABLE_NAME, null, null);
				for (User user : contactList) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_NAME_ID, user.getUsername());
					values.put(COLUMN_NAME_NICK, user.getNick());
					values.put(COLUMN_NAME_HEADER, user.getHeader());
					// Replace rather than insert: if two contacts share a user name, one row is
					// left and the later one wins.
					db.replace(TABLE_NAME, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.close();
		}
	}
}
