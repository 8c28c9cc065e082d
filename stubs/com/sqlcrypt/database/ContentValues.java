// Stand-in for the sqlcrypt encrypted-database library, which can't be had: it hands on to
// Android's own ContentValues.
package com.sqlcrypt.database;

public class ContentValues {
	public final android.content.ContentValues values = new android.content.ContentValues();

	public void put(String key, String value) {
		values.put(key, value);
	}
}
