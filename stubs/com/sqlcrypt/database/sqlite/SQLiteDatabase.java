// Stand-in for the sqlcrypt encrypted-database library, which can't be had: it hands on to
// Android's own SQLite, without encryption.
package com.sqlcrypt.database.sqlite;

import com.sqlcrypt.database.ContentValues;
import com.sqlcrypt.database.Cursor;

/**
 * Each method forwards to the wrapped Android database, unwrapping ContentValues and wrapping
 * cursors, so results and exceptions are Android's.
 */
public class SQLiteDatabase {
	private final android.database.sqlite.SQLiteDatabase db;

	public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void close() {
		db.close();
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new Cursor(db.rawQuery(sql, selectionArgs));
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values.values);
	}

	public long replace(String table, String nullColumnHack, ContentValues values) {
		return db.replace(table, nullColumnHack, values.values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values.values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}
}
