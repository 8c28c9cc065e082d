// Stand-in for the sqlcrypt encrypted-database library, which can't be had. It hands on to
// Android's own SQLite; encryption is not reproduced: the password is taken and not used.
package com.sqlcrypt.database;

import android.content.Context;

import com.sqlcrypt.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens the app's databases from its files/data folder.
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager manager;
	private final File dir;

	private AssetsDatabaseManager(Context context) {
		dir = new File("/data/data/" + context.getApplicationInfo().packageName + "/files/data/");
	}

	public static void initManager(Context context) {
		manager = new AssetsDatabaseManager(context);
	}

	public static AssetsDatabaseManager getManager() {
		return manager;
	}

	/**
	 * Opens the named database, creating the file when it is missing.
	 */
	public SQLiteDatabase getDatabase(String name, String password) {
		dir.mkdirs();
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(new File(dir, name), null));
	}
}
