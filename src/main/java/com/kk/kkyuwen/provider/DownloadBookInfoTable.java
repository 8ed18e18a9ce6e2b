/*
 * Reads and writes the download_book_info table through the app's ContentResolver at
 * DictProvider.DOWNLOAD_BOOK_INFO_URI rather than opening the database directly. BookDownloadInfo
 * carries one row's book id, versions and resource size between callers and the table. insertAll
 * replaces the table's whole contents with a given list, queryAll lists the stored books,
 * queryByBookId looks for a stored entry newer than the local copy, and the delete methods remove
 * rows. Every method catches its own exceptions, reports them with Analytics.onErrorReportWithType
 * and returns false, null or an empty list instead of throwing.
 */
package com.kk.kkyuwen.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;

public class DownloadBookInfoTable {

	public static final String TABLE_NAME = "download_book_info";
	
	/**
	 * Run by DictDataBaseHelper both on creation and when upgrading from version 6.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"download_book_info\"( " +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT , " + 
			"book_id INTEGER , " + 
			"support_version INTEGER, " +
			"service_version INTEGER, " + 
			"resource_size INTEGER," + 
			"text_1 TEXT, " + 
			"text_2 TEXT, " + 
			"text_3 TEXT, " + 
			"text_4 TEXT, " + 
			"text_5 TEXT, " + 
			"int_1 INTEGER, " + 
			"int_2 INTEGER, " + 
			"int_3 INTEGER, " + 
			"int_4 INTEGER, " + 
			"int_5 INTEGER" +
			")";
	
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_BOOK_ID = "book_id";
	private static final String COLUMN_SUPPORT_VERSION = "support_version";
	private static final String COLUMN_SERVICE_VERSION = "service_version";
	private static final String COLUMN_RESOURCE_SIZE = "resource_size";
	private static final String COLUMN_TEXT_1 = "text_1";
	private static final String COLUMN_TEXT_2 = "text_2";
	private static final String COLUMN_TEXT_3 = "text_3";
	private static final String COLUMN_TEXT_4 = "text_4";
	private static final String COLUMN_TEXT_5 = "text_5";
	private static final String COLUMN_INT_1 = "int_1";
	private static final String COLUMN_INT_2 = "int_2";
	private static final String COLUMN_INT_3 = "int_3";
	private static final String COLUMN_INT_4 = "int_4";
	private static final String COLUMN_INT_5 = "int_5";	
	
	/**
	 * One row of download_book_info; only these four columns are read or written by this class.
	 */
	public static class BookDownloadInfo {
		public int bookId;
		public int supportVersion;
		public int serviceVersion;
		public long resourceSize;
		
		public BookDownloadInfo(){
			
		}
		
		/**
		 * resourceSize arrives as an int and is widened to the long field.
		 */
		public BookDownloadInfo(int bookId,
								int supportVersion,
								int serviceVersion,
								int resourceSize){
			this.bookId = bookId;
			this.supportVersion = supportVersion;
			this.serviceVersion = serviceVersion;
			this.resourceSize = resourceSize;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof BookDownloadInfo)) return false;
			BookDownloadInfo b = (BookDownloadInfo) o;
			return bookId == b.bookId && supportVersion == b.supportVersion
					&& serviceVersion == b.serviceVersion && resourceSize == b.resourceSize;
		}

		/**
		 * Uses only fields that equals also compares, so equal objects share a hash: bookId 5 and
		 * serviceVersion 2 give 5 * 31 + 2 = 157.
		 */
		@Override
		public int hashCode() {
			return bookId * 31 + serviceVersion;
		}
	}
	
	/**
	 * Fetches at most one full row and reports whether checkColumn is among its columns; returns
	 * false when the cursor is null or the query throws.
	 */
	private static boolean hasColumn(Context cxt,String checkColumn){
		boolean has = false;
		Cursor c = null;
		try {
			ContentResolver cr = cxt.getContentResolver();
			Uri uri = DictProvider.DOWNLOAD_BOOK_INFO_URI;
			String[] projection = null;
			String selection = null;
			String[] selectionArgs = null;
			// The limit and offset are appended to the sort order so the provider returns a single
			// row.
			String sortOrder = COLUMN_BOOK_ID + " ASC limit 1 offset 0";
			c = cr.query(uri, projection, selection, selectionArgs, sortOrder);

			if (null != c) {
				int columnIndex = c.getColumnIndex(checkColumn);
				has = (-1 != columnIndex);
			}

		} catch (Exception e) {
			StackTraceElement mStackTraceElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReportWithType(mStackTraceElement.getFileName() + ":"
					+ mStackTraceElement.getLineNumber(), e.toString(),
					"error_report_provider_key",
					"error_provider_key_download");
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return has;
	}
	
	/**
	 * Returns the stored entry for bookId that has the same supportVersion and a strictly higher
	 * serviceVersion than the local copy, or null if none exists or the query fails.
	 */
	public static BookDownloadInfo queryByBookId(Context cxt,int bookId,int localSupportVersion,int localServiceVersion){
		BookDownloadInfo bdi = null;
		Cursor c = null;
		try {
			ContentResolver cr = cxt.getContentResolver();
			Uri uri = DictProvider.DOWNLOAD_BOOK_INFO_URI;
			String[] projection = new String[]{COLUMN_BOOK_ID,COLUMN_SERVICE_VERSION,COLUMN_SUPPORT_VERSION,COLUMN_RESOURCE_SIZE};
			// Built by concatenating ints: bookId 12, localSupportVersion 3 and
			// localServiceVersion 4 give "book_id = 12 and support_version = 3 and service_version
			// > 4", so a row with service_version 5 matches and one with 4 does not.
			String selectionAnd = COLUMN_BOOK_ID + " = " + bookId + " and " + COLUMN_SUPPORT_VERSION + " = " + localSupportVersion + " and " + COLUMN_SERVICE_VERSION + " > " + localServiceVersion;
			String selection = selectionAnd;
			String[] selectionArgs = null;
			String sortOrder = null;
			c = cr.query(uri, projection, selection, selectionArgs, sortOrder);
			if(c != null && c.getCount() > 0){
				// With no sort order, only the first row the provider returns is used when several
				// match.
				c.moveToFirst();
				bdi = new BookDownloadInfo();
				int bookId_index = c.getColumnIndex(COLUMN_BOOK_ID);
				int resourceSize_index = c.getColumnIndex(COLUMN_RESOURCE_SIZE);
				int supportVersion_index = c.getColumnIndex(COLUMN_SUPPORT_VERSION);
				int serviceVersion_index = c.getColumnIndex(COLUMN_SERVICE_VERSION);
				
				bdi.bookId = c.getInt(bookId_index);
				bdi.resourceSize = c.getLong(resourceSize_index);
				bdi.supportVersion = c.getInt(supportVersion_index);
				bdi.serviceVersion = c.getInt(serviceVersion_index);
				
				String MSG_STYLE = "DatabaseInfoTable[%d] queryDownloadInfoByBookId()  mBookId:%d mResourceSize:%d mSupportVersion:%d mServiceSupportVersion:%d";
				// Element 0 of a fresh Throwable is this method's frame, so the log shows the line
				// of this statement.
				int line = (new Throwable()).getStackTrace()[0].getLineNumber();
				Log.i("kkyuwen", String.format(MSG_STYLE, line, bdi.bookId, bdi.resourceSize, bdi.supportVersion, bdi.serviceVersion));
			}
		}
		catch(Exception e){
			StackTraceElement mStackTraceElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReportWithType(mStackTraceElement.getFileName() + ":"
					+ mStackTraceElement.getLineNumber(), e.toString(),"error_report_provider_key","error_provider_key_download");
		}
		finally{
			if(null != c){
				c.close();
			}
		}
		
		return bdi;
	}
	
	/**
	 * Returns a list that is never null: empty when the table has no rows or the query fails.
	 */
	public static ArrayList<BookDownloadInfo> queryAll(Context cxt){
		ArrayList<BookDownloadInfo> list = new ArrayList<BookDownloadInfo>();
		BookDownloadInfo bdi = null;
		Cursor c = null;
		try {
			ContentResolver cr = cxt.getContentResolver();
			Uri uri = DictProvider.DOWNLOAD_BOOK_INFO_URI;
			// Only book_id and resource_size are fetched, so supportVersion and serviceVersion
			// stay 0 in the returned objects.
			String[] projection = new String[]{COLUMN_BOOK_ID,COLUMN_RESOURCE_SIZE};
			String selection = null;
			String[] selectionArgs = null;
			String sortOrder = null;
			c = cr.query(uri, projection, selection, selectionArgs, sortOrder);
			if(null != c && c.getCount() > 0){
				c.moveToFirst();
				int bookIdIndex = c.getColumnIndex(COLUMN_BOOK_ID);
				int resourceSizeIndex = c.getColumnIndex(COLUMN_RESOURCE_SIZE);
				do{
					bdi = new BookDownloadInfo();
					bdi.resourceSize = c.getLong(resourceSizeIndex);
					bdi.bookId = c.getInt(bookIdIndex);
					
					list.add(bdi);
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			StackTraceElement mStackTraceElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReportWithType(mStackTraceElement.getFileName() + ":"
					+ mStackTraceElement.getLineNumber(), e.toString(),
					"error_report_provider_key",
					"error_provider_key_download");
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Removes every row whose book_id equals bdi.bookId; true only if at least one row went, and a
	 * null bdi ends in the catch and returns false.
	 */
	public static boolean deleteByBookId(Context context,BookDownloadInfo bdi){
		boolean success = false;
		try{
			ContentResolver cr = context.getContentResolver();
			Uri uri = DictProvider.DOWNLOAD_BOOK_INFO_URI;
			String where = COLUMN_BOOK_ID + "=" + bdi.bookId;
			int rowNumber = cr.delete(uri, where, null);
			if(rowNumber > 0){
				success = true;
			}
		} catch (Exception e) {
			StackTraceElement mStackTraceElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReportWithType(mStackTraceElement.getFileName() + ":"
					+ mStackTraceElement.getLineNumber(), e.toString(),
					"error_report_provider_key",
					"error_report_provider_key");
		}
		return success;
	}
	
	/**
	 * Returns false both when the table was already empty and when the delete throws.
	 */
	public static boolean deleteAll(Context context){
		boolean success = false;
		
		try{
			ContentResolver cr = context.getContentResolver();
			Uri uri = DictProvider.DOWNLOAD_BOOK_INFO_URI;
			int rowNumber = cr.delete(uri, null, null);
			if(rowNumber > 0){
				success = true;
			}
		} catch (Exception e) {
			StackTraceElement mStackTraceElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReportWithType(mStackTraceElement.getFileName() + ":"
					+ mStackTraceElement.getLineNumber(), e.toString(),
					"error_report_provider_key",
					"error_report_provider_key");
		}
		
		return success;
	}
	
	/**
	 * Makes the table hold exactly the given list: a null or empty list is passed to
	 * DebugUtils.throwIfDebuggable and returns false without touching the table.
	 */
	public static boolean insertAll(Context context,ArrayList<BookDownloadInfo> list){
		boolean success = false;
		if(null == list){
			DebugUtils.throwIfDebuggable();
			return success;
		}
		if(list.size() == 0){
			DebugUtils.throwIfDebuggable();
			return success;
		}
		try {
			int size = list.size();
			ContentValues[] cvs = new ContentValues[size]; 
			// All rows are converted before anything is deleted, so a null element throws here and
			// leaves the stored rows unchanged.
			for(int i = 0 ; i < size ; i++){
				BookDownloadInfo bdi = list.get(i);
				cvs[i] = toContentValues(bdi);
			}
			ContentResolver cr = context.getContentResolver();
			Uri uri = DictProvider.DOWNLOAD_BOOK_INFO_URI;
			// Clears the old rows first so bulkInsert does not add duplicates; deleteAll's result
			// is ignored because an empty table also returns false.
			deleteAll(context);
			int rowNumber = cr.bulkInsert(uri, cvs);
			if(rowNumber > 0){
				success = true;
			}
		}
		catch(Exception e){
			StackTraceElement mStackTraceElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReportWithType(mStackTraceElement.getFileName() + ":"
					+ mStackTraceElement.getLineNumber(), e.toString(),
					"error_report_provider_key",
					"error_provider_key_download");
		}
		return success;
	}
	
	/**
	 * Leaves out _id so AUTOINCREMENT assigns it, and leaves the text and int columns null.
	 */
	private static ContentValues toContentValues(BookDownloadInfo bdi){
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_SUPPORT_VERSION, bdi.supportVersion);
		cv.put(COLUMN_SERVICE_VERSION, bdi.serviceVersion);
		cv.put(COLUMN_RESOURCE_SIZE, bdi.resourceSize);
		cv.put(COLUMN_BOOK_ID, bdi.bookId);
		
		return cv;
	}
	
}
