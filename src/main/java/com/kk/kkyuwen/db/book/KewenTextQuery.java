/*
 * Reads textbook lessons from the SQLite table `text` and turns each row into a KewenRecord. Every
 * loader follows one path: the caller passes a bitmask of FLAG_ constants, columnsFor maps it to a
 * column list, the loader queries by id, id list, book, author or a search key, and readRecord
 * fills only the fields whose columns are in that list. readRecord also decodes the content with
 * CryptoUtils and parses the dictation columns from JSON. On a database or parsing error a loader
 * reports to Analytics and returns what it has built so far instead of throwing.
 */
package com.kk.kkyuwen.db.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.kk.kkyuwen.db.cache.CiziQuery;
import com.kk.kkyuwen.db.cache.DictDatabase;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.CryptoUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KewenTextQuery {
	
	/**
	 * One lesson row. A field is filled only when its column was requested, so unrequested ints
	 * stay 0, strings stay null and the dictation lists stay empty.
	 */
	public static class KewenRecord
	{
		public int id;
		public int gradeId;
		public int term;
		public int pressId;
		public int bookId;
		public String name;
		public String author;
		public String unit;
		public int unitNumber;
		public String lession;
		/**
		 * readRecord fills both lession and lessionLabel from the same lession column when
		 * FLAG_LESSION is set.
		 */
		public String lessionLabel;
		// 课文正文
		public String content;
		// 默写
		public ArrayList<Dictation> writeList = new ArrayList<Dictation>();
		// 听写词语，普通词语
		public ArrayList<Dictation> readList = new ArrayList<Dictation>();
		// 听写词语，拼音词语
		public ArrayList<Dictation> cizuList = new ArrayList<Dictation>();
		// 常见短语
		public ArrayList<Dictation> expressionList = new ArrayList<Dictation>();
		// 课文类型
		public int type;
		// 是否有语音
		public boolean hasVoice;
		// 语音内容
		public byte[] voice;
	}
	
	// Flag 定义
	public static final long FLAG_ID 				= 0x1;
	/**
	 * Each flag is a separate bit, so callers OR them together; FLAG_NAME | FLAG_TEXT gives 0x800
	 * | 0x2 = 0x802, which selects the name and text columns. The shifts are int shifts widened to
	 * long, and they stay valid because the highest bit used is 16.
	 */
	public static final long FLAG_TEXT 				= 0x1 << 1;
	public static final long FLAG_WRITE 			= 0x1 << 2;
	public static final long FLAG_READ 				= 0x1 << 3;
	public static final long FLAG_EXPRESSIONS 		= 0x1 << 4;
	public static final long FLAG_TYPE 				= 0x1 << 5;
	public static final long FLAG_VOICE 			= 0x1 << 6;
	public static final long FLAG_GRADE_ID 			= 0x1 << 7;
	public static final long FLAG_TERM 				= 0x1 << 8;
	public static final long FLAG_PRESS_ID 			= 0x1 << 9;
	public static final long FLAG_BOOK_ID 			= 0x1 << 10;
	public static final long FLAG_NAME 				= 0x1 << 11;
	public static final long FLAG_UNIT 				= 0x1 << 12;
	public static final long FLAG_UNIT_NUMBER 		= 0x1 << 13;
	public static final long FLAG_LESSION 			= 0x1 << 14;
	public static final long FLAG_CIZU 				= 0x1 << 15;
	public static final long FLAG_AUTHOR 			= 0x1 << 16;

	public static final int MODE_SINGLE 			= 1;
	public static final int MODE_LIST 				= 2;
	public static final int MODE_BOOK 				= 3;
	public static final int MODE_SEARCH 			= 5;
	
	private static final String ID_COLUMN ="_id";
	private static final String GRADE_ID_COLUMN = "grade_id";
	private static final String TERM_COLUMN = "term";
	private static final String PRESS_ID_COLUMN = "press_id";
	private static final String BOOK_ID_COLUMN = "book_id";
	private static final String NAME_COLUMN = "name";
	private static final String AUTHOR_COLUMN = "kewenAuthor";
	private static final String UNIT_COLUMN = "unit";
	private static final String UNIT_NUMBER_COLUMN = "unit_number";
	private static final String LESSION_COLUMN = "lession";
	/**
	 * Has the same value as TEXT_COLUMN, which columnsFor adds for FLAG_TEXT, so readRecord's
	 * check for CONTENT_COLUMN matches that entry.
	 */
	private static final String CONTENT_COLUMN = "text";
	private static final String WRITE_COLUMN = "write";
	private static final String READ_COLUMN = "read";
	private static final String EXPRESSIONS_COLUMN = "expressions";
	private static final String CIZU_COLUMN = "cizu";
	private static final String TYPE_COLUMN = "type";
	private static final String VOICE_COLUMN = "voice";

	/**
	 * Used as the table name in every query and also as the content column name.
	 */
	private static final String TEXT_COLUMN = "text";

	/**
	 * The JSON in the write column looks like {"w":[{"n":word,"p":pinyin},...]}; read and cizu use
	 * the "r" array and expressions uses the "e" array, with the same per-item keys.
	 */
	private static final String WRITE_JSON_KEY = "w";
	private static final String READ_JSON_KEY = "r";
	private static final String EXPRESSIONS_JSON_KEY = "e";
	private static final String WORD_JSON_KEY = "n";
	private static final String PINYIN_JSON_KEY = "p";

	/**
	 * 根据课文id查询课文。
	 */
	static KewenRecord loadById(SQLiteDatabase encKewen, int id, long detail) {
		// FLAG_ID is always ORed in, so every record from this loader carries its _id even if
		// detail leaves it out.
		long detailMode = FLAG_ID | detail;
		List<String> columns = columnsFor(detailMode);
		// The id is an int, so building the WHERE clause by concatenation gives a plain numeric
		// comparison such as "_id=42".
		String selection = ID_COLUMN + "=" + id;
		Cursor c = null;
		// If no row matches or the query throws, the caller gets this empty record with id 0
		// rather than null.
		KewenRecord record = new KewenRecord();
		try {
			c = encKewen.query(TEXT_COLUMN, columns.toArray(new String[0]), selection, null, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				record = readRecord(columns, c);
			}
		} catch (Exception e) {
			// Element 0 of a fresh Throwable's stack trace is this method, so the report names
			// this file and the line inside this catch block.
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return record;
	}

  /**
   * kewenList must be non-null, because size() is called before the try block. Results come back
   * ordered by _id, not in the input order, and an id that matches no row is simply absent.
   */
  static List<KewenRecord> loadByList(SQLiteDatabase encKewen, ArrayList<Kewen> kewenList, long detail) {
    List<KewenRecord> records = new ArrayList<KewenRecord>(0);
    long detailMode = FLAG_ID | detail;
    List<String> columns = columnsFor(detailMode);
    StringBuffer selectionBuffer =  new StringBuffer();
    // Builds "_id=a OR _id=b ...", so ids 3 and 7 give "_id=3 OR _id=7". An empty list returns
    // an empty result without running a query.
    int size = kewenList.size();
    if (size == 0) {
      return records;
    }
    for (int i = 0; i < size; i++) {
      Kewen kewen = kewenList.get(i);
      int id = kewen.mKewenId;
      selectionBuffer.append(ID_COLUMN);
      selectionBuffer.append("=");
      selectionBuffer.append(id);
      if (i < (size - 1)) {
        selectionBuffer.append(" OR ");
      }
    }

    Cursor c = null;
    try {
      c = encKewen.query(TEXT_COLUMN, columns.toArray(new String[0]), selectionBuffer.toString(), null, null, null,
          "_id ASC ");
      if (c != null && c.getCount() > 0) {
        c.moveToFirst();
        // The list is replaced before rows are read, so an exception partway through returns the
        // rows read so far.
        records = new ArrayList<KewenRecord>(c.getCount());
        do {
          KewenRecord record = readRecord(columns, c);
          records.add(record);
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      StackTraceElement ste = new Throwable().getStackTrace()[0];
      Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return records;
  }

	static List<KewenRecord> loadByBook(SQLiteDatabase encKewen, int bookId, long detail) {
		List<KewenRecord> records = new ArrayList<KewenRecord>(0);
    long detailMode = FLAG_ID | detail;
  	List<String> columns = columnsFor(detailMode);
		String selection = BOOK_ID_COLUMN + "=" + bookId;

  	Cursor c = null;
  	try {
  		// Rows are sorted by unit, then by lession, using the stored column values.
  		c = encKewen.query(TEXT_COLUMN, columns.toArray(new String[0]), selection, null, null, null, UNIT_COLUMN + " ASC, " + LESSION_COLUMN + " ASC");
  		if (c != null && c.getCount() > 0) {
  			c.moveToFirst();
  			records = new ArrayList<KewenRecord>(c.getCount());
  			do {
  				KewenRecord record = readRecord(columns, c);
  				records.add(record);
  			} while (c.moveToNext());
  		}
  	} catch (Exception e) {
  		StackTraceElement ste = new Throwable().getStackTrace()[0];
  		Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
  	} finally {
  		if (c != null) {
  			c.close();
  		}
  	}
    return records;
  }
  
  static List<KewenRecord> loadByAuthor(SQLiteDatabase encKewen, String author, long detail) {
    List<KewenRecord> records = new ArrayList<KewenRecord>(0);
    long detailMode = FLAG_ID | detail;
    List<String> columns = columnsFor(detailMode);
    // The author goes in as a bound argument, so quotes in it cannot break the SQL. Any % or _ in
    // the author still acts as a LIKE wildcard, and an empty author matches every row with a
    // non-null author.
    String selection = AUTHOR_COLUMN + " like ?";
    String[] selectionArgs = new String[] { "%" + author + "%" };
    Cursor c = null;
    try {
      c = encKewen.query(TEXT_COLUMN, columns.toArray(new String[0]), selection, selectionArgs, null, null,
          UNIT_COLUMN + " ASC, " + LESSION_COLUMN + " ASC");
      if (c != null && c.getCount() > 0) {
        c.moveToFirst();
        records = new ArrayList<KewenRecord>(c.getCount());
        do {
          KewenRecord record = readRecord(columns, c);
          records.add(record);
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      StackTraceElement ste = new Throwable().getStackTrace()[0];
      Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return records;
  }
  
  // 按作者或课文名搜索
  static List<KewenRecord> searchByAuthorOrName(SQLiteDatabase encKewen, String key, long detail) {
    List<KewenRecord> records = new ArrayList<KewenRecord>(0);
    // Unlike the other loaders, this one does not add FLAG_ID. readRecord reads by this list, so
    // detail should name only columns the SELECT below returns: book_id, lession, grade_id, term,
    // press_id, kewenAuthor and name.
    long detailMode = detail;
    List<String> columns = columnsFor(detailMode);
    String selection = AUTHOR_COLUMN + " like " + "\"%" + key + "%\"" + " OR " + NAME_COLUMN + " like " + "\"%" + key
        + "%\""; 
    // The key is bound twice, once for author and once for name, and matching rows come back
    // ordered by grade and then by author.
    String sql = new String(
        "SELECT " + "text" + ".[" + BOOK_ID_COLUMN + "]" + ", " + "text" + ".[" + LESSION_COLUMN + "]" + ", " + "text"
            + ".[" + GRADE_ID_COLUMN + "]" + ", " + "text" + ".[" + TERM_COLUMN + "]" + ", " + "text" + ".[" + PRESS_ID_COLUMN + "]"
            + ", " + "text" + ".[" + AUTHOR_COLUMN + "]" + ", " + "text" + ".[" + "name" + "]" + "  FROM " + "text"
            + " WHERE " + AUTHOR_COLUMN + " LIKE ?" + " OR " + "text" + ".[" + "name" + "]" + " LIKE "
            + "?" + " ORDER BY " + GRADE_ID_COLUMN + " ASC, " + AUTHOR_COLUMN + " ASC");
    String likeKey = "%" + key + "%";
    Cursor c = null;
    try {
      c = encKewen.rawQuery("PRAGMA case_sensitive_like=ON", null);
      if (c != null) {
        c.close();
      }
      c = encKewen.rawQuery(sql, new String[] { likeKey, likeKey });
      if (c != null && c.getCount() > 0) {
        c.moveToFirst();
        records = new ArrayList<KewenRecord>(c.getCount());
        do {
          KewenRecord record = readRecord(columns, c);
          records.add(record);
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      StackTraceElement ste = new Throwable().getStackTrace()[0];
      Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return records;
  }

	/**
	 * The cursor must already be on a row. Each field is read only if its column name is in
	 * columns, so getColumnIndex is never asked about a column this method was told to skip.
	 */
	private static KewenRecord readRecord(List<String> columns, Cursor c) {
		KewenRecord record = new KewenRecord();
		String byteString = null;
		if (columns.contains(ID_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(ID_COLUMN));
			record.id = value;
		}

		if (columns.contains(GRADE_ID_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(GRADE_ID_COLUMN));
			record.gradeId = value;
		}

		if (columns.contains(TERM_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(TERM_COLUMN));
			record.term = value;
		}

		if (columns.contains(PRESS_ID_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(PRESS_ID_COLUMN));
			record.pressId = value;
		}

		if (columns.contains(BOOK_ID_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(BOOK_ID_COLUMN));
			record.bookId = value;
		}

		if (columns.contains(NAME_COLUMN)) {
			String value = c.getString(c.getColumnIndex(NAME_COLUMN));
			record.name = value;
		}
		
		if (columns.contains(UNIT_COLUMN)) {
			String value = c.getString(c.getColumnIndex(UNIT_COLUMN));
			record.unit = value;
		}
		
		if (columns.contains(UNIT_NUMBER_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(UNIT_NUMBER_COLUMN));
			record.unitNumber = value;
		}
		
		if (columns.contains(LESSION_COLUMN)) {
			String value = c.getString(c.getColumnIndex(LESSION_COLUMN));
			record.lession = value;
		}
		
		if (columns.contains(AUTHOR_COLUMN)) {
			String value = c.getString(c.getColumnIndex(AUTHOR_COLUMN));
			record.author = value;
		}
		
		// 如果 Content 为空，或者有加密过
		if (columns.contains(CONTENT_COLUMN)) {
			// A null or empty value becomes "" rather than null, so callers can use content
			// without a null check whenever FLAG_TEXT was requested.
			String value = c.getString(c.getColumnIndex(CONTENT_COLUMN));
			if (!TextUtils.isEmpty(value)) {
				value = CryptoUtils.xorDecode(value);
			} else {
				value = "";
			}
			record.content = value;
		}

		if (columns.contains(WRITE_COLUMN)) {
			// A fresh list is made for each record, so entries never carry over between rows.
			record.writeList = new ArrayList<Dictation>();
			byteString = c.getString(c.getColumnIndex(WRITE_COLUMN)); 
			if (!TextUtils.isEmpty(byteString)) {
				try {
					JSONObject root = new JSONObject(byteString);
					JSONArray writes = root.getJSONArray(WRITE_JSON_KEY);
					int writeSize = writes.length();
					for (int i = 0; i < writeSize; i++) {
						Dictation dictation = new Dictation();
						JSONObject writeSection = writes.getJSONObject(i);
						// getString throws JSONException if "n" or "p" is missing from an item,
						// and that ends the parse for the whole column.
						dictation.mWordInfo.mWord = writeSection.getString(WORD_JSON_KEY);
						dictation.mWordInfo.mWordPinyin = writeSection.getString(PINYIN_JSON_KEY);
						record.writeList.add(dictation);
					}
				} catch (Exception e) {
					StackTraceElement ste = new Throwable().getStackTrace()[0];
					Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
					// Clearing the list on failure drops any items added before the bad one, so a
					// record has either the full list or an empty one. This block catches every
					// Exception; the read, expressions and cizu blocks catch only JSONException,
					// so other errors there reach the calling loader's catch.
					record.writeList.clear();
				}
			}
		}

		// 听写词语，普通词语
		if (columns.contains(READ_COLUMN)) {
			record.readList = new ArrayList<Dictation>();
			byteString = c.getString(c.getColumnIndex(READ_COLUMN));
			if (!TextUtils.isEmpty(byteString)) {
				try {
					JSONObject root = new JSONObject(byteString);
					// The read column keeps its array under "r".
					JSONArray writes = root.getJSONArray(READ_JSON_KEY);
					int writeSize = writes.length();
					for (int i = 0; i < writeSize; i++) {
						Dictation dictation = new Dictation();
						JSONObject writeSection = writes.getJSONObject(i);
						dictation.mWordInfo.mWord = writeSection.getString(WORD_JSON_KEY);
						dictation.mWordInfo.mWordPinyin = writeSection.getString(PINYIN_JSON_KEY);
						record.readList.add(dictation);
					}
				} catch (JSONException e) {
					StackTraceElement ste = new Throwable().getStackTrace()[0];
					Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
					record.readList.clear();
				}
			}
		}

		// 常见短语
		if (columns.contains(EXPRESSIONS_COLUMN)) {
			record.expressionList = new ArrayList<Dictation>();
			byteString = c.getString(c.getColumnIndex(EXPRESSIONS_COLUMN));
			if (!TextUtils.isEmpty(byteString)) {
				try {
					JSONObject root = new JSONObject(byteString);
					// The expressions column keeps its array under "e".
					JSONArray writes = root.getJSONArray(EXPRESSIONS_JSON_KEY);
					int writeSize = writes.length();
					for (int i = 0; i < writeSize; i++) {
						Dictation dictation = new Dictation();
						JSONObject writeSection = writes.getJSONObject(i);
						dictation.mWordInfo.mWord = writeSection.getString(WORD_JSON_KEY);
						dictation.mWordInfo.mWordPinyin = writeSection.getString(PINYIN_JSON_KEY);
						record.expressionList.add(dictation);
					}
				} catch (JSONException e) {
					StackTraceElement ste = new Throwable().getStackTrace()[0];
					Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
					record.expressionList.clear();
				}
			}
		}

		// 词语
		if (columns.contains(CIZU_COLUMN)) {
			record.cizuList = new ArrayList<Dictation>();
			byteString = c.getString(c.getColumnIndex(CIZU_COLUMN));
			if (!TextUtils.isEmpty(byteString)) {
				try {
					JSONObject root = new JSONObject(byteString);
					// The cizu column uses the same "r" key as the read column.
					JSONArray writes = root.getJSONArray(READ_JSON_KEY);
					int writeSize = writes.length();
					for (int i = 0; i < writeSize; i++) {
						Dictation dictation = new Dictation();
						JSONObject writeSection = writes.getJSONObject(i);
						dictation.mWordInfo.mWord = writeSection.getString(WORD_JSON_KEY);
						dictation.mWordInfo.mWordPinyin = writeSection.getString(PINYIN_JSON_KEY);
						// 没有拼音时从词典中查
						if (TextUtils.isEmpty(dictation.mWordInfo.mWordPinyin)) {
							// This step runs only when the stored pinyin is empty, and it makes
							// one dictionary query per such word while the cursor is being read.
							CiziQuery.CiziInfo cizi = DictDatabase.getInstance().queryCiziByCi(dictation.mWordInfo.mWord,
									51L);
							// The dictionary result is used only if its id is positive and its
							// pinyin is longer than two characters; otherwise the item keeps its
							// empty pinyin and is still added to the list.
							if (cizi != null && cizi.id > 0 && !TextUtils.isEmpty(cizi.pinyin) && cizi.pinyin.length() > 2) {
								// Each '#' in the dictionary pinyin becomes '%'; for example "a#b"
								// turns into "a%b".
								String pinyin = cizi.pinyin.replace("#", "%");
								dictation.mWordInfo.mWordPinyin = pinyin;
							}
						}
						record.cizuList.add(dictation);
					}
				} catch (JSONException e) {
					StackTraceElement ste = new Throwable().getStackTrace()[0];
					Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
					record.cizuList.clear();
				}
			}
		}

		if (columns.contains(TYPE_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(TYPE_COLUMN));
			record.type = value;
		}

		if (columns.contains(VOICE_COLUMN)) {
			// A NULL blob means the lesson has no audio, so hasVoice and voice are set together
			// and cannot disagree.
			byte[] voice = c.getBlob(c.getColumnIndex(VOICE_COLUMN));
			if (voice != null) {
				record.hasVoice = true;
				record.voice = voice;
			} else {
				record.hasVoice = false;
				record.voice = null;
			}
		}

		// The grade, term, press, book, name, unit and unit-number columns are read again here and
		// store the same values as the earlier blocks did.
		if (columns.contains(GRADE_ID_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(GRADE_ID_COLUMN));
			record.gradeId = value;
		}

		if (columns.contains(TERM_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(TERM_COLUMN));
			record.term = value;
		}

		if (columns.contains(PRESS_ID_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(PRESS_ID_COLUMN));
			record.pressId = value;
		}

		if (columns.contains(BOOK_ID_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(BOOK_ID_COLUMN));
			record.bookId = value;
		}

		if (columns.contains(NAME_COLUMN)) {
			String value = c.getString(c.getColumnIndex(NAME_COLUMN));
			record.name = value;
		}
		
		if (columns.contains(UNIT_COLUMN)) {
			String value = c.getString(c.getColumnIndex(UNIT_COLUMN));
			record.unit = value;
		}
		
		if (columns.contains(UNIT_NUMBER_COLUMN)) {
			int value = c.getInt(c.getColumnIndex(UNIT_NUMBER_COLUMN));
			record.unitNumber = value;
		}
		
		// This second read of the lession column fills lessionLabel, so when FLAG_LESSION is set
		// both fields hold the same string.
		if (columns.contains(LESSION_COLUMN)) {
			String value = c.getString(c.getColumnIndex(LESSION_COLUMN));
			record.lessionLabel = value;
		}
		return record;
	}

	/**
	 * Builds the list of columns that both the query projection and readRecord's contains checks
	 * use. Passing 0 gives an empty list, which loadById and the other loaders avoid by always
	 * ORing in FLAG_ID.
	 */
	private static List<String> columnsFor(long detail) {
		List<String> columns = new LinkedList<String>();

		// ID entry
		if ((detail & FLAG_ID) != 0) {
			columns.add(ID_COLUMN);
		}

		if ((detail & FLAG_GRADE_ID) != 0) {
			columns.add(GRADE_ID_COLUMN);
		}

		if ((detail & FLAG_TERM) != 0) {
			columns.add(TERM_COLUMN);
		}

		if ((detail & FLAG_PRESS_ID) != 0) {
			columns.add(PRESS_ID_COLUMN);
		}

		if ((detail & FLAG_BOOK_ID) != 0) {
			columns.add(BOOK_ID_COLUMN);
		}

		if ((detail & FLAG_NAME) != 0) {
			columns.add(NAME_COLUMN);
		}

		if ((detail & FLAG_UNIT) != 0) {
			columns.add(UNIT_COLUMN);
		}
		
		if ((detail & FLAG_UNIT_NUMBER) != 0) {
			columns.add(UNIT_NUMBER_COLUMN);
		}
		
		if ((detail & FLAG_LESSION) != 0) {
			columns.add(LESSION_COLUMN);
		}
		
		// 课文内容
		if ((detail & FLAG_TEXT) != 0) {
			// TEXT_COLUMN and CONTENT_COLUMN are both "text", so this entry is what lets
			// readRecord decode the content.
			columns.add(TEXT_COLUMN);
		}

		if ((detail & FLAG_WRITE) != 0) { 
			columns.add(WRITE_COLUMN);
		}

		if ((detail & FLAG_READ) != 0) {
			columns.add(READ_COLUMN);
		}

		if ((detail & FLAG_EXPRESSIONS) != 0) {
			columns.add(EXPRESSIONS_COLUMN);
		}
		if ((detail & FLAG_TYPE) != 0) {
			columns.add(TYPE_COLUMN);
		}

		if ((detail & FLAG_VOICE) != 0) {
			columns.add(VOICE_COLUMN);
		}
		// When these flags are set, their column names are added a second time, so the list can
		// hold duplicates; contains in readRecord only checks whether a name is present.
		if ((detail & FLAG_GRADE_ID) != 0) {
			columns.add(GRADE_ID_COLUMN);
		}
		if ((detail & FLAG_TERM) != 0) {
			columns.add(TERM_COLUMN);
		}
		if ((detail & FLAG_PRESS_ID) != 0) {
			columns.add(PRESS_ID_COLUMN);
		}
		if ((detail & FLAG_BOOK_ID) != 0) {
			columns.add(BOOK_ID_COLUMN);
		}
		if ((detail & FLAG_NAME) != 0) {
			columns.add(NAME_COLUMN);
		}
		if ((detail & FLAG_UNIT) != 0) {
			columns.add(UNIT_COLUMN);
		}
		if ((detail & FLAG_UNIT_NUMBER) != 0) {
			columns.add(UNIT_NUMBER_COLUMN);
		}
		if ((detail & FLAG_LESSION) != 0) {
			columns.add(LESSION_COLUMN);
		}
		// FLAG_CIZU and FLAG_AUTHOR are checked only here, so their columns come last in the
		// projection.
		if ((detail & FLAG_CIZU) != 0) {
			columns.add(CIZU_COLUMN);
		}
    if ((detail & FLAG_AUTHOR) != 0) {
      columns.add(AUTHOR_COLUMN);
    }
		return columns;
	}
}
