/*
 * Reads rows of the "summary" table for one character, optionally narrowed to one pinyin, and
 * unpacks the stored "cizu" text column into CiZuItem arrays. A field mask goes through
 * buildColumns, the query runs, and each row goes to readZi; FIELD_ZI is always ORed in.
 * Exceptions are reported to Analytics and swallowed: queryZi then returns an empty ZiInfo, and
 * queryZiList returns the rows kept so far.
 */
package com.kk.kkyuwen.db.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ZiQuery {

	private static final String TABLE_SUMMARY = "summary";

	/**
	 * Field bits: ID=1, ZI=2, ZI_PY=4, ZI_PINYIN=8, CIZU=16. The cizu column is only read when
	 * FIELD_CIZU is in the mask.
	 */
	public static final long FIELD_ID = 1;
	private static final String COLUMN_ID = "_id";
	public static final long FIELD_ZI = FIELD_ID << 1;
	public static final long FIELD_ZI_PY = FIELD_ZI << 1;
	public static final long FIELD_ZI_PINYIN = FIELD_ZI_PY << 1;
	public static final long FIELD_CIZU = FIELD_ZI_PINYIN << 1;
	private static final String COLUMN_ZI = "zi";
	private static final String COLUMN_ZI_PY = "zi_py";
	private static final String COLUMN_ZI_PINYIN = "zi_pinyin";

	private static final String TABLE_CIZU_COLUMN = "cizu";
	private static final String SEP_CIZU = "#";
	private static final String SEP_FIELD = "`";
	public static final String PERCENT = "%";
	public static final String AT = "@";

	public final static long FIELD_ALL = 0xffffffff;

	/**
	 * Both zi and zi_pinyin must match, and only the first row is read. Without FIELD_CIZU in
	 * source, ciZus stays null, and pickCiZu then keeps the entry unchanged.
	 */
	static ZiInfo queryZi(SQLiteDatabase database,String uChar, String pinyin, long source) {
		long sourceVal = source | FIELD_ZI;
		List<String> columnList = buildColumns(sourceVal);
		String conditionClause = COLUMN_ZI + "=?"
				+ " AND "
				+ COLUMN_ZI_PINYIN + " = ?";
		String[] conditionArgs = new String[]{String.valueOf(uChar), String.valueOf(pinyin)};

		Cursor cursor = null;
		ZiInfo info = new ZiInfo();
		try {

			cursor = database.query(TABLE_SUMMARY,
					columnList.toArray(new String[0]), conditionClause,
					conditionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				info = readZi(columnList, cursor);

			}

		} catch (Exception e) {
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
	 * Returns every row for the character, one per stored reading, but drops rows whose ciZus is
	 * null.
	 */
	static List<ZiInfo> queryZiList(SQLiteDatabase database, String uChar, long source) {
		long sourceVal = source | FIELD_ZI;
		List<String> columnList = buildColumns(sourceVal);
		String conditionClause = COLUMN_ZI + "=?";
		String[] conditionArgs = new String[]{String.valueOf(uChar)};

		Cursor cursor = null;
		List<ZiInfo> ziInfoList = new ArrayList<ZiInfo>(0);
		try {
			cursor = database.query(TABLE_SUMMARY,
					columnList.toArray(new String[0]), conditionClause,
					conditionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				ziInfoList = new ArrayList<ZiInfo>(cursor.getCount());
				do {
					ZiInfo info = readZi(columnList, cursor);
					if (info.ciZus != null) {
						ziInfoList.add(info);
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			StackTraceElement currentElement = (new Throwable())
					.getStackTrace()[0];
			Analytics.onErrorReport(currentElement.getFileName() + ":"
					+ currentElement.getLineNumber(),e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ziInfoList;
	}

	/**
	 * Fills only requested fields; text columns become "" rather than null.
	 */
	private static ZiInfo readZi(List<String> columns, Cursor cursor) {
		ZiInfo info = new ZiInfo();
		if (columns.contains(COLUMN_ID)) {
			info.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		}
		if (columns.contains(COLUMN_ZI)) {
			info.zi = cursor.getString(cursor.getColumnIndex(COLUMN_ZI));
			if(info.zi == null)
				info.zi = "";
		}
		if (columns.contains(COLUMN_ZI_PY)) {
			info.zi_py = cursor.getString(cursor.getColumnIndex(COLUMN_ZI_PY));
			if(info.zi_py == null)
				info.zi_py = "";
		}
		if (columns.contains(COLUMN_ZI_PINYIN)) {
			info.zi_pinyin = cursor.getString(cursor.getColumnIndex(COLUMN_ZI_PINYIN));
			if(info.zi_pinyin == null)
				info.zi_pinyin = "";
		}
		if (columns.contains(TABLE_CIZU_COLUMN)) {
			String ciZuString = cursor.getString(cursor
					.getColumnIndex(TABLE_CIZU_COLUMN));
			// entries are separated by '#'; each is a two-digit level, an optional '@',
			// the word, then '`' and its pinyin
			if (!TextUtils.isEmpty(ciZuString) && ciZuString.length() > 2) {
				// Strips the wrapping character at each end, then splits the entries on '#'.
				ciZuString = ciZuString.substring(1, ciZuString.length() - 1);
				String[] ciZuStrings = ciZuString.split(SEP_CIZU);
				if (ciZuStrings.length > 0) {
					List<CiZuItem> ciZuList = new ArrayList<CiZuItem>();
					CiZuItem item = null;
					for (int i = 0, len = ciZuStrings.length; i < len; ++i) {
						item = new CiZuItem();
						String[] wordWithPinyin = ciZuStrings[i]
								.split(SEP_FIELD);
						// Example entry "20@xy`p": level "20" gives strokeCount 2, text "@xy",
						// word "xy", pinyin "p". An entry with no '`' or under two characters
						// throws, and the query's catch then discards this row.
						String w = wordWithPinyin[0].substring(0, 2);
						item.strokeCount = parseLevel(w);
						wordWithPinyin[0] = wordWithPinyin[0].substring(2,
								wordWithPinyin[0].length());
						item.text = wordWithPinyin[0];
						if (wordWithPinyin[0].startsWith(AT)) {
							wordWithPinyin[0] = wordWithPinyin[0].substring(1,
									wordWithPinyin[0].length());
						}
						item.word = wordWithPinyin[0];
						item.pinyin = wordWithPinyin[1];
						// Words longer than four characters are dropped; a leading '@' has already
						// been removed, so it isn't counted.
						if(item.word.length()<=4)
							ciZuList.add(item);
					}

					int len = ciZuList.size();
					// When every entry was dropped, ciZus becomes a zero-length array rather than
					// null, so queryZiList keeps the row and pickCiZu finds no candidates.
					info.ciZus = new CiZuItem[len];
					for (int i = 0; i < len; ++i) {
						info.ciZus[i] = ciZuList.get(i);
					}
				}
			}
		}
		return info;
	}

	
	
	
	/**
	 * Maps "00", "10" … "60" to 0 … 6. Any other text returns 0 after a DebugUtils call, and a
	 * null level throws NullPointerException.
	 */
	public static int parseLevel( String level) {
		int retVal = 0;
		
		if (level.equals("00"))
			retVal = 0;
		else if (level.equals("10"))
			retVal = 1;
		else if (level.equals("20"))
			retVal = 2;
		else if (level.equals("30"))
			retVal = 3;
		else if (level.equals("40"))
			retVal = 4;
		else if (level.equals("50"))
			retVal = 5;
		else if (level.equals("60"))
			retVal = 6;
		else {
			DebugUtils.throwIfDebuggableWithMessage(level);
		}
		
		return retVal;
	}

	/**
	 * The check order fixes the projection order; both callers OR in FIELD_ZI, so the list is
	 * never empty.
	 */
	private static List<String> buildColumns(long source) {
		List<String> columnList = new LinkedList<String>();
		if ((source & FIELD_ID) != 0) {
			columnList.add(COLUMN_ID);
		}
		if ((source & FIELD_ZI) != 0) {
			columnList.add(COLUMN_ZI);
		}
		if ((source & FIELD_ZI_PY) != 0) {
			columnList.add(COLUMN_ZI_PY);
		}
		if ((source & FIELD_ZI_PINYIN) != 0) {
			columnList.add(COLUMN_ZI_PINYIN);
		}
		if ((source & FIELD_CIZU) != 0) {
			columnList.add(TABLE_CIZU_COLUMN);
		}
		return columnList;
	}

	/**
	 * ciZus is null when the cizu column wasn't requested or its text was empty or two characters
	 * or fewer.
	 */
	public static class ZiInfo {
		public int id;
		public String zi, zi_py, zi_pinyin;
		public CiZuItem[] ciZus;
	}

	public static class CiZuItem {
		public String word;
		// the entry as stored, with its leading '@' when it is a chengyu
		public String text;
		/**
		 * Holds the parseLevel result, 0 to 6; pickCiZu skips items where it is 0.
		 */
		public int  strokeCount;
        public String pinyin;

		public CiZuItem() {

		}
	}
}
