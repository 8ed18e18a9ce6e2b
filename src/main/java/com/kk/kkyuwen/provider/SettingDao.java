/*
 * Reads and writes a single row of app settings, the row whose _id is 1, through the content
 * resolver at DictProvider.SETTING_URI. It also holds the SQL that creates that table, seeds its
 * row and adds later columns. Each getter queries one column of that row, converts it, and falls
 * back to a fixed default when the row is missing or the query throws. Each setter sends a one-row
 * update and reports whether the resolver counted any updated row. All methods are static and keep
 * no state of their own, so the provider's table is the only shared state, and writes need the
 * seed row to exist because an update never inserts it.
 */
package com.kk.kkyuwen.provider;

import java.io.File;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;

public class SettingDao {

	//the setting table column name
	private static final String _ID = "_id";
	/**
	 * Table name used in the SQL strings below; the getters and setters reach the table through
	 * DictProvider.SETTING_URI rather than through this name.
	 */
	public static final String TABLE_SETTING = "setting";
	/**
	 * Each column constant must match the name the CREATE statement below spells out literally,
	 * because that statement does not reuse these constants; renaming a column means changing both
	 * places.
	 */
	public static final String COLUMN_TEXT_SIZE = "text_size";
	public static final String COLUMN_AUTO_DOWNLOAD = "auto_download";
	public static final String COLUMN_RECORD_HISTORY = "record_history";
	public static final String COLUMN_SDCARD_PATH = "sdcard_path";
	public static final String COLUMN_OPEN_NOTIFICATION_BAR = "open_notification_bar";
	/**
	 * The mixed-case spellings here and in the next two constants match the CREATE statement
	 * exactly; SQLite compares column names without regard to case, but keeping them identical
	 * keeps lookups by getColumnIndex predictable.
	 */
	public static final String COLUMN_DICTATION_INTERVAL = "dictation_Interval";
	public static final String COLUMN_DICTATION_EXPRESSION_COUNT = "dictation_Expression_Count";
	public static final String COLUMN_DICTATION_REPEAT_NUMBER = "dictation_Repeat_Number";
	public static final String COLUMN_DICTATION_TYPE = "dictation_type";
	public static final String COLUMN_CURRENT_BOOK_ID = "current_book_id";
	public static final String COLUMN_DETAIL_SLIDING = "detail_sliding";
	public static final String COLUMN_MAIN_UNIT_PROMPT = "main_unit_prompt";
	public static final String COLUMN_LAST_UNIT_STUDIED_NUMBER = "last_unit_studied_number";
	public static final String COLUMN_ZHINENG_JUDGE = "zhineng_judge";
	public static final String COLUMN_KEWEN_FIRST_PROMPT = "kewen_first_prompt";
	public static final String COLUMN_DICTATION_FIRST_PROMPT = "dictation_first_prompt";
	public static final String COLUMN_MOBILE_ALOUD = "mobile_aloud";
	/**
	 * kkssid and info are TEXT like sdcard_path, and their getters return an empty string, not a
	 * default path, when the row cannot be read.
	 */
	public static final String COLUMN_KKSSID = "kkssid";
	public static final String COLUMN_INFO = "info";
	// 第一次使用录音功能
	public static final String COLUMN_RECORD_FIRST_PROMPT = "record_first_prompt";
	
	// 推送相关的信息：是否允许推送，是否允许声音，是否允许震动
	private static final String COLUMN_ALLOW_PUSH = "allow_push";
	/**
	 * Like allow_push above, this column and the next are private, so other classes read and write
	 * them only through the isAllowPush and setAllowPush methods.
	 */
	private static final String COLUMN_ALLOW_PUSH_VOICE = "allow_push_voice";
	private static final String COLUMN_ALLOW_PUSH_VIBRATE = "allow_push_vibrate";
	
	
	/**
	 * The seed INSERT relies on this column order, because it lists its values by position without
	 * naming the columns; adding or moving a column here means adding or moving its value there
	 * too. IF NOT EXISTS makes running it again on an existing database a no-op. Flags are stored
	 * as INTEGER 0 or 1 and read back with a "> 0" test.
	 */
	public static final String SQL_CREATE_SETTING_TABLE = "CREATE " +
			"TABLE IF NOT EXISTS \"" +TABLE_SETTING + "\"(" +
			" _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"sdcard_path TEXT, " +
			"text_size INTEGER, " +
			"auto_download INTEGER, " +
			"record_history INTEGER, " +
			"open_notification_bar INTEGER, " +
			"dictation_Interval INTEGER, " +
			"dictation_Expression_Count INTEGER, " +
			"dictation_Repeat_Number INTEGER, " +
			"dictation_type INTEGER, " +
			"current_book_id INTEGER, " +
			"detail_sliding INTEGER, " +
			"main_unit_prompt INTEGER, " +
			"last_unit_studied_number INTEGER, " +
			"zhineng_judge INTEGER, " +
			"kewen_first_prompt INTEGER, " +
			"dictation_first_prompt INTEGER, " +
			"mobile_aloud INTEGER, " +
			"kkssid TEXT, " +
			"info TEXT, " +
			"record_first_prompt INTEGER, " +
			"allow_push INTEGER, " +
			"allow_push_voice INTEGER, " +
			"allow_push_vibrate INTEGER)";
	/**
	 * Forces main_unit_prompt on for the settings row; because it targets only _id 1, it changes
	 * nothing if the seed row is absent.
	 */
	public static final String SQL_SET_MAIN_UNIT_PROMPT = "UPDATE \"" +TABLE_SETTING + "\" " +
			"SET main_unit_prompt=1 " +
			"WHERE _id=1";
	/**
	 * Each ALTER statement adds one column to an existing table, and rows already present take the
	 * DEFAULT, so an older settings row gets an empty kkssid here and an empty info from the next
	 * statement. SQLite raises an error if the column already exists, so each statement can run
	 * only once per database.
	 */
	public static final String SQL_ADD_KKSSID = "ALTER TABLE " +TABLE_SETTING + " " +
											"ADD COLUMN kkssid ETXT DEFAULT \"\"";
	public static final String SQL_ADD_INFO = "ALTER TABLE " +TABLE_SETTING + " " +
			"ADD COLUMN info ETXT DEFAULT \"\"";
	/**
	 * Rows that exist before this statement get record_first_prompt set to 1 by the default, the
	 * same value the seed row uses.
	 */
	public static final String SQL_ADD_RECORD_FIRST_PROMPT = "ALTER TABLE " +
			TABLE_SETTING + " " + "ADD COLUMN record_first_prompt ETXT DEFAULT 1";
	/**
	 * This statement and the next two default the push flags to 1 for rows created before them,
	 * the same value the seed INSERT uses, so upgraded and fresh databases both start with push,
	 * its sound and its vibration on.
	 */
	public static final String SQL_ADD_ALLOW_PUSH = "ALTER TABLE " +
			TABLE_SETTING + " " + "ADD COLUMN allow_push INTEGER DEFAULT 1";
	public static final String SQL_ADD_ALLOW_PUSH_VOICE = "ALTER TABLE " +
			TABLE_SETTING + " " + "ADD COLUMN allow_push_voice INTEGER DEFAULT 1";
	public static final String SQL_ADD_ALLOW_PUSH_VIBRATE = "ALTER TABLE " +
			TABLE_SETTING + " " + "ADD COLUMN allow_push_vibrate INTEGER DEFAULT 1";
	
	/**
	 * setTextSize accepts only these three sizes, and getTextSize falls back to TEXT_SIZE_SMALL
	 * when nothing can be read.
	 */
	public static final int TEXT_SIZE_SMALL = 1;
	public static final int TEXT_SIZE_MEDIUM = 2;
	public static final int TEXT_SIZE_LARGE = 3;
	
	/**
	 * Only these two values pass the type check in setDictationSettings; the seed row uses
	 * DICTATION_MODE_WRITE.
	 */
	public static final int DICTATION_MODE_LISTEN = 1;
	public static final int DICTATION_MODE_WRITE = 2;
	
	/**
	 * Flags are written as these two integers, but readers treat any value above zero as on, so a
	 * stored 2 reads as true and -1 reads as false.
	 */
	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;
	
	/**
	 * Seeds the single row with one value per column, in CREATE order: the path, small text size,
	 * then auto download, history and notification bar on, interval 1800, expression count 1,
	 * repeat number 2, write mode, book id 0, detail sliding and main unit prompt on, last unit 0,
	 * the next three prompts on, mobile aloud off, empty kkssid and info, and finally the record
	 * prompt and three push flags on.
	 */
	public static final String SQL_INSERT_DEFAULT_SETTING = "INSERT INTO \"" +TABLE_SETTING + "\" " +
			"VALUES " +
			"(1," + 
			"\"" + getDefaultSdcardPath() + "\"," + 
			TEXT_SIZE_SMALL + ", " +
			FLAG_ON + ", " +
			FLAG_ON + ", " +
			FLAG_ON + ", " +
			"1800" + ", " +
			"1" + ", " +
			"2" + ", " +
			DICTATION_MODE_WRITE + ", " +
			"0" + ", " + //DEFAULT BOOK ID
			FLAG_ON + ", " +
			FLAG_ON + ", " +
			"0" + ", " +
			FLAG_ON + ", " +
			FLAG_ON + ", " +
			FLAG_ON + ", " +
			"0" + ", " + //mobileAloud
			"\"\", \"\", " +
			FLAG_ON + ", " +  //recordFirstPrompt
			FLAG_ON + ", " +  //allow push
			FLAG_ON + ", " +  //allow push voice
			FLAG_ON + ")";    //allow push vibrate
	

    /**
     * Instances hold nothing, since every member is static and callers use the class directly.
     */
    public SettingDao() {
    }
    
    /**
     * Returns the stored size for row 1, or TEXT_SIZE_SMALL (1) when the cursor is null or empty,
     * or when anything in the query throws. The stored value is returned as it is, without
     * checking it against the three allowed sizes.
     */
    public static int getTextSize(Context context) {
    	final String[] projection = {COLUMN_TEXT_SIZE};
    	int textSize = TEXT_SIZE_SMALL;
    	// Declared outside the try so that the finally block can close it even when a later step
    	// throws after the query has assigned it.
    	Cursor cursor = null;
    	try {
    		cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
	      			  									projection, _ID + "=1", null, null);
    		
	    	 // The count check keeps moveToFirst and getInt off an empty cursor, which is what
	    	 // happens when row 1 was never inserted; the default then stands.
	    	 if(cursor != null && cursor.getCount() > 0) {
	    		cursor.moveToFirst();
	    		// The column index is looked up by name; with a one-column projection it resolves
	    		// to index 0.
	    		int textSizeColumn = cursor.getColumnIndex(COLUMN_TEXT_SIZE);
	    		textSize = cursor.getInt(textSizeColumn);
	    	}
    	} catch(Exception e) {
    		// Element 0 of a freshly created Throwable's stack trace is this method's own frame,
    		// so the report carries this file's name and the line of this statement, not the place
    		// where the exception arose.
    		StackTraceElement ste = new Throwable().getStackTrace()[0];
    		Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	} finally {
    		if(cursor != null) {
    			cursor.close();
    		}
    	}
    	
    	return textSize;
    }

    /**
     * Defaults to on: the flag starts at 1, so a missing row or a failed query returns true, while
     * a stored 0 returns false.
     */
    public static boolean isAutoDownload(Context context) {
    	final String[] projection = {SettingDao.COLUMN_AUTO_DOWNLOAD};
	      Cursor cursor = null;
    	int autoDownload = 1;
    	try {
    		cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
    				projection, _ID + "=1", null, null);
	    	if(cursor != null && cursor.getCount() > 0) {
	    		cursor.moveToFirst();
	    		int autoColumn = cursor.getColumnIndex(COLUMN_AUTO_DOWNLOAD);
	    		autoDownload = cursor.getInt(autoColumn);
	    	} 
    	} catch (Exception e) {
    		StackTraceElement ste = new Throwable().getStackTrace()[0];
    		Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	} finally {
    		if(cursor != null) {
    			cursor.close();
    		}
    	}
		// The "> 0" test maps 1 to true and maps 0 or any negative value to false.
		return autoDownload > 0 ? true : false;
    }

    /**
     * Like isAutoDownload, this returns true when row 1 cannot be read, which matches the FLAG_ON
     * the seed row stores.
     */
    public static boolean isRecordHistory(Context context) {
   	 final String[] projection = {SettingDao.COLUMN_RECORD_HISTORY};
   	 	Cursor cursor = null;
	     int recordHistoryFlag = 1;
	     try {
	    	cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
					projection, _ID + "=1", null, null);
	   	 	if(cursor != null && cursor.getCount() > 0) {
	   		 cursor.moveToFirst();
	   		 int historyColumn = cursor.getColumnIndex(COLUMN_RECORD_HISTORY);
	   		 recordHistoryFlag = cursor.getInt(historyColumn);
	   	 	}
	     } catch (Exception e) {
	    	 StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	 Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } finally {
	    	 if(cursor != null) {
		    	 cursor.close();
		     }
	     }
	    
    	return recordHistoryFlag > 0 ? true : false;
    }
    
    /**
     * Returns true when row 1 cannot be read, which matches the seed value FLAG_ON.
     */
    public static boolean isOpenNotificationBar(Context context) {
      	final String[] projection = {SettingDao.COLUMN_OPEN_NOTIFICATION_BAR};
      	Cursor cursor = null;
   	    int openNotificationBarFlag = 1;
   	    try {
   	    	cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
   					projection, _ID + "=1", null, null);
	   	   	if(cursor != null && cursor.getCount() > 0) {
	   	   		cursor.moveToFirst();
	   	   		int openNotificationBarColumn = cursor.getColumnIndex(COLUMN_OPEN_NOTIFICATION_BAR);
	   		    openNotificationBarFlag = cursor.getInt(openNotificationBarColumn);
	   	   	}
   	    } catch (Exception e) {
   	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
   	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
   	    } finally {
   	    	if (cursor != null) {
   	    		cursor.close();
   	    	}
   	    }
   	   
	   return openNotificationBarFlag > 0 ? true : false;
    }

    /**
     * Returns 0 when nothing can be read, the same value the seed row stores, so this result alone
     * cannot tell a fresh install from a failed read.
     */
    public static int getCurrentBookId(Context context) {
    	Cursor cursor = null;
    	int currentBookId = 0;
    	try {
    		final String[] projection = {COLUMN_CURRENT_BOOK_ID};
    		cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
    				projection, _ID + "=1", null, null);
	    	if(cursor != null && cursor.getCount() > 0) {
	    		cursor.moveToFirst();
	    		int bookIdColumn = cursor.getColumnIndex(COLUMN_CURRENT_BOOK_ID);
	    		currentBookId = cursor.getInt(bookIdColumn);
	    	}
    	} catch (Exception e) {
    		StackTraceElement ste = new Throwable().getStackTrace()[0];
    		Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	} finally {
    		if(cursor != null) {
    			cursor.close();
    		}
    	}

        return currentBookId;
    }

    /**
     * Plain holder for the four dictation columns. A new instance has all four fields at 0, and
     * getDictationSettings returns it that way when row 1 cannot be read.
     */
    public static class DictationSettings {
    	/**
    	 * Stored in dictation_Interval; the seed row puts 1800 here.
    	 */
    	public int interval;
    	public int expressionCount;
    	public int repeatNumber;
    	/**
    	 * Expected to be DICTATION_MODE_LISTEN or DICTATION_MODE_WRITE, since setDictationSettings
    	 * rejects any other value.
    	 */
    	public int type;
    	
    	public DictationSettings() {}
    	
    	/**
    	 * Copies the four ints one by one, so later changes to the copy leave the source alone.
    	 * The source must not be null, or the first field access throws NullPointerException.
    	 */
    	public DictationSettings(DictationSettings settings) {
    		interval = settings.interval;
    		expressionCount = settings.expressionCount;
    		repeatNumber = settings.repeatNumber;
    		type = settings.type;
    	}
    }
    /**
     * Reads all four dictation columns in one query of row 1. When the row is missing or the query
     * throws, every field stays 0, including type, which is not a valid mode; passing such a
     * result straight to setDictationSettings returns false and writes nothing.
     */
    public static DictationSettings getDictationSettings(Context context) {
    	DictationSettings settings = new DictationSettings();
        final String[] projection = {COLUMN_DICTATION_INTERVAL,
				COLUMN_DICTATION_EXPRESSION_COUNT,
				COLUMN_DICTATION_REPEAT_NUMBER,
				COLUMN_DICTATION_TYPE};
        Cursor cursor = null;
        try {
        	cursor = context.getContentResolver().query(
             		DictProvider.SETTING_URI, 
             		projection, _ID + "=1", null, null);
             if(cursor != null && cursor.getCount() > 0) {
             	cursor.moveToFirst();
             	// The indexes are looked up by name, so the order of the projection above does not
             	// have to match the order of the reads below.
             	int intervalColumn = cursor.getColumnIndex(COLUMN_DICTATION_INTERVAL);
             	int expressionCountColumn = cursor.getColumnIndex(
             								COLUMN_DICTATION_EXPRESSION_COUNT);
             	int reapetNumberColumn = cursor.getColumnIndex(COLUMN_DICTATION_REPEAT_NUMBER);
             	int typeColumn = cursor.getColumnIndex(COLUMN_DICTATION_TYPE);
             	
             	// If a read throws part way through, the fields already assigned keep their values
             	// and the rest stay 0, because the object is still returned after the catch.
             	settings.interval = cursor.getInt(intervalColumn);
             	settings.expressionCount = cursor.getInt(expressionCountColumn);
             	settings.repeatNumber = cursor.getInt(reapetNumberColumn);
             	settings.type = cursor.getInt(typeColumn);
             }
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
        	if(cursor != null) {
        		cursor.close();
        	}
        }
    	
    	return settings;
    }

    /**
     * Starts from an empty string and returns getDefaultSdcardPath() whenever the result is null
     * or empty. A missing row, a failed query and a blank stored path all therefore yield the
     * current external storage directory.
     */
    public static String getSdcardPath(Context context) {
        final String[] projection = {SettingDao.COLUMN_SDCARD_PATH};
        String sdcardPath = "";
        Cursor cursor = null;
        try {
        		cursor = context.getContentResolver().query(
        				DictProvider.SETTING_URI, projection, _ID + "=1", null, null);
        		if(cursor != null && cursor.getCount() > 0) {
        			cursor.moveToFirst();
        			int pathColumn = cursor.getColumnIndex(COLUMN_SDCARD_PATH);
        			sdcardPath = cursor.getString(pathColumn);
        		}
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } finally {
        	if(cursor != null) {
        		cursor.close();
        	}
        }

       // TextUtils.isEmpty is true for both null and "", which covers a NULL column as well as a
       // stored empty string.
       return TextUtils.isEmpty(sdcardPath) ? getDefaultSdcardPath() : sdcardPath;
    }
    
    /**
     * Returns "" when row 1 cannot be read; on databases upgraded with SQL_ADD_KKSSID, the column
     * default is also an empty string.
     */
    public static String getKkssid(Context context) {
    	
    	final String[] projection = {COLUMN_KKSSID};
    	Cursor cursor = null;
    	String kkssid = "";
    	try {
    		
    		cursor = context.getContentResolver().query(
    				DictProvider.SETTING_URI, projection, _ID + "=1", null, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			int kkssidColumn = cursor.getColumnIndex(COLUMN_KKSSID);
    			kkssid = cursor.getString(kkssidColumn);
    		}
    		
    	} catch (Exception e) {
    		StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	
    	return kkssid;
    }
    
    /**
     * Follows the same pattern as getKkssid for the info column, with "" as the fallback.
     */
    public static String getInfo(Context context) {
    	
    	final String[] projection = {COLUMN_INFO};
    	Cursor cursor = null;
    	String info = "";
    	try {
    		
    		cursor = context.getContentResolver().query(
    				DictProvider.SETTING_URI, projection, _ID + "=1", null, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			int infoColumn = cursor.getColumnIndex(COLUMN_INFO);
    			info = cursor.getString(infoColumn);
    		}
    		
    	} catch (Exception e) {
    		StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	
    	return info;
    }

    ///////////////////////setting modify method start/////////////////
    
    public static boolean setTextSize(Context context, int textSize) {
    	 // Stays 0 when the update throws, so any failure comes out as false at the end.
    	 int result = 0;
    	// Only sizes 1 to 3 pass. For example, 0 or 4 returns false before the provider is called,
    	// and the stored size is left untouched.
    	if(textSize != SettingDao.TEXT_SIZE_SMALL &&
         		textSize != SettingDao.TEXT_SIZE_MEDIUM &&
         		textSize != SettingDao.TEXT_SIZE_LARGE) {
         	return false;
        }
         
        ContentValues settingValues = new ContentValues();
        settingValues.put(SettingDao.COLUMN_TEXT_SIZE, textSize);
        try {
        	// The resolver returns a count of updated rows. With the _id=1 selection, that count
        	// is positive only when the row exists.
        	result = context.getContentResolver().update(
             		DictProvider.SETTING_URI,
             		 		settingValues, _ID + "=1", null);
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        } 
        // True only when the resolver reports at least one updated row; a missing row or a caught
        // exception yields false.
        return result > 0 ? true : false;
    }
    
    /**
     * Stores true as 1 and false as 0, the encoding that isAutoDownload reads back with "> 0".
     */
    public static boolean setAutoDownload(Context context, boolean autoDownload) {
    	 int result = 0;
    	 // The boolean becomes 1 or 0, the same numbers that FLAG_ON and FLAG_OFF name.
    	 int value = autoDownload ? 1 : 0;
         ContentValues settingValues = new ContentValues();
    	 settingValues.put(SettingDao.COLUMN_AUTO_DOWNLOAD, value);
    	 try {
    		 result = context.getContentResolver().update(
                     DictProvider.SETTING_URI,
                     settingValues, _ID + "=1", null);
    	 } catch (Exception e) {
    		 StackTraceElement ste = new Throwable().getStackTrace()[0];
    		 Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	 }
         
        return result > 0 ? true : false;
    }

    /**
     * Writes the history flag to row 1 as 1 or 0, and returns false if the row is absent or the
     * update throws.
     */
    public static boolean setRecordHistory(Context context, boolean recordHistory) {
    	 int result = 0;
    	 int value = recordHistory ? 1 : 0;
         ContentValues settingValues = new ContentValues();
         settingValues.put(SettingDao.COLUMN_RECORD_HISTORY, value);
         try {
        	 result = context.getContentResolver().update(DictProvider.SETTING_URI,
                     settingValues, _ID + "=1", null);
         } catch (Exception e) {
        	 StackTraceElement ste = new Throwable().getStackTrace()[0];
        	 Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
         }
         
    	return result > 0 ? true : false;
    }
    
    /**
     * Uses the same encoding as setAutoDownload, applied to the notification bar flag.
     */
    public static boolean setOpenNotificationBar(Context context, boolean openNotificationBar) {
    	 int result = 0;
    	 int value = openNotificationBar ? 1 : 0;
         ContentValues settingValues = new ContentValues();
         settingValues.put(SettingDao.COLUMN_OPEN_NOTIFICATION_BAR, value);
         try {
        	 result = context.getContentResolver().update(
                     DictProvider.SETTING_URI,
                     settingValues, _ID + "=1", null);
         } catch (Exception e) {
        	 StackTraceElement ste = new Throwable().getStackTrace()[0];
        	 Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
         }
         
 	    return result > 0 ? true : false;
    }

    /**
     * Writes only positive ids. A value of 0 or below is passed to
     * DebugUtils.throwIfDebuggableWithCode and then false is returned, leaving the stored id
     * unchanged. Because the seed row holds 0, this method can move the id away from 0 but never
     * set it back to 0.
     */
    public static boolean setCurrentBookId(Context context, int id) {
    	int result = 0;
    	if(id <= 0) {
    		DebugUtils.throwIfDebuggableWithCode(id);
    		return false;
    	}
    	
    	ContentValues settingValues = new ContentValues();
        settingValues.put(SettingDao.COLUMN_CURRENT_BOOK_ID, id);
        try {
        	result = context.getContentResolver().update(DictProvider.SETTING_URI,
                     settingValues, _ID + "=1", null);
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        }
        
        return result > 0 ? true : false;
    }
    
    /**
     * Rejects null and "", so this method never blanks the stored path; getSdcardPath would
     * otherwise fall back to the default path on the next read.
     */
    public static boolean setSdcardPath(Context context, String path) {
    	int result = 0;
    	if(TextUtils.isEmpty(path)) {
    		return false;
    	}
    	
    	ContentValues settingValues = new ContentValues();
        settingValues.put(SettingDao.COLUMN_SDCARD_PATH, path);
        try {
        	result = context.getContentResolver().update(DictProvider.SETTING_URI,
                     settingValues, _ID + "=1", null);
        } catch (Exception e) {
        	StackTraceElement ste = new Throwable().getStackTrace()[0];
        	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        }
         
        return result > 0 ? true : false;
    }
    
    /**
     * Unlike setSdcardPath, this rejects only null, so an empty string is written and clears the
     * stored value.
     */
    public static boolean setKkssid(Context context, String kkssid) {
    	
    	int result = 0;
    	if (kkssid == null) {
    		return false;
    	}
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_KKSSID, kkssid);
    	try {
    		result = context.getContentResolver().update(
    				DictProvider.SETTING_URI, settingValues, _ID + "=1", null);
    	} catch (Exception e) {
    		StackTraceElement ste = new Throwable().getStackTrace()[0];
    		Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	}
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Follows the same rule as setKkssid: null returns false, and an empty string is stored.
     */
    public static boolean setInfo(Context context, String info) {
    	int result = 0;
    	if (info == null) {
    		return false;
    	}
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_INFO, info);
    	try {
    		result = context.getContentResolver().update(
    				DictProvider.SETTING_URI, settingValues, _ID + "=1", null);
    	} catch (Exception e) {
    		StackTraceElement ste = new Throwable().getStackTrace()[0];
    		Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	}
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Asks Environment for the external storage root on every call and returns its absolute path.
     * It also runs once during class initialization to build SQL_INSERT_DEFAULT_SETTING.
     */
    private static String getDefaultSdcardPath() {
    	File sdcardPath = Environment.getExternalStorageDirectory();
        return sdcardPath.getAbsolutePath();
    }
    
    /**
     * Validates the settings, then writes only the positive fields, all to row 1 in a single
     * update.
     */
    public static boolean setDictationSettings(Context context, DictationSettings settings) {
    	int result = 0;
    	if(settings == null) {
    		return false;
    	}

    	//check if the value is invalid.
    	if(settings.type != SettingDao.DICTATION_MODE_LISTEN &&
    			settings.type != SettingDao.DICTATION_MODE_WRITE) {
    		// A type of 0, as left by a failed getDictationSettings read, stops here, so nothing
    		// is written.
    		return false;
    	}
    	
    	ContentValues settingValues = new ContentValues();
    	// A count, interval or repeat number of zero or less is left out of the update, so its
    	// stored value stays as it was. For example, interval 0, expressionCount 3, repeatNumber 2
    	// and type 1 writes only three columns.
    	if(settings.expressionCount > 0) {
    		settingValues.put(SettingDao.COLUMN_DICTATION_EXPRESSION_COUNT, 
    						  settings.expressionCount);
    	}
    	
    	if(settings.interval > 0) {
    		settingValues.put(SettingDao.COLUMN_DICTATION_INTERVAL,
    						  settings.interval);
    	}
    	
    	if(settings.repeatNumber > 0) {
    		settingValues.put(SettingDao.COLUMN_DICTATION_REPEAT_NUMBER,
    				          settings.repeatNumber);
    	}
    	
    	// type has already passed the check above, so it is 1 or 2 here and this branch always
    	// adds it. The ContentValues therefore always holds at least one entry.
    	if(settings.type > 0) {
    		settingValues.put(SettingDao.COLUMN_DICTATION_TYPE, settings.type);
    	}
    	
    	try {
    		result = context.getContentResolver().update(
    				DictProvider.SETTING_URI, settingValues, _ID + "=1", null);
    	} catch (Exception e) {
    		StackTraceElement ste = new Throwable().getStackTrace()[0];
    		Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	}
    	
    	// false covers both a missing row and a caught exception; the result does not show which
    	// fields were skipped for being non-positive.
    	return result > 0 ? true : false;
    }
    
    /**
     * Returns false when row 1 cannot be read, although the seed row stores FLAG_ON for this
     * column.
     */
    public static boolean isDetailSliding(Context context) {
    	Cursor cursor = null;
	      	final String[] projection = {SettingDao.COLUMN_DETAIL_SLIDING};
	      	int detailSliding = 0;
	    try {
	    	cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
					projection, _ID + "=1", null, null);
	   	   	if(cursor != null && cursor.getCount() > 0) {
	   	   		cursor.moveToFirst();
	   	   		int detailSlidingColumn = cursor.getColumnIndex(
	   	   											SettingDao.COLUMN_DETAIL_SLIDING);
	   	   		detailSliding = cursor.getInt(detailSlidingColumn);
	   	   	}

	    } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	    } finally {
	    	 if(cursor != null) {
	    		 cursor.close();
	    	 }
	    }

	   return detailSliding > 0 ? true : false;
   }
    
    /**
     * Also returns false by default, while the seed row and SQL_SET_MAIN_UNIT_PROMPT both set this
     * flag to 1.
     */
    public static boolean isMainUnitPrompt(Context context) {
    	Cursor cursor = null;
  	  	final String[] projection = {SettingDao.COLUMN_MAIN_UNIT_PROMPT};
  	  	int mainUnitPrompt = 0;
  	  	try {
  	    	cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
  					projection, _ID + "=1", null, null);
  	   	   	if(cursor != null && cursor.getCount() > 0) {
  	   	   		cursor.moveToFirst();
  	   	   		int mainUnitPromptColumn = cursor.getColumnIndex(
  	   	   											SettingDao.COLUMN_MAIN_UNIT_PROMPT);
  	   	   		mainUnitPrompt = cursor.getInt(mainUnitPromptColumn);
  	   	   	}

  	    } catch (Exception e) {
  	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
  	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
  	    } finally {
  	    	 if(cursor != null) {
  	    		 cursor.close();
  	    	 }
  	    }

  	   return mainUnitPrompt > 0 ? true : false;
     }

    /**
     * Returns the stored number unchanged, or 0 when the row cannot be read. Because
     * setLastUnitStudiedNumber accepts any int, negative values can come back.
     */
    public static int getLastUnitStudiedNumber(Context context) {
    	Cursor cursor = null;
	  	final String[] projection = {SettingDao.COLUMN_LAST_UNIT_STUDIED_NUMBER};
	  	int lastUnitStudiedNumber = 0;
	  	try {
	    	cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
					projection, _ID + "=1", null, null);
	   	   	if(cursor != null && cursor.getCount() > 0) {
	   	   		cursor.moveToFirst();
	   	   		int lastUnitStudiedNumberColumn = cursor.getColumnIndex(
	   	   										SettingDao.COLUMN_LAST_UNIT_STUDIED_NUMBER);
	   	   		lastUnitStudiedNumber = cursor.getInt(lastUnitStudiedNumberColumn);
	   	   	}
	    } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	    } finally {
	    	 if(cursor != null) {
	    		 cursor.close();
	    	 }
	    }

	   return lastUnitStudiedNumber;
    }
    
    /**
     * Returns false on a failed read, while the seed row stores 1 for this column.
     */
    public static boolean isZhinengJudge(Context context) {
    	Cursor cursor = null;
	  	final String[] projection = {SettingDao.COLUMN_ZHINENG_JUDGE};
	  	int ZhinengJudge = 0;
    	try {
	    	cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
					projection, _ID + "=1", null, null);
	   	   	if(cursor != null && cursor.getCount() > 0) {
	   	   		cursor.moveToFirst();
	   	   		int zhinengJudgeColumn = cursor.getColumnIndex(
	   	   										SettingDao.COLUMN_ZHINENG_JUDGE);
	   	   		ZhinengJudge = cursor.getInt(zhinengJudgeColumn);
	   	   	}
	    } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	    } finally {
	    	if(cursor != null) {
	    		cursor.close();
	    	}
	    }
    	
	    return ZhinengJudge > 0 ? true : false;
    }

    /**
     * Returns false by default, which is also the seed value 0 for mobile_aloud, so a failed read
     * and the seeded state give the same answer.
     */
    public static boolean isMobileAloud(Context context) {
    	Cursor cursor = null;
	  	final String[] projection = {SettingDao.COLUMN_MOBILE_ALOUD};
	  	int ZhinengJudge = 0;
    	try {
	    	cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
					projection, _ID + "=1", null, null);
	   	   	if(cursor != null && cursor.getCount() > 0) {
	   	   		cursor.moveToFirst();
	   	   		int zhinengJudgeColumn = cursor.getColumnIndex(
	   	   										SettingDao.COLUMN_MOBILE_ALOUD);
	   	   		ZhinengJudge = cursor.getInt(zhinengJudgeColumn);
	   	   	}
	    } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	    } finally {
	    	if(cursor != null) {
	    		cursor.close();
	    	}
	    }
    	
	    return ZhinengJudge > 0 ? true : false;
    }
    
    /**
     * Returns false when row 1 cannot be read; the seed row starts this prompt flag at 1.
     */
    public static boolean isKewenFirstPrompt(Context context) {
    	Cursor cursor = null;
	  	final String[] projection = {SettingDao.COLUMN_KEWEN_FIRST_PROMPT};
	  	int kewenFirstPrompt = 0;
    	try {
	    	cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
					projection, _ID + "=1", null, null);
	   	   	if(cursor != null && cursor.getCount() > 0) {
	   	   		cursor.moveToFirst();
	   	   		int kewenFirstPromptColumn = cursor.getColumnIndex(
	   	   															SettingDao.COLUMN_KEWEN_FIRST_PROMPT);
	   	   		kewenFirstPrompt = cursor.getInt(kewenFirstPromptColumn);
	   	   	}
	    } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	    } finally {
	    	if(cursor != null) {
	    		cursor.close();
	    	}
	    }
    	
	    return kewenFirstPrompt > 0 ? true : false;
    }
    
    /**
     * Returns false when the row is unreadable; both the seed row and SQL_ADD_RECORD_FIRST_PROMPT
     * start the column at 1.
     */
    public static boolean isRecordFirstPrompt(Context context) {
    	Cursor cursor = null;
	  	final String[] projection = {SettingDao.COLUMN_RECORD_FIRST_PROMPT};
	  	int recordFirstPrompt = 0;
    	try {
	    	cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
					projection, _ID + "=1", null, null);
	   	   	if(cursor != null && cursor.getCount() > 0) {
	   	   		cursor.moveToFirst();
	   	   		int recordFirstPromptColumn = cursor.getColumnIndex(
	   	   															SettingDao.COLUMN_RECORD_FIRST_PROMPT);
	   	   		recordFirstPrompt = cursor.getInt(recordFirstPromptColumn);
	   	   	}
	    } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	    } finally {
	    	if(cursor != null) {
	    		cursor.close();
	    	}
	    }
    	
	    return recordFirstPrompt > 0 ? true : false;
    }
    
    /**
     * Returns false when the row is unreadable; the seed row stores 1.
     */
    public static boolean isDictationFirstPrompt(Context context) {
    	Cursor cursor = null;
	  	final String[] projection = {SettingDao.COLUMN_DICTATION_FIRST_PROMPT};
	  	int dictationFirstPrompt = 0;
    	try {
	    	cursor = context.getContentResolver().query(DictProvider.SETTING_URI, 
					projection, _ID + "=1", null, null);
	   	   	if(cursor != null && cursor.getCount() > 0) {
	   	   		cursor.moveToFirst();
	   	   		int dictationFirstPromptColumn = cursor.getColumnIndex(
	   	   															SettingDao.COLUMN_DICTATION_FIRST_PROMPT);
	   	   		dictationFirstPrompt = cursor.getInt(dictationFirstPromptColumn);
	   	   	}
	    } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	    } finally {
	    	if(cursor != null) {
	    		cursor.close();
	    	}
	    }
    	
	    return dictationFirstPrompt > 0 ? true : false;
    }

    /**
     * Writes 1 or 0, which isDetailSliding reads back as on when the value is above zero.
     */
    public static boolean setDetailSliding(Context context, boolean detailSliding) {
    	int result = 0;
    	final int value = detailSliding ? 1 : 0;
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_DETAIL_SLIDING, value);
		try {
	    	result = context.getContentResolver().update(DictProvider.SETTING_URI,
	             settingValues, _ID + "=1", null);
	     } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } 
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Uses the same encoding. Passing true gives row 1 the same value that
     * SQL_SET_MAIN_UNIT_PROMPT sets, but goes through the provider instead of raw SQL.
     */
    public static boolean setMainUnitPrompt(Context context, boolean mainUnitPrompt) {
    	int result = 0;
    	final int value = mainUnitPrompt ? 1 : 0;
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_MAIN_UNIT_PROMPT, value);
		try {
	    	result = context.getContentResolver().update(DictProvider.SETTING_URI,
	             settingValues, _ID + "=1", null);
	     } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } 
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Has no range check: any int, zero and negatives included, is written as given, unlike
     * setCurrentBookId, which refuses values below 1.
     */
    public static boolean setLastUnitStudiedNumber(Context context, int lastUnitStudiedNumber) {
    	int result = 0;
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_LAST_UNIT_STUDIED_NUMBER, lastUnitStudiedNumber);
		try {
	    	result = context.getContentResolver().update(DictProvider.SETTING_URI,
	             settingValues, _ID + "=1", null);
	     } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } 
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Writes 1 or 0 to zhineng_judge, which isZhinengJudge reads back with the "> 0" test.
     */
    public static boolean setZhinengJudge(Context context, boolean isZhinengJudge) {
    	int result = 0;
    	final int value = isZhinengJudge ? 1 : 0;
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_ZHINENG_JUDGE, value);
		try {
	    	result = context.getContentResolver().update(DictProvider.SETTING_URI,
	             settingValues, _ID + "=1", null);
	     } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } 
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Writes 1 or 0 to mobile_aloud; false restores the value the seed row starts with.
     */
    public static boolean setMobileAloud(Context context, boolean isMobileAloud) {
    	int result = 0;
    	final int value = isMobileAloud ? 1 : 0;
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_MOBILE_ALOUD, value);
		try {
	    	result = context.getContentResolver().update(DictProvider.SETTING_URI,
	             settingValues, _ID + "=1", null);
	     } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } 
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Writes 1 or 0 to kewen_first_prompt in row 1, and returns false when no row is updated or
     * the call throws.
     */
    public static boolean setKewenFirstPrompt(Context context, boolean kewenFirstPrompt) {
    	int result = 0;
    	final int value = kewenFirstPrompt ? 1 : 0;
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_KEWEN_FIRST_PROMPT, value);
		try {
	    	result = context.getContentResolver().update(DictProvider.SETTING_URI,
	             settingValues, _ID + "=1", null);
	     } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } 
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Writes 1 or 0 to record_first_prompt; isRecordFirstPrompt treats only values above zero as
     * true.
     */
    public static boolean setRecordFirstPrompt(Context context, boolean recordFirstPrompt) {
    	int result = 0;
    	final int value = recordFirstPrompt ? 1 : 0;
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_RECORD_FIRST_PROMPT, value);
		try {
	    	result = context.getContentResolver().update(DictProvider.SETTING_URI,
	             settingValues, _ID + "=1", null);
	     } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } 
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Writes 1 or 0 to dictation_first_prompt in row 1, following the same success rule as the
     * other setters.
     */
    public static boolean setDictationFirstPrompt(Context context, boolean dictationFirstPrompt) {
    	int result = 0;
    	final int value = dictationFirstPrompt ? 1 : 0;
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_DICTATION_FIRST_PROMPT, value);
		try {
	    	result = context.getContentResolver().update(DictProvider.SETTING_URI,
	             settingValues, _ID + "=1", null);
	     } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } 
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Starts as false, so a missing row or a failed query reports push as off, even though the
     * seed row and SQL_ADD_ALLOW_PUSH both store 1.
     */
    public static boolean isAllowPush(Context context) {
    	
    	boolean result = false;
    	Cursor cursor = null;
    	try {
    		
    		final String projection[] = {COLUMN_ALLOW_PUSH};
    		cursor = context.getContentResolver().query(
    				DictProvider.SETTING_URI, projection, _ID + "=1", null, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			int allowPushColumn = cursor.getColumnIndex(COLUMN_ALLOW_PUSH);
    			int allowPush = cursor.getInt(allowPushColumn);
    			result = allowPush > 0 ? true : false;
    		}
    		
    	} catch (Exception e) {
    		StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Uses the same fallback as isAllowPush: false when row 1 cannot be read, although the stored
     * default is 1.
     */
    public static boolean isAllowPushVoice(Context context) {
    	
    	boolean result = false;
    	Cursor cursor = null;
    	try {
    		
    		final String projection[] = {COLUMN_ALLOW_PUSH_VOICE};
    		cursor = context.getContentResolver().query(
    				DictProvider.SETTING_URI, projection, _ID + "=1", null, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			int allowPushVoiceColumn = cursor.getColumnIndex(COLUMN_ALLOW_PUSH_VOICE);
    			int allowPushVoice = cursor.getInt(allowPushVoiceColumn);
    			result = allowPushVoice > 0 ? true : false;
    		}
    		
    	} catch (Exception e) {
    		StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Also returns false when row 1 cannot be read; a stored value above zero reads as true.
     */
    public static boolean isAllowPushVibrate(Context context) {
    	boolean result = false;
    	Cursor cursor = null;
    	try {
    		
    		final String[] projection = {COLUMN_ALLOW_PUSH_VIBRATE};
    		cursor = context.getContentResolver().query(
    				DictProvider.SETTING_URI, projection, _ID + "=1", null, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			int allowPushVibrateColumn = cursor.getColumnIndex(COLUMN_ALLOW_PUSH_VIBRATE);
    			int allowPushVibrate = cursor.getInt(allowPushVibrateColumn);
    			result = allowPushVibrate > 0 ? true : false;
    		}
    		
    	} catch (Exception e) {
    		StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	
    	return result;
    } 
    
    /**
     * Writes 1 or 0 to allow_push. The voice and vibrate flags are separate columns and keep their
     * own values when this one changes.
     */
    public static boolean setAllowPush(Context context, boolean isChecked) {
    	int result = 0;
    	final int value = isChecked ? 1 : 0;
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_ALLOW_PUSH, value);
		try {
	    	result = context.getContentResolver().update(DictProvider.SETTING_URI,
	             settingValues, _ID + "=1", null);
	     } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } 
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Writes 1 or 0 to allow_push_voice only; allow_push itself is not touched.
     */
    public static boolean setAllowPushVoice(Context context, boolean isChecked) {
    	int result = 0;
    	final int value = isChecked ? 1 : 0;
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_ALLOW_PUSH_VOICE, value);
		try {
	    	result = context.getContentResolver().update(DictProvider.SETTING_URI,
	             settingValues, _ID + "=1", null);
	     } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } 
    	
    	return result > 0 ? true : false;
    }
    
    /**
     * Writes 1 or 0 to allow_push_vibrate only, and returns false when no row is updated or the
     * update throws.
     */
    public static boolean setAllowPushVibrate(Context context, boolean isChecked) {
    	int result = 0;
    	final int value = isChecked ? 1 : 0;
    	
    	ContentValues settingValues = new ContentValues();
    	settingValues.put(SettingDao.COLUMN_ALLOW_PUSH_VIBRATE, value);
		try {
	    	result = context.getContentResolver().update(DictProvider.SETTING_URI,
	             settingValues, _ID + "=1", null);
	     } catch (Exception e) {
	    	StackTraceElement ste = new Throwable().getStackTrace()[0];
	    	Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
	     } 
    	
    	return result > 0 ? true : false;
    }
    
    ///////////////////////setting modify method end///////////////////

}
