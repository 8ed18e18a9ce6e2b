/*
 * Reads one row of the "cizu" table, looked up by id or by exact word, and fetches only the
 * columns whose bits are set in a caller's field mask. buildColumns turns the mask into a column
 * list, and each query method runs it. The first row and that same list go to readCizi, which
 * fills only the CiziInfo fields for requested columns. Exceptions are reported to Analytics and
 * swallowed, so both queries return a non-null CiziInfo, possibly holding only defaults, and close
 * their cursor before returning.
 */
package com.kk.kkyuwen.db.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.kk.kkyuwen.log.Analytics;

import java.util.LinkedList;
import java.util.List;

public class CiziQuery {

	private static final String TABLE_CIZU = "cizu";

	/**
	 * Each field flag is one bit: ID=1, CI=2, TYPE=4, CIPIN=8, PY=16, PINYIN=32, TONGYICI=64,
	 * FANYICI=128; OR them together to request several columns.
	 */
	public static final long FIELD_ID = 1;
	private static final String COLUMN_ID = "_id";
	public static final long FIELD_CI = FIELD_ID << 1;
	private static final String COLUMN_CI = "ci";
	public static final long FIELD_TYPE = FIELD_CI << 1;
	private static final String COLUMN_TYPE = "type";
	public static final long FIELD_CIPIN = FIELD_TYPE << 1;
	private static final String COLUMN_CIPIN = "cipin";
	public static final long FIELD_PY = FIELD_CIPIN << 1;
	private static final String COLUMN_PY = "py";
	public static final long FIELD_PINYIN = FIELD_PY << 1;
	private static final String COLUMN_PINYIN = "pinyin";
	public static final long FIELD_TONGYICI = FIELD_PINYIN << 1;
	private static final String COLUMN_TONGYICI = "tongyici";
	public static final long FIELD_FANYICI = FIELD_TONGYICI << 1;
	private static final String COLUMN_FANYICI = "fanyici";
	/**
	 * The int literal 0xffffffff is -1, and widening it to long sets every bit, so this mask
	 * selects every column buildColumns knows.
	 */
	public static final long FIELD_ALL = 0xffffffff;
	public static final int MODE_ID = 1;
	public static final int MODE_CI = 2;
	public static final int MODE_TYPE = 3;

	/**
	 * FIELD_ID is always ORed in, so the key column is read back. The id is an int, so the
	 * concatenated clause holds only digits and a sign. On no match or an exception, the result is
	 * a fresh CiziInfo with id 0 and null strings.
	 */
	static CiziInfo queryById(SQLiteDatabase database, int id, long source) {
		long sourceVal = source;
		List<String> columnList = buildColumns(sourceVal | FIELD_ID);
		String conditionClause = COLUMN_ID + "=" + id;
		Cursor cursor = null;
		CiziInfo info = new CiziInfo();
		try {
			cursor = database.query(TABLE_CIZU, columnList.toArray(new String[0]),
					conditionClause, null, null, null, null);
			// Only the first matching row is read; any further rows are ignored.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				info = readCizi(columnList, cursor);
			}
		} catch (Exception e) {
			// Frame 0 of a new Throwable is this method, so the report key is this file's name
			// plus the line where the Throwable was built.
			StackTraceElement currentElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReport(currentElement.getFileName() + ":"
					+ currentElement.getLineNumber(),e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * FIELD_CI is always requested and ci is bound as a parameter. String.valueOf on a null ci
	 * gives the text "null", which is then searched for literally.
	 */
	static CiziInfo queryByCi(SQLiteDatabase database, String ci, long source) {

		CiziInfo mCiziInfo = null;
		List<String> dicLists = buildColumns(source | FIELD_CI);
		String condition = COLUMN_CI + "=?";
		Cursor c = null;
		// ci is filled in before querying so that a miss or an error still returns the searched
		// word; a hit replaces the whole object with the row's values.
		mCiziInfo = new CiziInfo();
		mCiziInfo.ci = ci;
		try {
			c = database.query(TABLE_CIZU, dicLists.toArray(new String[0]),
					condition, new String[]{String.valueOf(ci)}, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				mCiziInfo = readCizi(dicLists, c);
			}
		} catch (Exception e) {
			StackTraceElement currentElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReport(currentElement.getFileName() + ":"
					+ currentElement.getLineNumber(),e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return mCiziInfo;
	}

	/**
	 * Tests the requested list, not the cursor, so unrequested fields keep their defaults (0 or
	 * null). Every requested text column ends up non-null.
	 */
	private static CiziInfo readCizi(List<String> columns, Cursor cursor) {
		CiziInfo mCiziInfo;
		mCiziInfo = new CiziInfo();
		if (columns.contains(COLUMN_ID)) {
			mCiziInfo.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		}
		if (columns.contains(COLUMN_CI)) {
			mCiziInfo.ci = cursor.getString(cursor.getColumnIndex(COLUMN_CI));
			if (mCiziInfo.ci == null)
				mCiziInfo.ci = "";
		}
		if (columns.contains(COLUMN_TYPE)) {
			mCiziInfo.type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
		}
		if (columns.contains(COLUMN_CIPIN)) {
			mCiziInfo.cipin = cursor.getInt(cursor.getColumnIndex(COLUMN_CIPIN));
		}
		// text columns below are stored with one wrapping character on each side
		if (columns.contains(COLUMN_PY)) {
			mCiziInfo.py = cursor.getString(cursor.getColumnIndex(COLUMN_PY));

			// Example: "xhaox" (length 5) becomes "hao"; null, "" or any value of two characters
			// or fewer becomes "".
			if (!TextUtils.isEmpty(mCiziInfo.py) && mCiziInfo.py.length() > 2)
				mCiziInfo.py = mCiziInfo.py.substring(1, mCiziInfo.py.length() - 1);
			else
				mCiziInfo.py = "";

		}
		if (columns.contains(COLUMN_PINYIN)) {
			mCiziInfo.pinyin = cursor.getString(cursor
					.getColumnIndex(COLUMN_PINYIN));
			if (!TextUtils.isEmpty(mCiziInfo.pinyin)
					&& mCiziInfo.pinyin.length() > 2)
				mCiziInfo.pinyin = mCiziInfo.pinyin.substring(1,
						mCiziInfo.pinyin.length() - 1);
			else
				mCiziInfo.pinyin = "";

		}
		if (columns.contains(COLUMN_TONGYICI)) {
			mCiziInfo.tongyici = cursor.getString(cursor
					.getColumnIndex(COLUMN_TONGYICI));

			if (!TextUtils.isEmpty(mCiziInfo.tongyici)
					&& mCiziInfo.tongyici.length() > 2) {
				mCiziInfo.tongyici = mCiziInfo.tongyici.substring(1,
						mCiziInfo.tongyici.length() - 1);
			}else
				mCiziInfo.tongyici = "";

		}
		if (columns.contains(COLUMN_FANYICI)) {
			mCiziInfo.fanyici = cursor.getString(cursor
					.getColumnIndex(COLUMN_FANYICI));

			if (!TextUtils.isEmpty(mCiziInfo.fanyici)
					&& mCiziInfo.fanyici.length() > 2)
				mCiziInfo.fanyici = mCiziInfo.fanyici.substring(1,
						mCiziInfo.fanyici.length() - 1);
			else
				mCiziInfo.fanyici = "";

		}
		return mCiziInfo;
	}

	/**
	 * The check order fixes the projection order. A mask of 0 would give an empty list, but both
	 * callers OR in one bit first.
	 */
	private static List<String> buildColumns(long source) {
		List<String> dicLists = new LinkedList<String>();
		if ((source & FIELD_ID) != 0) {
			dicLists.add(COLUMN_ID);
		}
		if ((source & FIELD_CI) != 0) {
			dicLists.add(COLUMN_CI);
		}
		if ((source & FIELD_TYPE) != 0) {
			dicLists.add(COLUMN_TYPE);
		}
		if ((source & FIELD_CIPIN) != 0) {
			dicLists.add(COLUMN_CIPIN);
		}
		if ((source & FIELD_PY) != 0) {
			dicLists.add(COLUMN_PY);
		}
		if ((source & FIELD_PINYIN) != 0) {
			dicLists.add(COLUMN_PINYIN);
		}
		if ((source & FIELD_TONGYICI) != 0) {
			dicLists.add(COLUMN_TONGYICI);
		}
		if ((source & FIELD_FANYICI) != 0) {
			dicLists.add(COLUMN_FANYICI);
		}
		return dicLists;
	}

	/**
	 * Plain holder filled by readCizi; which fields carry data depends on the mask used for the
	 * query.
	 */
	public static class CiziInfo {
		public int id;
		public String ci;
		public int type;
		public int cipin;
		public String py;
		public String pinyin;
		public String tongyici;
		public String fanyici;
	}
}
