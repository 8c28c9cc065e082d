/*
 * Wraps one table of a password-opened database, offering insert, replace, delete, update, count
 * and select helpers plus table create, drop and existence checks. The constructor records the
 * table name, file name and password and initialises the shared AssetsDatabaseManager; openDB then
 * fetches a handle from that manager into mysql, which every data method shares. Most data methods
 * call openDB themselves when mysql is null, so callers may skip opening, and closeDB clears the
 * handle so the next call reopens. Array overloads pack key/value pairs into ContentValues and
 * delegate, while the readOneColumn variants drain a select cursor into a string list and close
 * it.
 */
package com.privoLix.android.baoxiaotupian.util;

import android.content.Context;

import com.sqlcrypt.database.AssetsDatabaseManager;
import com.sqlcrypt.database.ContentValues;
import com.sqlcrypt.database.Cursor;
import com.sqlcrypt.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MySQLiteHandler {

	private Context context;

	private String Table_name;

	private String DB_file_name;

	private String pwd = "";

	/**
	 * Shared handle for all queries; null before the first successful open and after closeDB.
	 */
	private SQLiteDatabase mysql;

	public MySQLiteHandler(Context c_context, String c_Table_name,
			String c_DB_file, String c_PWD) {
		this.context = c_context;
		this.Table_name = c_Table_name;
		this.DB_file_name = c_DB_file;
		this.pwd = c_PWD;

		// Runs on every construction so that AssetsDatabaseManager.getManager in openDB has a
		// manager to return.
		AssetsDatabaseManager.initManager(context);

	}

	public boolean isDBFileExist() {

		// Checks a fixed path built from the package name, files/data and the file name, without
		// opening the database or asking the manager.
		File DBFile = new File("/data/data/" + context.getApplicationInfo().packageName
				+ "/files/data/" + DB_file_name);

		if (DBFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	// 初始化数据库
	public boolean openDB() {
		boolean result = false;

		try {

			AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();

			// Any handle still open is closed first, so calling openDB twice does not leave the
			// earlier one open.
			if (mysql != null && mysql.isOpen()) {
				mysql.close();
			}

			mysql = mg.getDatabase(DB_file_name, pwd);

			// True only when the manager returned a non-null handle that reports itself open.
			if (mysql != null && mysql.isOpen()) {
				result = true;
			}
		} catch (Exception e) {
			// On any exception the handle, if set, is closed and false is returned; the field
			// itself is not cleared.
			if (mysql != null) {
				mysql.close();
			}
			return false;
		}

		return result;
	}

	// 关闭数据库
	public boolean closeDB() {
		if (mysql != null) {
			mysql.close();
			// Nulling the field lets the lazy-open checks in the data methods reopen later; the
			// method returns true in every case.
			mysql = null;
		}
		return true;
	}

	// 插入新的记录
	public boolean insertRow(ContentValues cv) {

		boolean result = false;

		// The database is opened when no handle is held, which includes after closeDB.
		if (mysql == null) {
			openDB();
		}
		if (cv != null) {
			// A result of -1 counts as failure and any other row id as success; a null cv gives
			// false without a query.
			if (mysql.insert(Table_name, null, cv) != -1) {
				result = true;
			}
		}

		return result;
	}

	public boolean insertRow(String key[], String value[]) {
		// Both arrays must have the same non-zero length, else false with no database access; key
		// {"name","age"} with value {"a","3"} yields a two-column row.
		if (key.length == value.length && key.length != 0) {

			ContentValues cv = new ContentValues();

			for (int i = 0; i < key.length; i++) {
				cv.put(key[i], value[i]);
			}

			return insertRow(cv);
		}else {
			return false;
		}
	}

	public boolean replaceRow(ContentValues cv) {

		boolean result = false;

		if (mysql == null) {
			openDB();
		}
		if (cv != null) {
			// Uses the same -1 failure test as insertRow.
			if (mysql.replace(Table_name, null, cv) != -1) {
				result = true;
			}
		}

		return result;
	}
	
	public boolean replaceRow(String key[], String value[]) {
		if (key.length == value.length && key.length != 0) {

			ContentValues cv = new ContentValues();

			for (int i = 0; i < key.length; i++) {
				cv.put(key[i], value[i]);
			}

			return replaceRow(cv);
		}else {
			return false;
		}
	}

	// 删除记录
	public boolean deleteRow(String key, String value) {

		boolean result = false;

		if (mysql == null) {
			openDB();
		}
		// A null or empty key or value returns false; the "".equals checks are null-tolerant, so
		// their order is harmless.
		if (!"".equals(key) && key != null && !"".equals(value) && value != null) {
			// Key "id" and value "5" run with the clause "id=?" bound to "5"; success needs at
			// least one deleted row, so no match gives false.
			if (mysql.delete(Table_name, key + "=?", new String[] { value }) != 0) {
				result = true;
			}
		}

		return result;
	}

	// 删除所有记录
	public boolean deleteAllRows() {
		if (mysql == null) {
			openDB();
		}
		// An already empty table deletes zero rows and so returns false.
		if (mysql.delete(Table_name, null, null) != 0) {
			return true;
		}
		return false;
	}

	// 查询全部记录
	public Cursor selectAllRows() {
		if (mysql == null) {
			openDB();
		}
		Cursor cur = null;
		cur = mysql.rawQuery("SELECT * FROM " + Table_name, null);
		// Cursors come back positioned on the first row so callers can read at once.
		cur.moveToFirst();
		return cur;
	}
	
	// 缩小范围的数据量查询
	public Cursor selectRows(String[] key, String[] selectionArgs) {
		// Mismatched or empty arrays return null instead of a cursor, so callers must check for
		// null.
		if (key.length != selectionArgs.length || key.length == 0) {
			return null;
		} else {
			if (mysql == null) {
				openDB();
			}

			Cursor cur = null;
			String sql = "SELECT * FROM " + Table_name + " WHERE ";

			for (String str : key) {
				sql += str + "=? AND ";
			}

			// Keys {"a","b"} build "... WHERE a=? AND b=? AND ", and cutting at the last "AND"
			// leaves "... WHERE a=? AND b=? ".
			sql = sql.substring(0, sql.lastIndexOf("AND"));

			cur = mysql.rawQuery(sql, selectionArgs);
			cur.moveToFirst();
			return cur;
		}
	}
	
	// 翻页的数据量查询
	public Cursor selectRows(int start, int count) {
		if (mysql == null) {
			openDB();
		}
		Cursor cur = null;
		// SQLite reads "LIMIT x,y" as offset then row count: start=20, count=10 returns at most
		// rows 21 to 30.
		cur = mysql.rawQuery("SELECT * FROM " + Table_name + " LIMIT ?,?", new String[]{String.valueOf(start), String.valueOf(count)});
		cur.moveToFirst();
		return cur;
	}
	
	// 结合以上两种数据量查询的特性
	public Cursor selectRows(String[] key, String[] selectionArgs, int start, int count) {
		if (key.length != selectionArgs.length || key.length == 0) {
			return null;
		} else {
			if (mysql == null) {
				openDB();
			}

			Cursor cur = null;
			String sql = "SELECT * FROM " + Table_name + " WHERE ";

			for (String str : key) {
				sql += str + "=? AND ";
			}

			sql = sql.substring(0, sql.lastIndexOf("AND"));
			// LIMIT is appended only after the trailing AND has been trimmed.
			sql += " LIMIT ?,?";
			
			String arg[];
			
			arg = new String[selectionArgs.length + 2];
			
			for (int i = 0; i < selectionArgs.length; i++) {
				arg[i] = selectionArgs[i];
			}
			
			// Placeholders bind in order, so the two LIMIT values must follow every WHERE value;
			// with 2 keys, arg is {v0, v1, start, count}.
			arg[selectionArgs.length] = String.valueOf(start);
			arg[selectionArgs.length + 1] = String.valueOf(count);
			

			cur = mysql.rawQuery(sql, arg);
			cur.moveToFirst();
			return cur;
		}
	}

	// 缩小范围地查询某列的值
	public List<String> readOneColumn(int columnIndex, String[] key,
			String[] selectionArgs) {

		// A null cursor from selectRows yields an empty list.
		Cursor cur = selectRows(key, selectionArgs);
		List<String> list_result = new ArrayList<String>();

		if (cur != null && cur.getCount() != 0) {
			cur.moveToFirst();
			// A do-while fits because the cursor is already on the first row and the count is
			// non-zero; each row adds the value at columnIndex.
			do {
				list_result.add(cur.getString(columnIndex));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list_result;
	}
	
	public List<String> readOneColumn(int columnIndex) {

		Cursor cur = selectAllRows();
		List<String> list_result = new ArrayList<String>();

		if (cur != null && cur.getCount() != 0) {
			cur.moveToFirst();
			do {
				list_result.add(cur.getString(columnIndex));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list_result;
	}

	// 缩小范围地查询某列的值
	public List<String> readOneColumn(String columnName, String[] key,
			String[] selectionArgs) {

		Cursor cur = selectRows(key, selectionArgs);
		List<String> list_result = new ArrayList<String>();

		// An unknown column name gives -1, and the loop is skipped, returning an empty list.
		int columnIndex = cur != null ? cur.getColumnIndex(columnName) : -1;

		if (cur != null && cur.getCount() != 0 && columnIndex != -1) {
			cur.moveToFirst();
			do {
				list_result.add(cur.getString(columnIndex));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list_result;
	}

	// 缩小范围地查询某列的值，并且翻页
	public List<String> readOneColumn(String columnName, String[] key,
			String[] selectionArgs, int start, int count) {

		Cursor cur = selectRows(key, selectionArgs, start, count);
		List<String> list_result = new ArrayList<String>();
		int columnIndex = cur != null ? cur.getColumnIndex(columnName) : -1;

		if (cur != null && cur.getCount() != 0 && columnIndex != -1) {
			cur.moveToFirst();
			do {
				list_result.add(cur.getString(columnIndex));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list_result;
	}

	// 查询某列的值
	public List<String> readOneColumn(String columnName) {

		Cursor cur = selectAllRows();
		List<String> list_result = new ArrayList<String>();
		// An unknown column name gives -1 and an empty list.
		int columnIndex = cur.getColumnIndex(columnName);

		if (cur != null && cur.getCount() != 0 && columnIndex != -1) {
			cur.moveToFirst();
			do {
				list_result.add(cur.getString(columnIndex));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list_result;
	}

	// 查询某列的值，并且翻页
	public List<String> readOneColumn(String columnName, int start, int count) {

		Cursor cur = selectRows(start, count);
		List<String> list_result = new ArrayList<String>();
		// The cursor covers only the requested page, so at most count values are returned.
		int columnIndex = cur.getColumnIndex(columnName);

		if (cur != null && cur.getCount() != 0 && columnIndex != -1) {
			cur.moveToFirst();
			do {
				list_result.add(cur.getString(columnIndex));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list_result;
	}

	// 查询此数据库中总共有多少行
	public int getCount() {
		if (mysql == null) {
			openDB();
		}
		Cursor cur = null;
		int count;
		// COUNT(*) always yields exactly one row, which moveToFirst and getInt(0) read.
		cur = mysql.rawQuery("SELECT COUNT(*) FROM " + Table_name, null);
		cur.moveToFirst();
		count = cur.getInt(0);
		cur.close();

		return count;
	}

	// 编辑符合条件的行
	public boolean editRows(ContentValues cv, String whereClause) {
		boolean result = false;

		if (mysql == null) {
			openDB();
		}
		if (cv != null) {
			// The where clause is passed with no bound arguments, so it must hold literal values;
			// a null clause updates every row, and success needs at least one changed row.
			if (mysql.update(Table_name, cv, whereClause, null) > 0) {
				result = true;
			}
		}

		return result;
	}

	// 编辑符合条件的行
	public boolean editRows(String key[], String value[], String whereClause) {

		// Same length rule as insertRow: mismatched or empty arrays return false without touching
		// the database.
		if (key.length == value.length && key.length != 0) {

			ContentValues cv = new ContentValues();
			for (int i = 0; i < key.length; i++) {
				cv.put(key[i], value[i]);
			}
			return editRows(cv, whereClause);
		} else {
			return false;
		}
	}
	
	// 编辑所有行
	public boolean editAllRows(ContentValues cv) {

		// A null where clause makes editRows update all rows.
		return editRows(cv, null);

	}

	// 编辑所有行
	public boolean editAllRows(String key[], String value[]) {

		return editRows(key, value, null);

	}

	public boolean isTableExist() {
		if (mysql == null) {
			openDB();
		}
		// Looks the table up in sqlite_master, with the name bound as a parameter; any matching
		// row means it exists.
		Cursor cur = mysql.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { Table_name });
		boolean result = cur.getCount() > 0;
		cur.close();
		return result;
	}

	public boolean deleteTable() {
		if (mysql == null) {
			openDB();
		}
		String sql;
		sql = "DROP TABLE " + Table_name;
		// Returns true whenever execSQL returns.
		mysql.execSQL(sql);

		return true;
	}

	public boolean createTable(String[] key) {

		boolean result = false;

		if (mysql == null) {
			openDB();
		}

		// An empty key array returns false without running any SQL.
		if (key.length != 0) {
			String sql;
			// Each key is a full column definition placed verbatim: {"id INTEGER","name TEXT"}
			// builds "CREATE TABLE if not exists T(id INTEGER,name TEXT)" once the trailing comma
			// is cut; an existing table is left as is and true is still returned.
			sql = "CREATE TABLE if not exists " + Table_name + "(";

			for (String str : key) {
				sql += str + ",";
			}
			sql = sql.substring(0, sql.lastIndexOf(","));
			sql += ")";

			mysql.execSQL(sql);
			result = true;

		}

		return result;
	}

}
