/*
 * Reads image catalog data through MySQLiteHandler, opened with a password, and keeps the rows as
 * plain objects. These are classes, the sets of one class, the pictures of one set, and a history
 * of sets kept in a separate database file. Each public getter runs its loader, which creates its
 * handler on first use, opens the database, copies every cursor row into a reused list and closes
 * the database again. The getter then returns that same list instance. addImagesHistoryInfo writes
 * one set into the history table, which getImagesHistoryInfos later reads back.
 */
package com.privoLix.android.baoxiaotupian.provider;

import android.content.Context;

import com.privoLix.android.baoxiaotupian.R;
import com.privoLix.android.baoxiaotupian.util.MySQLiteHandler;
import com.sqlcrypt.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Images {
	 private final String TAG = "Images";
     /**
      * Passed to every MySQLiteHandler this class creates, for both the library and the history
      * database files.
      */
     private final String pwd = "DB_PASSWORD_PLACEHOLDER";
	 private Context mContext;

	 /**
	  * The class, set and group tables all live in the DB_LIB_FILE_NAME file; only the history
	  * table uses DB_HISTORY_FILE_NAME.
	  */
	 private String DB_LIB_FILE_NAME;
	 private String DB_HISTORY_FILE_NAME;
	 
	 private String CLASS_TABLE_NAME;
	 private String SET_TABLE_NAME;
	 private String GROUP_TABLE_NAME;
	 private String HISTORY_TABLE_NAME;
		
	/**
	 * Each list is created once and refilled in place by its loader, so a list returned earlier by
	 * a getter changes when that getter runs again. Each handler is created on first use and then
	 * kept.
	 */
	private List<ImagesClassInfo> imagesClassInfo = new ArrayList<ImagesClassInfo>();
	private MySQLiteHandler myClassSQLiteHandler = null;
	private List<ImagesSetInfo> imagesSetInfo = new ArrayList<ImagesSetInfo>();
	private MySQLiteHandler mySetSQLiteHandler = null;
	private List<ImagesGroupInfo> imagesGroupInfo = new ArrayList<ImagesGroupInfo>();
	private MySQLiteHandler myGroupSQLiteHandler = null;
	private List<ImagesSetInfo> imagesHistoryInfo = new ArrayList<ImagesSetInfo>();
	private MySQLiteHandler myHistorySQLiteHandler = null;
	
	private final String COLUMN_NAME_CLASS_ID = "class_id";
	private final String COLUMN_NAME_CLASS_NAME = "class_name";
	private final String COLUMN_NAME_CLASS_PAGE_URL = "class_frontPageURL";
	private final String COLUMN_NAME_CLASS_INFO = "class_info";
	private final String COLUMN_NAME_CLASS_RIGHTS = "class_rights";
	
	private final String COLUMN_NAME_SET_ID = "set_id";
	/**
	 * Linking columns reuse the parent's name: a set row's class_id matches a class row's
	 * class_id, and a group row's set_id matches a set row's set_id. The history table uses the
	 * same columns as the set table.
	 */
	private final String COLUMN_NAME_SET_CLASS_ID = "class_id";
	private final String COLUMN_NAME_SET_NAME = "set_name";
	private final String COLUMN_NAME_SET_PAGE_URL = "set_frontPageURL";
	private final String COLUMN_NAME_SET_INFO = "set_info";
	private final String COLUMN_NAME_SET_RIGHTS = "set_right";
	private final String COLUMN_NAME_SET_SET_URL = "set_URLserver";
	private final String COLUMN_NAME_SET_COUNT = "set_number";
	
	private final String COLUMN_NAME_GROUP_ID = "group_picid";
	private final String COLUMN_NAME_GROUP_SET_ID = "set_id";
	private final String COLUMN_NAME_GROUP_NAME = "group_picname";
	private final String COLUMN_NAME_GROUP_PIC_URL = "group_picURL";
	private final String COLUMN_NAME_GROUP_INFO = "group_picinfo";

	/**
	 * Resolves the database file and table names from string resources.
	 */
	public Images(Context c_Context){
		mContext = c_Context;
		DB_LIB_FILE_NAME = c_Context.getText(R.string.db_lib_file_name).toString();
		DB_HISTORY_FILE_NAME = c_Context.getText(R.string.db_history_file_name).toString();
		
		CLASS_TABLE_NAME = c_Context.getText(R.string.db_class_table_name).toString();
		SET_TABLE_NAME = c_Context.getText(R.string.db_set_table_name).toString();
		GROUP_TABLE_NAME = c_Context.getText(R.string.db_group_table_name).toString();
		HISTORY_TABLE_NAME = c_Context.getText(R.string.db_history_table_name).toString();		
	}
	
	/**
	 * Takes the file and table names directly instead of from resources; note that the history
	 * file name comes after the group table name.
	 */
	public Images(Context c_Context,String c_DBLibFileName,String c_DBClassTableName,String c_DBSetTableName,String c_DBGroupTableName,
			String c_DBHistoryFileName,String c_DBHistoryTableName){
		mContext = c_Context;
		DB_LIB_FILE_NAME = c_DBLibFileName;
		DB_HISTORY_FILE_NAME = c_DBHistoryFileName;
		
		CLASS_TABLE_NAME = c_DBClassTableName;
		SET_TABLE_NAME = c_DBSetTableName;
		GROUP_TABLE_NAME = c_DBGroupTableName;
		HISTORY_TABLE_NAME = c_DBHistoryTableName;
	}

	/**
	 * Builds the app-private path with a trailing slash. For package
	 * com.privoLix.android.baoxiaotupian it gives
	 * /data/data/com.privoLix.android.baoxiaotupian/files/data/.
	 */
	public static String getDBCacheDir(Context c_Context){
		return "/data/data/"+c_Context.getApplicationInfo().packageName+"/files/data/";
	}
	
	/**
	 * Returns true once the database was opened and read, even if the cursor was null or empty.
	 * Returns false if the file is missing, won't open, or any exception occurs. The database is
	 * then closed and the list keeps its earlier rows, or only some new rows if the failure came
	 * mid-loop.
	 */
	private boolean loadImagesClassInfo()
	{
		boolean ret = false;
		try{
			if(myClassSQLiteHandler == null)
				myClassSQLiteHandler = new MySQLiteHandler(mContext,CLASS_TABLE_NAME,DB_LIB_FILE_NAME,pwd);
			if(myClassSQLiteHandler.isDBFileExist() && myClassSQLiteHandler.openDB())
			{
				Cursor imageClassCursor = myClassSQLiteHandler.selectAllRows();
				if(imageClassCursor != null)
				{
					imageClassCursor.moveToFirst();
					// Clearing happens only once a cursor exists, so a null cursor leaves the
					// previous rows in place, while an empty result leaves the list empty.
					imagesClassInfo.clear();
					while(!imageClassCursor.isAfterLast()){
						ImagesClassInfo tmpClassInfo = new ImagesClassInfo();
						// Columns are looked up by name on every row, so the table's column order
						// does not matter.
						int columnIndex = imageClassCursor.getColumnIndex(COLUMN_NAME_CLASS_ID);
						tmpClassInfo.Id = imageClassCursor.getInt(columnIndex);
						columnIndex = imageClassCursor.getColumnIndex(COLUMN_NAME_CLASS_NAME);
						tmpClassInfo.Name = imageClassCursor.getString(columnIndex);
						columnIndex = imageClassCursor.getColumnIndex(COLUMN_NAME_CLASS_PAGE_URL);
						tmpClassInfo.PageUrl = imageClassCursor.getString(columnIndex);
						columnIndex = imageClassCursor.getColumnIndex(COLUMN_NAME_CLASS_INFO);
						tmpClassInfo.Info = imageClassCursor.getString(columnIndex);
						columnIndex = imageClassCursor.getColumnIndex(COLUMN_NAME_CLASS_RIGHTS);
						tmpClassInfo.Rights = imageClassCursor.getInt(columnIndex);
						imagesClassInfo.add(tmpClassInfo);
						imageClassCursor.moveToNext();
					}
					imageClassCursor.close();
				}
				myClassSQLiteHandler.closeDB();
				ret = true;
			}
		}
		catch(Exception e)
		{
			if(myClassSQLiteHandler != null)
				myClassSQLiteHandler.closeDB();
		}
		return ret;
	}
	private boolean loadImagesSetInfo(int classId)
	{
		boolean ret = false;
		try{
			if(mySetSQLiteHandler == null)
				mySetSQLiteHandler = new MySQLiteHandler(mContext,SET_TABLE_NAME,DB_LIB_FILE_NAME,pwd);
			if(mySetSQLiteHandler.isDBFileExist() && mySetSQLiteHandler.openDB())
			{
				// Filters by class through parallel column and value arrays; classId 7 becomes
				// {"class_id"} and {"7"}.
				Cursor imageSetCursor = mySetSQLiteHandler.selectRows(new String[]{COLUMN_NAME_SET_CLASS_ID}, new String[]{String.valueOf(classId)});
				if(imageSetCursor != null)
				{
					imageSetCursor.moveToFirst();
					// One list serves every class id, so loading class 7 after class 3 replaces
					// class 3's sets rather than adding to them.
					imagesSetInfo.clear();
					while(!imageSetCursor.isAfterLast()){
						ImagesSetInfo tmpSetInfo = new ImagesSetInfo();
						int columnIndex = imageSetCursor.getColumnIndex(COLUMN_NAME_SET_ID);
						tmpSetInfo.SetId = imageSetCursor.getInt(columnIndex);
						columnIndex = imageSetCursor.getColumnIndex(COLUMN_NAME_SET_CLASS_ID);
						tmpSetInfo.ClassId = imageSetCursor.getInt(columnIndex);
						columnIndex = imageSetCursor.getColumnIndex(COLUMN_NAME_SET_NAME);
						tmpSetInfo.Name = imageSetCursor.getString(columnIndex);
						columnIndex = imageSetCursor.getColumnIndex(COLUMN_NAME_SET_PAGE_URL);
						tmpSetInfo.PageUrl = imageSetCursor.getString(columnIndex);
						columnIndex = imageSetCursor.getColumnIndex(COLUMN_NAME_SET_INFO);
						tmpSetInfo.Info = imageSetCursor.getString(columnIndex);
						columnIndex = imageSetCursor.getColumnIndex(COLUMN_NAME_SET_RIGHTS);
						tmpSetInfo.Rights = imageSetCursor.getInt(columnIndex);
						columnIndex = imageSetCursor.getColumnIndex(COLUMN_NAME_SET_SET_URL);
						tmpSetInfo.SetUrl = imageSetCursor.getString(columnIndex);
						columnIndex = imageSetCursor.getColumnIndex(COLUMN_NAME_SET_COUNT);
						tmpSetInfo.Count = imageSetCursor.getInt(columnIndex);
						imagesSetInfo.add(tmpSetInfo);
						imageSetCursor.moveToNext();
					}
					imageSetCursor.close();
				}
				mySetSQLiteHandler.closeDB();
				ret = true;
			}
		}
		catch(Exception e)
		{
			if(mySetSQLiteHandler != null)
				mySetSQLiteHandler.closeDB();
		}
		return ret;
	}
	
	/**
	 * Follows the same open, read and close steps as loadImagesSetInfo, filtered on set_id, with
	 * each row becoming an ImagesGroupInfo.
	 */
	private boolean loadImagesGroupInfo(int setId)
	{
		boolean ret = false;
		try{
			if(myGroupSQLiteHandler == null)
				myGroupSQLiteHandler = new MySQLiteHandler(mContext,GROUP_TABLE_NAME,DB_LIB_FILE_NAME,pwd);
			if(myGroupSQLiteHandler.isDBFileExist() && myGroupSQLiteHandler.openDB())
			{
				Cursor imageGroupCursor = myGroupSQLiteHandler.selectRows(new String[]{COLUMN_NAME_GROUP_SET_ID}, new String[]{String.valueOf(setId)});
				if(imageGroupCursor != null)
				{
					imageGroupCursor.moveToFirst();
					imagesGroupInfo.clear();
					while(!imageGroupCursor.isAfterLast()){
						ImagesGroupInfo tmpGroupInfo = new ImagesGroupInfo();
						int columnIndex = imageGroupCursor.getColumnIndex(COLUMN_NAME_GROUP_SET_ID);
						tmpGroupInfo.SetId = imageGroupCursor.getInt(columnIndex);
						columnIndex = imageGroupCursor.getColumnIndex(COLUMN_NAME_GROUP_ID);
						tmpGroupInfo.PicId = imageGroupCursor.getInt(columnIndex);
						columnIndex = imageGroupCursor.getColumnIndex(COLUMN_NAME_GROUP_NAME);
						tmpGroupInfo.Name = imageGroupCursor.getString(columnIndex);
						columnIndex = imageGroupCursor.getColumnIndex(COLUMN_NAME_GROUP_PIC_URL);
						tmpGroupInfo.PicUrl = imageGroupCursor.getString(columnIndex);
						columnIndex = imageGroupCursor.getColumnIndex(COLUMN_NAME_GROUP_INFO);
						tmpGroupInfo.Info = imageGroupCursor.getString(columnIndex);
						imagesGroupInfo.add(tmpGroupInfo);
						imageGroupCursor.moveToNext();
					}
					imageGroupCursor.close();
				}
				myGroupSQLiteHandler.closeDB();
				ret = true;
			}
		}
		catch(Exception e)
		{
			if(myGroupSQLiteHandler != null)
				myGroupSQLiteHandler.closeDB();
		}
		return ret;
	}
	
	/**
	 * History rows use the set table's column names, so each one becomes an ImagesSetInfo. The
	 * handler is shared with addImagesHistoryInfo.
	 */
	private boolean loadImagesHistoryInfo()
	{
		boolean ret = false;
		try{
			if(myHistorySQLiteHandler == null)
				myHistorySQLiteHandler = new MySQLiteHandler(mContext,HISTORY_TABLE_NAME,DB_HISTORY_FILE_NAME,pwd);
			if(myHistorySQLiteHandler.isDBFileExist() && myHistorySQLiteHandler.openDB())
			{
				Cursor imageHistoryCursor = myHistorySQLiteHandler.selectAllRows();
				if(imageHistoryCursor != null)
				{
					imageHistoryCursor.moveToFirst();
					imagesHistoryInfo.clear();
					while(!imageHistoryCursor.isAfterLast()){
						ImagesSetInfo tmpSetInfo = new ImagesSetInfo();
						int columnIndex = imageHistoryCursor.getColumnIndex(COLUMN_NAME_SET_ID);
						tmpSetInfo.SetId = imageHistoryCursor.getInt(columnIndex);
						columnIndex = imageHistoryCursor.getColumnIndex(COLUMN_NAME_SET_CLASS_ID);
						tmpSetInfo.ClassId = imageHistoryCursor.getInt(columnIndex);
						columnIndex = imageHistoryCursor.getColumnIndex(COLUMN_NAME_SET_NAME);
						tmpSetInfo.Name = imageHistoryCursor.getString(columnIndex);
						columnIndex = imageHistoryCursor.getColumnIndex(COLUMN_NAME_SET_PAGE_URL);
						tmpSetInfo.PageUrl = imageHistoryCursor.getString(columnIndex);
						columnIndex = imageHistoryCursor.getColumnIndex(COLUMN_NAME_SET_INFO);
						tmpSetInfo.Info = imageHistoryCursor.getString(columnIndex);
						columnIndex = imageHistoryCursor.getColumnIndex(COLUMN_NAME_SET_RIGHTS);
						tmpSetInfo.Rights = imageHistoryCursor.getInt(columnIndex);
						columnIndex = imageHistoryCursor.getColumnIndex(COLUMN_NAME_SET_SET_URL);
						tmpSetInfo.SetUrl = imageHistoryCursor.getString(columnIndex);
						columnIndex = imageHistoryCursor.getColumnIndex(COLUMN_NAME_SET_COUNT);
						tmpSetInfo.Count = imageHistoryCursor.getInt(columnIndex);
						imagesHistoryInfo.add(tmpSetInfo);
						imageHistoryCursor.moveToNext();
					}
					imageHistoryCursor.close();
				}
				myHistorySQLiteHandler.closeDB();
				ret = true;
			}
		}
		catch(Exception e)
		{
			if(myHistorySQLiteHandler != null)
				myHistorySQLiteHandler.closeDB();
		}
		return ret;
	}
	
	/**
	 * Unlike the loaders, it doesn't check isDBFileExist or catch exceptions, so an error from the
	 * handler reaches the caller. The result is false only when openDB fails, and true otherwise,
	 * whatever createTable or replaceRow do.
	 */
	public boolean addImagesHistoryInfo(ImagesSetInfo historyInfo)
	{
		boolean ret = true;
		if(myHistorySQLiteHandler == null)
			myHistorySQLiteHandler = new MySQLiteHandler(mContext,HISTORY_TABLE_NAME,DB_HISTORY_FILE_NAME,pwd);
		if(myHistorySQLiteHandler.openDB())
		{
			// set_id is declared INTEGER PRIMARY KEY and every other column NOT NULL, so Name,
			// PageUrl, Info and SetUrl must not be null. set_right is declared TEXT, while the
			// history loader reads it back with getInt.
			String key[] = {COLUMN_NAME_SET_ID+ " INTEGER PRIMARY KEY", 
					COLUMN_NAME_SET_CLASS_ID+" INTEGER NOT NULL",
					COLUMN_NAME_SET_NAME + " TEXT NOT NULL",
					COLUMN_NAME_SET_PAGE_URL + " TEXT NOT NULL",
					COLUMN_NAME_SET_INFO + " TEXT NOT NULL",
					COLUMN_NAME_SET_RIGHTS + " TEXT NOT NULL",
					COLUMN_NAME_SET_SET_URL + " TEXT NOT NULL",
					COLUMN_NAME_SET_COUNT + " INTEGER NOT NULL"};
			myHistorySQLiteHandler.createTable(key);
			// Every value goes in as a string, in the same order as the column names; SetId 12 and
			// Count 30 are sent as "12" and "30".
			myHistorySQLiteHandler.replaceRow(new String[]{COLUMN_NAME_SET_ID, COLUMN_NAME_SET_CLASS_ID,
					COLUMN_NAME_SET_NAME,COLUMN_NAME_SET_PAGE_URL,COLUMN_NAME_SET_INFO,COLUMN_NAME_SET_RIGHTS,
					COLUMN_NAME_SET_SET_URL,COLUMN_NAME_SET_COUNT}, 
					new String[]{String.valueOf(historyInfo.SetId),String.valueOf(historyInfo.ClassId),historyInfo.Name,
					historyInfo.PageUrl,historyInfo.Info,String.valueOf(historyInfo.Rights),historyInfo.SetUrl,String.valueOf(historyInfo.Count)});
			myHistorySQLiteHandler.closeDB();
		}
		else
			ret = false;
		return ret;
	}
	
	/**
	 * The loader's boolean is ignored, so when the file is missing or won't open, the caller gets
	 * the rows of the last successful load, or an empty list if none happened.
	 */
	public List<ImagesClassInfo> getImagesClassInfos()
	{
		loadImagesClassInfo();
		return imagesClassInfo;
	}

	/**
	 * If the load fails, the returned list still holds the sets of the last class id that loaded,
	 * not of classId.
	 */
	public List<ImagesSetInfo> getImagesSetInfos(int classId)
	{
		loadImagesSetInfo(classId);
		return imagesSetInfo;
	}

	public List<ImagesGroupInfo> getImagesGroupInfos(int setId)
	{
		loadImagesGroupInfo(setId);
		return imagesGroupInfo;
	}
	
	public List<ImagesSetInfo> getImagesHistoryInfos()
	{
		loadImagesHistoryInfo();
		return imagesHistoryInfo;
	}

}
