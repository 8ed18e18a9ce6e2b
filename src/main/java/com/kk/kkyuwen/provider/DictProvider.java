/*
 * Content provider that maps seven fixed URIs under one authority to tables of the same name in
 * one shared database helper, and forwards query, insert, update and delete to it. getTableName
 * turns a URI into a table name through URI_MATCHER. When a URI matches nothing, the name is null
 * and the operation touches nothing, returning null or 0. Insert, update and delete notify
 * observers of the given URI after the helper call.
 */
package com.kk.kkyuwen.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.kkyuwen.util.DebugUtils;

public class DictProvider extends ContentProvider {
	private static final String AUTHORITY = "com.kk.kkyuwen";
	private static final int CODE_SETTING = 1;
	
	private static final int CODE_DOWNLOAD = 2;
	
	private static final int CODE_FAVORITE_WORD = 3;
	
	private static final int CODE_HISTORY_KEWEN = 4;
	
	private static final int CODE_LOCAL_RECORD = 5;
	
	private static final int CODE_SEARCH_HISTORY = 6;
	
	private static final int CODE_DOWNLOAD_BOOK_INFO = 7;
	
	private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + "/");
	
	public static final Uri SETTING_URI = Uri.parse(BASE_URI.toString() + "setting");
	public static final Uri DOWNLOAD_URI = Uri.parse(BASE_URI.toString() + "download");
	public static final Uri FAVORITE_WORD_URI = Uri.parse(BASE_URI.toString() + "favorite_word");
	public static final Uri HISTORY_KEWEN_URI = Uri.parse(BASE_URI.toString() + "history_kewen");
	public static final Uri LOCAL_RECORD_URI = Uri.parse(BASE_URI.toString() + "local_record");
	public static final Uri SEARCH_HISTORY_URI = Uri.parse(BASE_URI.toString() + "search_history");
	public static final Uri DOWNLOAD_BOOK_INFO_URI = Uri.parse(BASE_URI.toString() + "download_book_info");
	
	/**
	 * Only the exact single-segment paths below match, so a URI with an appended id such as
	 * .../favorite_word/5 maps to no table.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, "setting", CODE_SETTING);
		URI_MATCHER.addURI(AUTHORITY, "download", CODE_DOWNLOAD);
		URI_MATCHER.addURI(AUTHORITY, "favorite_word", CODE_FAVORITE_WORD);
		URI_MATCHER.addURI(AUTHORITY, "history_kewen", CODE_HISTORY_KEWEN);
		URI_MATCHER.addURI(AUTHORITY, "local_record", CODE_LOCAL_RECORD);
		URI_MATCHER.addURI(AUTHORITY, "search_history", CODE_SEARCH_HISTORY);
		URI_MATCHER.addURI(AUTHORITY, "download_book_info", CODE_DOWNLOAD_BOOK_INFO);
	}
	
	/**
	 * Static, so all provider instances share one helper; onCreate builds it only when none
	 * exists, and the other methods assume onCreate has already run.
	 */
	private static volatile DictDataBaseHelper sDbHelper;

	@Override
	public boolean onCreate() {
		if(sDbHelper == null) {
			sDbHelper = new DictDataBaseHelper(getContext(), "kkyuwen.db", 7);
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		if(uri != null) {
			String tableName = getTableName(uri);
			if (!TextUtils.isEmpty(tableName)) {
				result = sDbHelper.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
			}
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		if(uri != null) {
			String tableName = getTableName(uri);
			if (!TextUtils.isEmpty(tableName)) {
				long id = sDbHelper.insert(tableName, values);
				if(id > 0) {
					result = ContentUris.withAppendedId(uri, id);
				}
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		if(uri != null) {
			String tableName = getTableName(uri);
			if (!TextUtils.isEmpty(tableName)) {
				result = sDbHelper.delete(tableName, selection, selectionArgs);
				// Observers are notified even when no row was deleted, as update does below for
				// zero updated rows.
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int result = 0;
		if(uri != null) {
			String tableName = getTableName(uri);
			if (!TextUtils.isEmpty(tableName)) {
				result = sDbHelper.update(tableName, values, selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return result;
	}
	
	private String getTableName(Uri uri) {
		String tableName = null;
		int code = URI_MATCHER.match(uri);
		switch (code) {
		case CODE_SETTING:
			tableName = "setting";
			break;

		case CODE_DOWNLOAD:
			tableName = "download";
			break;
			
		case CODE_FAVORITE_WORD:
			tableName = "favorite_word";
			break;
			
		case CODE_HISTORY_KEWEN:
			tableName = "history_kewen";
			break;
			
		case CODE_LOCAL_RECORD:
			tableName = "local_record";
			break;
		case CODE_SEARCH_HISTORY:
			tableName = "search_history";
			break;

		case CODE_DOWNLOAD_BOOK_INFO:
			tableName = "download_book_info";
			break;

		// Any other code, including UriMatcher.NO_MATCH, is passed to DebugUtils and leaves
		// tableName null.
		default:
			DebugUtils.throwIfDebuggableWithCode(code);
			break;
		}
		return tableName;
	}
}
