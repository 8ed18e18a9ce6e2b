/*
 * Manages one read-only SQLite handle per named book database file in the cache dict folder and
 * turns DAO rows into Kewen and Book objects. forName caches one instance per normalized name.
 * Each query method first calls ensureOpen, which opens the file once and records its user
 * version; the handle stays open until close or closeAll. When the file is missing or cannot be
 * opened, each query method returns an empty object or list instead of null. The fill and list
 * methods join rows from KewenTextQuery, BookDao and other DAOs to Kewen entries by matching kewen
 * ids.
 */
package com.kk.kkyuwen.db.book;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.kk.kkyuwen.db.CorruptionReporter;
import com.kk.kkyuwen.db.book.ExplainDao.ExplainRow;
import com.kk.kkyuwen.db.book.KewenTextQuery.KewenRecord;
import com.kk.kkyuwen.db.book.NoteDao.NoteRow;
import com.kk.kkyuwen.db.book.PressDao.PressRow;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.FileChecksum;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Façade that wraps a book SQLite database. Keeps track of versions, exposes read-only queries.
 */
// -----------------------------------------------------------------------------
// Book 数据库外观：负责文件定位、版本判断与高层查询
// -----------------------------------------------------------------------------
// 统一管理图书数据库的打开与查询，上层业务只需调用公开方法

public class BookDatabase {

    public static final String PREFIX = "book";
    public static final String EMPTY = "";
    public static final int KIND_UNIT = 1;
    public static final int KIND_BOOK = 2;

    private static final String LOG_TAG = "BookDatabase";

    /**
     * Holds the instance most recently returned by forName; each call overwrites it.
     */
    private static BookDatabase instance;
    // 多个 BookDatabase
    private static HashMap<String, BookDatabase> instances = new HashMap<String, BookDatabase>();
    /**
     * The normalized name, which also gives the file name: name plus ".db".
     */
    private final String name;

    private SQLiteDatabase database;
    /**
     * Becomes true only after a successful open, so a missing file is checked again on every call.
     */
    private boolean initialized;

    /**
     * User version read at open time; it changes only on a reopen, which refreshVersion can force.
     */
    private int version;
    
    /**
     * Private, so instances come only from forName, which registers each one in the map.
     */
    private BookDatabase(String name) {
        this.name = name;
    }

    // 按名称获取实例
    public static BookDatabase forName(String name) {
        // The check looks for "book" anywhere in the name, not only at the start: "12" becomes
        // "book12", while "mybook" stays as it is. The map is keyed by this normalized name, so
        // forName("12") and forName("book12") return the same instance.
        if (!name.contains(BookDatabase.PREFIX)) {
            name = PREFIX + name;
        }

        instance = instances.get(name);
        if (instance == null) {
            // The dict folder is created before the first instance exists, so later file checks
            // look inside an existing directory.
            String dictPath = UserManager.getCacheDir() + "dict/";
            File rootFile = new File(dictPath);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }

            instance = new BookDatabase(name);
            instances.put(name, instance);
        }
        return instance;
    }

    // 获取字典目录
    public String getDictPath() {
        return UserManager.getCacheDir() + "dict/";
    }

    // 获取数据库文件名
    public String getDbFileName() {
        return name + ".db";
    }

    // 判断数据库是否存在
    public boolean isDatabaseExist() {
        String dbPath = getDictPath() + getDbFileName();
        Log.d(LOG_TAG, "isDatabaseExist: DB : " + dbPath);
        return new File(dbPath).exists();
    }

    // 关闭数据库
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        // The instance stays in the map after close, and its next query reopens the file.
        initialized = false;
    }

    // 关闭全部实例 (the data folder moved: each opens again on the new path)
    public static void closeAll() {
        for (BookDatabase db : instances.values()) {
            db.close();
        }
    }

    // 判断版本
    public boolean needsInit() {
        // True only when the file exists but reports a version below 1. A file that exists but
        // cannot be opened also counts, since getVersion then returns 0.
        return isDatabaseExist() && getVersion() < 1;
    }

    // 获取版本
    public int getVersion() {
        if (!ensureOpen()) {
            return 0;
        }
        return version;
    }

    // 强制刷新版本
    public int refreshVersion(boolean refresh) {
        // Closing first forces ensureOpen to reopen the file and reread the version instead of
        // returning the cached one.
        if (refresh) {
            close();
        }
        return getVersion();
    }

    // 获取文件 CRC
    public long getFileSize() {
        // Returns the CRC that FileChecksum.computeFileCrc computes over the database file, not
        // its byte length; the file does not need to be open.
        return FileChecksum.computeFileCrc(getDictPath() + getDbFileName());
    }

    // 填充课文额外信息
    public Kewen fillKewen(Kewen kewen, long kewenFields) {
        // If the file cannot be opened, a new Kewen is returned and the argument is left
        // unchanged.
        if (!ensureOpen()) return new Kewen();

        // Only the id of the passed kewen is used for the lookup; its text, list, typography and
        // voice fields are then overwritten from the record.
        KewenTextQuery.KewenRecord record = KewenTextQuery.loadById(database,
                kewen.mKewenId, kewenFields);
        kewen.mKewenListWrites = record.writeList;
        kewen.mKewenListReads = record.readList;
        kewen.mKewenListExpressions = record.expressionList;
        kewen.mKewenListCizus = record.cizuList;
        kewen.mKewenText = record.content;
        kewen.mTypography = record.type;
        kewen.mIsVoice = record.hasVoice;

        // Each dictation's word, and every word in its cizu list, is handed this kewen through
        // setKewenUnitBookInfo. The expression and cizu lists are null-checked before they are
        // walked.
        for (Dictation dictation : kewen.mKewenListWrites) {
            dictation.mWordInfo.setKewenUnitBookInfo(kewen);
            for (Word word : dictation.mArrayCizus) {
                word.setKewenUnitBookInfo(kewen);
            }
        }

        for (Dictation dictation : kewen.mKewenListReads) {
            dictation.mWordInfo.setKewenUnitBookInfo(kewen);
            for (Word word : dictation.mArrayCizus) {
                word.setKewenUnitBookInfo(kewen);
            }
        }

        if (kewen.mKewenListExpressions != null) {
            for (Dictation dictation : kewen.mKewenListExpressions) {
                dictation.mWordInfo.setKewenUnitBookInfo(kewen);
                for (Word word : dictation.mArrayCizus) {
                    word.setKewenUnitBookInfo(kewen);
                }
            }
        }

        if (kewen.mKewenListCizus != null) {
            for (Dictation dictation : kewen.mKewenListCizus) {
                dictation.mWordInfo.setKewenUnitBookInfo(record);
                for (Word word : dictation.mArrayCizus) {
                    word.setKewenUnitBookInfo(record);
                }
            }
        }

        return kewen;
    }

    // 获取课文完整记录
    public KewenRecord getKewenRecord(int kewenId, long kewenFields) {
        if (!ensureOpen()) return new KewenRecord();

        return KewenTextQuery.loadById(database, kewenId, kewenFields);
    }

    // 批量查询课文信息
    public ArrayList<Kewen> fillKewens(ArrayList<Kewen> kewens, long kewenFields) {
        if (!ensureOpen()) return new ArrayList<Kewen>();

        // One batch query loads records for all the passed kewens; they are then matched to the
        // inputs by id.
        List<KewenRecord> foundRecords = KewenTextQuery.loadByList(database,
                kewens, kewenFields);

        ArrayList<Kewen> result = new ArrayList<Kewen>();
        // Matching is a nested scan, so n kewens and m records take up to n × m comparisons, and
        // the break stops at the first record with the same id. Kewens with no matching record are
        // left out, so 5 inputs with 4 found records give a list of 4 in input order.
        for (Kewen kewen : kewens) {
            for (KewenRecord kewenRecord : foundRecords) {
                if (kewen.mKewenId == kewenRecord.id) {

                    kewen.mKewenListWrites = kewenRecord.writeList;
                    kewen.mKewenListReads = kewenRecord.readList;
                    kewen.mKewenListExpressions = kewenRecord.expressionList;
                    kewen.mKewenListCizus = kewenRecord.cizuList;
                    kewen.mKewenText = kewenRecord.content;
                    kewen.mTypography = kewenRecord.type;
                    kewen.mIsVoice = kewenRecord.hasVoice;

                    // Besides the text lists, this path also copies the id, lesson number, names,
                    // unit and book id, which fillKewen does not.
                    kewen.mKewenId = kewenRecord.id;
                    kewen.mKewenNumber = kewenRecord.lession;
                    kewen.mKewenName = kewenRecord.name;
                    kewen.mUnitName = kewenRecord.unit;
                    kewen.mUnitNumber = kewenRecord.unitNumber;
                    kewen.mBookId = kewenRecord.bookId;

                    // Each word in all four lists is linked to the matching record through
                    // setKewenUnitBookInfo.
                    for (Dictation dictation : kewen.mKewenListWrites) {
                        dictation.mWordInfo.setKewenUnitBookInfo(kewenRecord);
                        for (Word word : dictation.mArrayCizus) {
                            word.setKewenUnitBookInfo(kewenRecord);
                        }
                    }

                    for (Dictation dictation : kewen.mKewenListReads) {
                        dictation.mWordInfo.setKewenUnitBookInfo(kewenRecord);
                        for (Word word : dictation.mArrayCizus) {
                            word.setKewenUnitBookInfo(kewenRecord);
                        }
                    }

                    for (Dictation dictation : kewen.mKewenListExpressions) {
                        dictation.mWordInfo.setKewenUnitBookInfo(kewenRecord);
                        for (Word word : dictation.mArrayCizus) {
                            word.setKewenUnitBookInfo(kewenRecord);
                        }
                    }

                    for (Dictation dictation : kewen.mKewenListCizus) {
                        dictation.mWordInfo.setKewenUnitBookInfo(kewenRecord);
                        for (Word word : dictation.mArrayCizus) {
                            word.setKewenUnitBookInfo(kewenRecord);
                        }
                    }

                    // The input object itself is added, so callers get back the same instances,
                    // updated in place.
                    result.add(kewen);
                    break;
                }
            }
        }

        return result;
    }

    // 获取书本及课文列表
    public BookDao.Book getBookWithKewens(int pageId, long pageFields) {
        if (!ensureOpen()) return new BookDao.Book();

        // pageFields selects the book columns, while the kewen records for this book are loaded
        // with a fixed field mask.
        BookDao.Book book = BookDao.queryById(database, pageId, pageFields);

        List<KewenRecord> kewens = KewenTextQuery.loadByBook(database, pageId, 33804L);

        // A book without a catalog is replaced by a fresh empty Book, which drops any fields that
        // were read.
        if (book.catalog == null) {
            return new BookDao.Book();
        }

        // Each catalog entry gets the page id as its book id. If a record with the same id exists,
        // the entry also gets that record's write, read and cizu lists; its other fields keep the
        // catalog values.
        for (int i = 0; i < book.catalog.size(); i++) {
            Kewen kewen = book.catalog.get(i);
            kewen.mBookId = pageId;
            for (KewenRecord kewenRecord : kewens) {
                if (kewenRecord.id == kewen.mKewenId) {
                    kewen.mKewenListWrites = kewenRecord.writeList;
                    kewen.mKewenListReads = kewenRecord.readList;
                    kewen.mKewenListCizus = kewenRecord.cizuList;
                    break;
                }
            }
        }

        // Set after the loop, so it replaces any value the query put in bookId.
        book.bookId = pageId;

        return book;
    }

    // 获取单元课文列表
    public List<Kewen> getKewenList(int pageId, long pageFields) {
        if (!ensureOpen()) return new ArrayList<Kewen>(0);

        // The page is read with a fixed field mask only to get its catalog; pageFields is applied
        // to the kewen records instead.
        BookDao.Book page = BookDao.queryById(database, pageId, 31L);

        if (page.catalog == null) {
            return new ArrayList<Kewen>(0);
        }

        List<KewenRecord> records = KewenTextQuery.loadByList(database, page.catalog, pageFields);

        List<Kewen> kewens = new ArrayList<Kewen>();
        // The output follows catalog order. Each match becomes a new Kewen built from the record,
        // so the catalog entries are not modified, and entries with no record are skipped.
        for (Kewen kewen : page.catalog) {
            for (KewenRecord record : records) {
                if (kewen.mKewenId == record.id) {
                    kewens.add(new Kewen(record));
                    break;
                }
            }
        }

        return kewens;
    }

    // 获取单页信息
    public BookDao.Book getPageInfo(int id, long fields) {
        if (!ensureOpen()) return new BookDao.Book();

        return BookDao.queryById(database, id, fields);
    }

    // 按年级列出书
    public List<BookDao.Book> getPageList(int grade, long fields) {
        if (!ensureOpen()) return new ArrayList<BookDao.Book>(0);

        return BookDao.queryByGrade(database, grade, fields);
    }

    // 查询全部书籍
    public List<BookDao.Book> listAllPages(long fields) {
        if (!ensureOpen()) return new ArrayList<BookDao.Book>(0);

        return BookDao.queryAll(database, fields);
    }

    // 按 ID 查询全部书籍
    public List<BookDao.Book> listRecentPages(long fields) {
        if (!ensureOpen()) return new ArrayList<BookDao.Book>(0);

        return BookDao.queryAllById(database, fields);
    }

    // 查询指定学期范围内的书
    public List<BookDao.Book> listPagesInRange(int fromGrade, int toGrade, long fields) {
        if (!ensureOpen()) return new ArrayList<BookDao.Book>(0);

        return BookDao.queryByGradeAndTerm(
                database,
                fromGrade,
                toGrade,
                fields
        );
    }

    // 查询版本下的书本
    public List<BookDao.Book> listPagesForBook(int kewenId, long fields) {
        if (!ensureOpen()) return new ArrayList<BookDao.Book>(0);

        return BookDao.queryByPress(database, kewenId, fields);
    }

    // 获取单元信息
    public List<PressRow> listUnits(int kewenId, long fields) {
        if (!ensureOpen()) return new ArrayList<PressRow>(0);

        return PressDao.queryBySummary(database, kewenId, fields);
    }

    // 获取出版信息
    public PressRow getUnit(int kewenId, long fields) {
        if (!ensureOpen()) return new PressRow();

        return PressDao.queryById(database, kewenId, fields);
    }

    // 按名称查询书本
    public List<BookDao.Book> listPagesByName(String name, int kewenId, long fields) {
        if (!ensureOpen()) return new ArrayList<BookDao.Book>(0);

        return BookDao.queryByPressWithIds(database, name, kewenId, fields);
    }

    // 获取课文字词笔记
    public NoteRow getWordRecord(int kewenId, int index, long fields) {
        if (!ensureOpen()) return new NoteRow();

        return NoteDao.queryNote(database, kewenId, index, fields);
    }

    // 列出课文所有字词笔记
    public List<NoteRow> listWords(int kewenId, long fields) {
        if (!ensureOpen()) return new ArrayList<NoteRow>(0);

        return NoteDao.queryNotesByKewen(database, kewenId, fields);
    }

    // 根据唯一ID获取字词
    public NoteRow getWordDetail(int wordUniqueId, long fields) {
        if (!ensureOpen()) return new NoteRow();

        return NoteDao.queryNoteByType(database, wordUniqueId, fields);
    }

    // 查询词条详情
    public List<ExplainRow> listCizus(int kewenId, long fields) {
        if (!ensureOpen()) return new ArrayList<ExplainRow>(0);

        return ExplainDao.queryExplains(database, kewenId, fields);
    }

    // 查询子词条
    public List<ExplainRow> listCizuRange(int childId, int parentId, long fields) {
        if (!ensureOpen()) return new ArrayList<ExplainRow>(0);

        return ExplainDao.queryChildExplains(database, childId,
                parentId, fields);
    }

    // 根据课文列表获取内容
    public List<KewenRecord> listKewenRecords(ArrayList<Kewen> mLocalKewens, long fields) {
        if (!ensureOpen()) return new ArrayList<KewenRecord>(0);

        return KewenTextQuery.loadByList(database, mLocalKewens, fields);
    }

    // 根据作者与名称查询
    public List<KewenRecord> listKewenRecordsByName(String name, long fields) {
        if (!ensureOpen()) return new ArrayList<KewenRecord>(0);

        return KewenTextQuery.searchByAuthorOrName(database, name, fields);
    }

    // 获取语音结果
    public AudioDatabase.AudioResult getAudioResult(int kewenId, long fields) {
        if (!ensureOpen()) return new AudioDatabase.AudioResult();

        return AudioDatabase.queryAudio(database, kewenId, fields);
    }

    // 确保数据库已经打开
    private boolean ensureOpen() {
        // Logged on every call, even when the handle is already open.
        Log.d(LOG_TAG, "initDatabase init with DB: " + name + ".db");
        if (!initialized) {
            String dbPath = getDictPath() + getDbFileName();
            File f = new File(dbPath);
            if (!f.exists()) {
                return false;
            }

            try {
                int curApiVersion = Build.VERSION.SDK_INT;
                // API levels 15 and lower use the overload without an error handler; newer levels
                // pass a CorruptionReporter.
                if (curApiVersion <= 15) {
                    database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    DatabaseErrorHandler handler = new CorruptionReporter();
                    database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY, handler);
                }
                version = database.getVersion();
            } catch (Exception ex) {
                // Element 0 of a new Throwable is this method's frame, so the report names this
                // file and line together with the exception text.
                StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
                Analytics.onErrorReport(traceElement.getFileName() + ":"
                                + traceElement.getLineNumber(),
                        ex.toString());
                // close clears the handle and the flag, so the next call retries the open.
                close();
                return false;
            }
            initialized = true;
        }
        return true;
    }

    /**
     * Same value as getVersion: 0 when the file cannot be opened, otherwise the version cached at
     * open time.
     */
    public int getVersionChecked() {
        if (!ensureOpen()) return 0;
        return version;
    }

    // 根据书名判断类型
    public static int kindOfBookName(String nameDb) {
        if (TextUtils.isEmpty(nameDb) || !nameDb.startsWith(BookDatabase.PREFIX)) {
        }
        return BookDatabase.KIND_BOOK;
    }

    // 根据前缀判断类型
    public static int kindOfPrefix(String nameDb) {
        // A null or empty name calls DebugUtils.throwIfDebuggable; if that returns, KIND_UNIT is
        // returned, as it is for every other name.
        if (TextUtils.isEmpty(nameDb)) {
            DebugUtils.throwIfDebuggable();
        } else if (nameDb.startsWith(BookDatabase.PREFIX)) {
        }
        return BookDatabase.KIND_UNIT;
    }
}
