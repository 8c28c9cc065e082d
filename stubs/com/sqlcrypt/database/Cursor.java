// Stand-in for the sqlcrypt encrypted-database library, which can't be had: it hands on to
// Android's own cursor.
package com.sqlcrypt.database;

import android.database.CursorWrapper;

public class Cursor extends CursorWrapper {
	public Cursor(android.database.Cursor cursor) {
		super(cursor);
	}
}
