/*
 * Opens the app's SQLite database through SQLiteOpenHelper, builds every table on first creation
 * and migrates older schemas one version step at a time, then offers insert, query, update, delete
 * and replace wrappers that take a table name. Each wrapper fetches the writable or readable
 * database on demand, catches any exception, reports it through Analytics.onErrorReport and
 * returns 0 or null instead of throwing. The download_book_info schema comes from
 * DownloadBookInfoTable.CREATE_TABLE_SQL and the setting table's first row from
 * SettingDao.SQL_INSERT_DEFAULT_SETTING. All queries share one SQLiteQueryBuilder and take turns
 * on it.
 */
package com.kk.kkyuwen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class DictDataBaseHelper extends SQLiteOpenHelper{
    
    /**
     * Newest schema version; the last upgrade step in onUpgrade migrates from 6, the version just
     * below it.
     */
    public static final int DATABASE_VERSION   = 7;
    private final static String TAG             = "DictDataBaseHelper";
  
    /**
     * File name removed by onDowngrade and by onUpgrade's lower-version branch.
     */
    public static final String DATABASE_NAME = "kkyuwen.db";
    /**
     * Shared by every query call; its table is reset on each call while holding its own monitor.
     */
    private SQLiteQueryBuilder queryBuilder;

    
    /**
     * Kept so the upgrade and downgrade callbacks can delete the database file.
     */
    private Context context;
    /**
     * The locale argument is handed to SQLiteOpenHelper as the database file name, and version
     * decides whether onCreate, onUpgrade or onDowngrade runs on first open.
     */
    public DictDataBaseHelper(Context context,String locale ,int version) {
        super(context,locale,null,version);        
        // get context
        this.context = context;
        queryBuilder = new SQLiteQueryBuilder();
    }
    /**
     * Runs once, when the file has no schema yet; IF NOT EXISTS lets each statement be repeated
     * without error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	  db.execSQL(
                  "CREATE TABLE IF NOT EXISTS \"setting\"( "
                          + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                          + "sdcard_path TEXT, "
                          + "text_size INTEGER, "
                          + "auto_download INTEGER, "
                          + "record_history INTEGER, "  
                          + "open_notification_bar INTEGER, "  
                          + "dictation_Interval INTEGER, "
                          + "dictation_Expression_Count INTEGER, "
                          + "dictation_Repeat_Number INTEGER, "
                          + "dictation_type INTEGER, "
                          + "current_book_id INTEGER, "
                          + "detail_sliding INTEGER, "
                          + "main_unit_prompt INTEGER, "
                          + "last_unit_studied_number INTEGER, "
                          + "zhineng_judge INTEGER, "
                          + "kewen_first_prompt INTEGER, "
                          + "dictation_first_prompt INTEGER, "   //听写第一次提示
                          + "mobile_aloud INTEGER, "
                          + "kkssid TEXT, "
                          + "info TEXT, "
                          + "record_first_prompt INTEGER, "   //录音中的提示
                          /*系统消息、语音提示、振动*/
                          + "allow_push INTEGER, "     
                          + "allow_push_voice INTEGER, "     
                          + "allow_push_vibrate INTEGER"
                          + ")");
          // Seeds the setting table right after it is created; the upgrade step from version 1
          // only updates the row with _id 1.
          db.execSQL(SettingDao.SQL_INSERT_DEFAULT_SETTING);

          
    db.execSQL(
            "CREATE TABLE IF NOT EXISTS \"download\"( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "resource_name TEXT, "
                    + "service_version INTEGER, "

                    + "service_userversion TEXT, "
                    + "support_version INTEGER, "

                    + "update_content TEXT, "
                    + "download_url TEXT, "
                    + "resource_size INTEGER, "
                    + "resource_md5 TEXT, "
                    + "local_download_version INTEGER, "
                    + "local_downloaded_size INTEGER, "
                    + "unzip_status INTEGER)");
         db.execSQL(
            "CREATE TABLE IF NOT EXISTS \"favorite_word\"( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "book_id INTEGER, "
                    + "word TEXT, "
                    + "pinyin TEXT, "
                    + "time INTEGER, "
                    + "type INTEGER, "
                    + "kewen_id INTEGER, "
                    + "kewen_number TEXT, "
                    + "unit_number INTEGER, "
                    + "unit_name TEXT, "
                    + "kewen_name TEXT)");
        db.execSQL(
        		"CREATE TABLE IF NOT EXISTS \"history_kewen\"( "
        		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        		+ "book_id INTEGER, " 
        		+ "kewen_id INTEGER, " 
        		+ "kewen_name TEXT, " 
        		+ "kewen_number TEXT, " 
        		+ "time INTEGER)");
        // The local_record and search_history definitions are repeated in onUpgrade cases 2 and 5,
        // so both copies must stay identical for fresh and upgraded databases to end with the same
        // columns.
        db.execSQL(
        		"CREATE TABLE IF NOT EXISTS \"local_record\"( "
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "kewen_id INTEGER, "
        				+ "rename TEXT, "
        				+ "local_file TEXT, "
        				+ "record_duration INTEGER, "
        				+ "record_time TEXT, "
        				+ "vid_value TEXT, "
        				+ "sha_value TEXT)");
        
        db.execSQL(
        		"CREATE TABLE IF NOT EXISTS \"search_history\"( "
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
        				+ "search_string TEXT, "
        				+ "search_type INTEGER, "
        				+ "search_time INTEGER)");
     
         // The same statement is the final upgrade step, keeping this table's schema in one place.
         db.execSQL(DownloadBookInfoTable.CREATE_TABLE_SQL);
         
    }
    /**
     * Migrates in place by running every step from oldVersion up to the newest.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            context.deleteDatabase(DATABASE_NAME);
        }else{
            // Cases deliberately fall through: oldVersion 3 runs the steps for 3, 4, 5 and 6 in
            // that order, then hits the break. A step must only assume the changes of the cases
            // above it.
            switch(oldVersion){
            case 1:
                db.execSQL(
                        "UPDATE \"setting\" SET main_unit_prompt=1 WHERE _id=1");
            case 2:

                // Existing setting rows receive each added column's DEFAULT value.
                db.execSQL(
                        "ALTER TABLE setting ADD COLUMN kkssid TEXT DEFAULT \"\"");  
                db.execSQL(
                        "ALTER TABLE setting ADD COLUMN info TEXT DEFAULT \"\""); 
                db.execSQL(
                		"CREATE TABLE IF NOT EXISTS \"local_record\"( "
                				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                				+ "kewen_id INTEGER, "
                				+ "rename TEXT, "
                				+ "local_file TEXT, "
                				+ "record_duration INTEGER, "
                				+ "record_time TEXT, "
                				+ "vid_value TEXT, "
                				+ "sha_value TEXT)");
            case 3:
                db.execSQL(
                        "ALTER TABLE setting ADD COLUMN record_first_prompt ETXT DEFAULT 1");
            case 4:
            	  db.execSQL(
            	            "ALTER TABLE setting ADD COLUMN allow_push INTEGER DEFAULT 1");  
            	            db.execSQL(
            	            "ALTER TABLE setting ADD COLUMN allow_push_voice INTEGER DEFAULT 1"); 
            	            db.execSQL(
            	            "ALTER TABLE setting ADD COLUMN allow_push_vibrate INTEGER DEFAULT 1");
            case 5:
            	db.execSQL(
                		"CREATE TABLE IF NOT EXISTS \"search_history\"( "
                				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
                				+ "search_string TEXT, "
                				+ "search_type INTEGER, "
                				+ "search_time INTEGER)");
            // Last step for every starting version from 1 to 6; the break keeps the default branch
            // from running after a successful migration.
            case 6:
                db.execSQL(DownloadBookInfoTable.CREATE_TABLE_SQL);
                break;
            // A starting version outside 1 to 6 is passed to DebugUtils.throwIfDebuggableWithCode
            // and no schema change is made.
            default:
                DebugUtils.throwIfDebuggableWithCode(oldVersion);
            break;
            }
          
        }
        
    }
    
    /**
     * Any move to a lower version deletes the whole file rather than migrating, so every stored
     * table is lost.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        context.deleteDatabase(DATABASE_NAME);
    }
    
    /**
     * Returns the new row id, -1 if SQLiteDatabase.insert reports an error, or 0 after a caught
     * exception.
     */
    public long insert(String table,ContentValues cv) {
    	long rowId = 0L;
		try {
			rowId = this.getWritableDatabase().insert(table,
					null, cv);
		} catch (Exception e) {
			// Element 0 of a fresh Throwable is this method's own frame, so the report gives the
			// file and line of the catch site, not where the exception arose.
			StackTraceElement mStackTraceElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReport(mStackTraceElement.getFileName() + ":"
					+ mStackTraceElement.getLineNumber(), e.toString());
		}
		return rowId; 
    }
   
    /**
     * Returns a cursor the caller must close, or null if the query threw.
     */
    public Cursor query(String table,String[] projection,String selection,String[] selectionArgs, String groupBy,
            String having, String sortOrder, String limit){
    	Cursor cursor = null;
    	SQLiteDatabase db = this.getReadableDatabase();
    	// setTables changes the shared builder, so the lock keeps a concurrent call from swapping
    	// the table between setTables and query.
    	synchronized (queryBuilder) {
    	queryBuilder.setTables(table);
        try {
            cursor = queryBuilder.query(
                db,            // The database to query
                projection,    // The columns to return from the query
                selection,     // The columns for the where clause
                selectionArgs, // The values for the where clause
                groupBy,       // How to group the rows
                having,       // Which row groups to keep
                sortOrder,     // The sort order
                limit);
        } catch (Exception e) {
        	StackTraceElement mStackTraceElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReport(mStackTraceElement.getFileName() + ":"
					+ mStackTraceElement.getLineNumber(), e.toString());
		}
    	}
        return cursor;
    }
    
    /**
     * Returns the number of rows removed, or 0 after a caught exception.
     */
    public int delete(String table,  String whereClause,  String[] whereArgs){
    	 int rowId = 0;
 		try {
 			rowId = this.getWritableDatabase().delete(table,whereClause,whereArgs);
 		} catch (Exception e) {
 			StackTraceElement mStackTraceElement = (new Throwable())
 					.getStackTrace()[0];
 			Analytics.onErrorReport(mStackTraceElement.getFileName() + ":"
 					+ mStackTraceElement.getLineNumber(), e.toString());
 		}
 		return rowId; 
    }
   /**
    * Returns the number of rows changed, or 0 after a caught exception.
    */
   public int  update(String table, ContentValues cv, String whereClause, String[] whereArgs){
	   int rowId = 0;
		try {
			rowId = this.getWritableDatabase().update(table,cv,whereClause,whereArgs);
		} catch (Exception e) {
			StackTraceElement mStackTraceElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReport(mStackTraceElement.getFileName() + ":"
					+ mStackTraceElement.getLineNumber(), e.toString());
		}
		return rowId; 
	   
   }
   
   /**
    * Uses SQLiteDatabase.replace, which inserts the row or replaces one that conflicts on a unique
    * key.
    */
   public long replace(String table,ContentValues cv){
	   long rowId = 0L;
		try {
			// Same return convention as insert: -1 from the database, 0 after a caught exception.
			rowId = this.getWritableDatabase().replace(table, null,cv);
		} catch (Exception e) {
			StackTraceElement mStackTraceElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReport(mStackTraceElement.getFileName() + ":"
					+ mStackTraceElement.getLineNumber(), e.toString());
		}
		return rowId; 
	   
   }
}
