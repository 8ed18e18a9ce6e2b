/*
 * Gives UI code asynchronous access to textbook data: book details, lesson lists, pages, units,
 * word notes, word groups and voice download items. Each public query method packs its arguments
 * into an Object array and passes it to the inherited dispatch together with an operation code,
 * the shared QueryResultHandler and the caller's callback. The handler later receives a
 * ResultMessage, picks the private method matching the code, unpacks the array by position, runs
 * the database call and hands the result to deliver with the original request id. The singleton
 * and the handler are created once and shared by every caller, and each packing method and its
 * unpacking method must agree on the order and boxed types of the array entries.
 */
package com.kk.kkyuwen.db;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;

import com.kk.kkyuwen.activity.VoiceDownloadActivity;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.db.book.ExplainDao;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.db.book.NoteDao;
import com.kk.kkyuwen.db.book.PressDao;
import com.kk.kkyuwen.download.VoiceResourceManager;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.provider.HistoryKewenDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.UserManager;

import java.util.ArrayList;
import java.util.List;

public class DataManager extends BookDataManager {
    /**
     * Created lazily by getInstance, with no locking; only the main-thread check guards it.
     */
    private static DataManager instance;
    /**
     * Operation codes carried as event.what; each must stay unique within this class, because
     * onResult routes on the value alone.
     */
    private static final int QUERY_BOOK_DETAIL = 1;
    private static final int QUERY_KEWEN = 2;
    private static final int QUERY_PAGE_LIST = 3;
    private static final int QUERY_PAGES_FOR_BOOK = 4;
    private static final int FILL_KEWEN_LIST = 5;
    private static final int QUERY_ALL_PAGES_GROUPED = 6;
    private static final int QUERY_KEWEN_RECORD = 7;
    private static final int QUERY_PAGES_IN_RANGE = 8;
    private static final int QUERY_UNITS = 9;
    private static final int QUERY_KEWEN_LIST_BY_BOOK = 10;
    private static final int QUERY_DOWNLOAD_ITEMS = 11;
    private static final int QUERY_PAGES_BY_NAME = 12;
    private static final int QUERY_WORDS = 13;
    private static final int QUERY_WORD_RECORD = 14;
    private static final int QUERY_WORD_DETAIL = 15;
    private static final int QUERY_CIZUS = 16;
    private static final int QUERY_CIZU_RANGE = 17;
    private static final int QUERY_RECENT_PAGES = 18;
    private static final int QUERY_KEWEN_RECORDS_BY_NAME = 19;
    private static final int QUERY_BOOK_WITH_KEWENS = 20;

    /**
     * The one handler passed to every dispatch call; its onResult holds the routing for all twenty
     * codes.
     */
    private QueryResultHandler handler;

    /**
     * Called off the main looper, it reports through DebugUtils and then carries on, so the null
     * check below can race if two threads reach it together.
     */
    public static DataManager getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.throwIfDebuggableWithMessage("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    private DataManager() {
        this.handler = new QueryResultHandler();
    }

    /**
     * Every query method does nothing when callback is null, so no query runs and no result is
     * produced; otherwise the array slot order here must match what the handler reads.
     */
    public void queryBookDetail(int requestId, Context context, BookDao.Book book, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, context, book, userId};
        dispatch(QUERY_BOOK_DETAIL, handler, args, callback);
    }

    public void queryKewenListByBook(int requestId, Context context, Object book, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, context, book, userId};
        dispatch(QUERY_KEWEN_LIST_BY_BOOK, handler, args, callback);
    }

    public void queryBookWithKewens(int requestId, Context context, int bookId, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, context, bookId, userId};
        dispatch(QUERY_BOOK_WITH_KEWENS, handler, args, callback);
    }

    public void queryDownloadItems(int requestId, Context context, BookDao.Book book, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, context, book, userId};
        dispatch(QUERY_DOWNLOAD_ITEMS, handler, args, callback);
    }

    public void queryAllPagesGrouped(int requestId, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, userId};
        dispatch(QUERY_ALL_PAGES_GROUPED, handler, args, callback);
    }

    public void queryRecentPages(int requestId, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, userId};
        dispatch(QUERY_RECENT_PAGES, handler, args, callback);
    }

    public void queryPageList(int requestId, int bookId, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, bookId, userId};
        dispatch(QUERY_PAGE_LIST, handler, args, callback);
    }

    public void queryPagesInRange(int requestId, int startPage, int endPage, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, startPage, endPage, userId};
        dispatch(QUERY_PAGES_IN_RANGE, handler, args, callback);
    }

    public void queryPagesForBook(int requestId, Context context, int bookId, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, context, bookId, userId};
        dispatch(QUERY_PAGES_FOR_BOOK, handler, args, callback);
    }

    /**
     * Unlike queryBookDetail, the context goes last here, at index 3, because handleKewenRecord
     * reads it from data[3].
     */
    public void queryKewenRecord(int requestId, Context context, int kewenId, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, kewenId, userId, context};
        dispatch(QUERY_KEWEN_RECORD, handler, args, callback);
    }

    /**
     * The list goes to the current book's database, taken from UserManager's cache, not from the
     * lessons themselves; the filled list returned by that database is delivered.
     */
    public void fillKewenList(int requestId, Context context, ArrayList<Kewen> kewens, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, kewens, userId, context};
        dispatch(FILL_KEWEN_LIST, handler, args, callback);
    }

    public void queryKewen(int requestId, Context context, Kewen kewen, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, kewen, userId, context};
        dispatch(QUERY_KEWEN, handler, args, callback);
    }

    public void queryPagesByName(int requestId, String pageName, int pageNum, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, pageName, pageNum, userId};
        dispatch(QUERY_PAGES_BY_NAME, handler, args, callback);
    }

    public void queryUnits(int requestId, int bookId, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, bookId, userId};
        dispatch(QUERY_UNITS, handler, args, callback);
    }

    public void queryWords(int requestId, int pageNum, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, pageNum, userId};
        dispatch(QUERY_WORDS, handler, args, callback);
    }

    /**
     * Five slots: request id, page number, count, user id, then context at index 4, matching
     * handleWordRecord.
     */
    public void queryWordRecord(int requestId, int pageNum, int cnt, long userId, Context context, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, pageNum, cnt, userId, context};
        dispatch(QUERY_WORD_RECORD, handler, args, callback);
    }

    /**
     * No Context is taken; handleWordDetail uses UserManager.application to find the current
     * book's database.
     */
    public void queryWordDetail(int requestId, int wordId, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, wordId, userId};
        dispatch(QUERY_WORD_DETAIL, handler, args, callback);
    }

    public void queryCizus(int requestId, Context context, int bookId, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, bookId, userId, context};
        dispatch(QUERY_CIZUS, handler, args, callback);
    }

    public void queryCizuRange(int requestId, Context context, int bookIndex, int cnt, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, bookIndex, cnt, userId, context};
        dispatch(QUERY_CIZU_RANGE, handler, args, callback);
    }

    public void queryKewenRecordsByName(int requestId, Context context, String pageName, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, pageName, userId, context};
        dispatch(QUERY_KEWEN_RECORDS_BY_NAME, handler, args, callback);
    }

    /**
     * Runs the actual queries for every operation this class dispatches; its handle methods unpack
     * event.payload and finish by calling deliver with the request id and event.callback.
     */
    private class QueryResultHandler implements ResultHandler {
        @Override
        public void onResult(ResultMessage event) {
            // A code with no case here falls through to the default branch, so a new query
            // constant needs a case as well as its query method.
            switch (event.what) {
                case QUERY_BOOK_DETAIL:
                    handleBookDetail(event);
                    break;
                case QUERY_KEWEN:
                    handleKewen(event);
                    break;
                case QUERY_PAGE_LIST:
                    handlePageList(event);
                    break;
                case QUERY_PAGES_FOR_BOOK:
                    handlePagesForBook(event);
                    break;
                case FILL_KEWEN_LIST:
                    handleFillKewenList(event);
                    break;
                case QUERY_ALL_PAGES_GROUPED:
                    handleAllPagesGrouped(event);
                    break;
                case QUERY_KEWEN_RECORD:
                    handleKewenRecord(event);
                    break;
                case QUERY_PAGES_IN_RANGE:
                    handlePagesInRange(event);
                    break;
                case QUERY_UNITS:
                    handleUnits(event);
                    break;
                case QUERY_KEWEN_LIST_BY_BOOK:
                    handleKewenListByBook(event);
                    break;
                case QUERY_DOWNLOAD_ITEMS:
                    handleDownloadItems(event);
                    break;
                case QUERY_PAGES_BY_NAME:
                    handlePagesByName(event);
                    break;
                case QUERY_WORDS:
                    handleWords(event);
                    break;
                case QUERY_WORD_RECORD:
                    handleWordRecord(event);
                    break;
                case QUERY_WORD_DETAIL:
                    handleWordDetail(event);
                    break;
                case QUERY_CIZUS:
                    handleCizus(event);
                    break;
                case QUERY_CIZU_RANGE:
                    handleCizuRange(event);
                    break;
                case QUERY_RECENT_PAGES:
                    handleRecentPages(event);
                    break;
                case QUERY_KEWEN_RECORDS_BY_NAME:
                    handleKewenRecordsByName(event);
                    break;
                case QUERY_BOOK_WITH_KEWENS:
                    handleBookWithKewens(event);
                    break;
                default:
                    // Reports the unknown code through DebugUtils; no result is delivered for it.
                    DebugUtils.throwIfDebuggableWithCode(event.what);
                    break;
            }
        }

        /**
         * Builds a flat list for the voice download screen: an itemType 1 header for each run of
         * lessons sharing a unit name, followed by one itemType 2 entry for each distinct lesson
         * name in that run. For example, voice lessons with units A, A, B and names x, x, y give:
         * header A, lesson x, header B, lesson y.
         */
        private void handleDownloadItems(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            Context context = (Context) data[1];
            BookDao.Book book = (BookDao.Book) data[2];
            long userId = (Long) data[3];
            // The book's database is chosen from a suffix built from the book's id, press, grade
            // and term, so the Book passed in must have these fields set.
            BookDatabase db = BookDatabase.forName(AppUtils.getBookSuffix(context,
                    book.bookId, book.pressId, book.gradeId, book.term));
            List<Kewen> kewens = db.getKewenList(book.bookId, userId);
            ArrayList<VoiceDownloadActivity.DownloadItem> items = new ArrayList<>();
            int count = kewens.size();
            String unitName = "";
            String kewenName = "";
            for (int i = 0; i < count; i++) {
                // Lessons not marked as voice are skipped entirely, so they neither start a header
                // nor reset the lesson name being tracked.
                if (!kewens.get(i).mIsVoice) continue;
                VoiceDownloadActivity.DownloadItem item;
                // Comparison is only with the previous voice lesson's unit, so a unit that
                // reappears after another unit gets a second header.
                if (!unitName.equals(kewens.get(i).mUnitName)) {
                    unitName = kewens.get(i).mUnitName;
                    VoiceDownloadActivity.DownloadItem unitItem = new VoiceDownloadActivity.DownloadItem();
                    unitItem.itemType = 1;
                    unitItem.groupName = kewens.get(i).mUnitName;
                    items.add(unitItem);
                    // The first lesson under a new header is always added, even if its name
                    // matches the last lesson of the previous unit, because the unit change takes
                    // priority over the name check below.
                    item = new VoiceDownloadActivity.DownloadItem();
                    items.add(item);
                    item.itemType = 2;
                    item.id = kewens.get(i).mKewenId;
                    item.kewenName = kewens.get(i).mKewenName;
                    item.kewenNumber = kewens.get(i).mKewenNumber;
                    item.groupName = kewens.get(i).mUnitName;
                    item.sortOrder = kewens.get(i).mUnitNumber;
                    item.marked = kewens.get(i).mIsVoice;
                    // Each lesson entry gets its download state from getDownloadState, using the
                    // book id and the entry's id and extraInfo.
                    item.state = getDownloadState(context, book.bookId, item.id, item.extraInfo);
                    kewenName = kewens.get(i).mKewenName;
                } else if (!kewenName.equals(kewens.get(i).mKewenName)) {
                    item = new VoiceDownloadActivity.DownloadItem();
                    items.add(item);
                    item.itemType = 2;
                    item.id = kewens.get(i).mKewenId;
                    item.kewenName = kewens.get(i).mKewenName;
                    item.kewenNumber = kewens.get(i).mKewenNumber;
                    item.groupName = kewens.get(i).mUnitName;
                    item.sortOrder = kewens.get(i).mUnitNumber;
                    item.marked = kewens.get(i).mIsVoice;
                    item.state = getDownloadState(context, book.bookId, item.id, item.extraInfo);
                    kewenName = kewens.get(i).mKewenName;
                }
            }
            deliver(requestId, event.callback, items);
        }

        /**
         * Loads the book's lessons, then makes one history lookup per lesson and copies that
         * record's mStudyTime over the lesson's own value before delivering the same list.
         */
        private void handleKewenListByBook(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            Context context = (Context) data[1];
            BookDao.Book book = (BookDao.Book) data[2];
            long userId = (Long) data[3];
            BookDatabase db = BookDatabase.forName(AppUtils.getBookSuffix(context,
                    book.bookId, book.pressId, book.gradeId, book.term));
            List<Kewen> kewens = db.getKewenList(book.bookId, userId);
            for (Kewen k : kewens) {
                Kewen history = HistoryKewenDao.getKewenByBookAndId(context, book.bookId, k.mKewenId);
                k.mStudyTime = history.mStudyTime;
            }
            deliver(requestId, event.callback, kewens);
        }

        /**
         * Units, page ranges, recent pages, page lists and page-name searches all go through the
         * database returned by BookDatabase.forName(""), not one derived from a book suffix.
         */
        private void handleUnits(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            int bookId = (Integer) data[1];
            long userId = (Long) data[2];
            List<PressDao.PressRow> units = BookDatabase.forName("").listUnits(bookId, userId);
            deliver(requestId, event.callback, units);
        }

        private void handlePagesInRange(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            int startPage = (Integer) data[1];
            int endPage = (Integer) data[2];
            long userId = (Long) data[3];
            List<BookDao.Book> pages = BookDatabase.forName("").listPagesInRange(startPage, endPage, userId);
            deliver(requestId, event.callback, pages);
        }

        /**
         * Splits all pages into groups keyed by pressId in a SparseArray. A new group starts only
         * when a page's pressId is greater than the last key used; other pages join the current
         * group. For example, pressIds 1, 1, 3 give {1: two pages, 3: one page}.
         */
        private void handleAllPagesGrouped(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            long userId = (Long) data[1];
            List<BookDao.Book> allPages = BookDatabase.forName("").listAllPages(userId);
            // When the database returns null, the method returns before deliver, so the callback
            // gets nothing for this request.
            if (allPages == null) return;
            SparseArray<List<BookDao.Book>> grouped = new SparseArray<>();
            int currentPressId = 0;
            List<BookDao.Book> currentList = new ArrayList<>();
            for (BookDao.Book page : allPages) {
                if (page.pressId > currentPressId) {
                    currentList = new ArrayList<>();
                    // The list is put into the SparseArray before pages are added to it, so later
                    // adds through currentList still show up under that key.
                    grouped.put(page.pressId, currentList);
                    currentPressId = page.pressId;
                }
                currentList.add(page);
            }
            deliver(requestId, event.callback, grouped);
        }

        private void handleRecentPages(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            long userId = (Long) data[1];
            List<BookDao.Book> pages = BookDatabase.forName("").listRecentPages(userId);
            deliver(requestId, event.callback, pages);
        }

        /**
         * A null book is replaced by a new default Book so that its fields can be read when
         * building the database suffix and when loading the book.
         */
        private void handleBookDetail(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            Context context = (Context) data[1];
            BookDao.Book book = (BookDao.Book) data[2];
            long userId = (Long) data[3];
            if (book == null) {
                book = new BookDao.Book();
            }
            BookDatabase db = BookDatabase.forName(AppUtils.getBookSuffix(context,
                    book.bookId, book.pressId, book.gradeId, book.term));
            BookDao.Book bookDetail = db.getBookWithKewens(book.bookId, userId);
            // As in handleKewenListByBook, each catalog lesson's study time is taken from the
            // history record for this book id and lesson id.
            for (Kewen k : bookDetail.catalog) {
                Kewen history = HistoryKewenDao.getKewenByBookAndId(context, book.bookId, k.mKewenId);
                k.mStudyTime = history.mStudyTime;
            }
            deliver(requestId, event.callback, bookDetail);
        }

        private void handlePageList(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            int bookId = (Integer) data[1];
            long userId = (Long) data[2];
            List<BookDao.Book> pages = BookDatabase.forName("").getPageList(bookId, userId);
            deliver(requestId, event.callback, pages);
        }

        private void handlePagesForBook(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            Context context = (Context) data[1];
            int bookId = (Integer) data[2];
            long userId = (Long) data[3];
            List<BookDao.Book> pages = BookDatabase.forName("").listPagesForBook(bookId, userId);
            deliver(requestId, event.callback, pages);
        }

        /**
         * The ArrayList cast is unchecked; the list must be the one packed by fillKewenList.
         */
        private void handleFillKewenList(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            ArrayList<Kewen> kewens = (ArrayList<Kewen>) data[1];
            long userId = (Long) data[2];
            Context context = (Context) data[3];
            // The database follows the book cached in UserManager, so lessons from another book
            // are still looked up in the current book's database.
            BookDao.Book book = UserManager.getDbCache(context);
            BookDatabase db = BookDatabase.forName(AppUtils.getBookSuffix(context,
                    book.bookId, book.pressId, book.gradeId, book.term));
            ArrayList<Kewen> filled = db.fillKewens(kewens, userId);
            deliver(requestId, event.callback, filled);
        }

        private void handleKewen(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            Kewen kewen = (Kewen) data[1];
            long userId = (Long) data[2];
            Context context = (Context) data[3];
            BookDao.Book book = UserManager.getDbCache(context);
            // The lesson's own book (a search may open another book's lesson), else the current one.
            String dbPath = AppUtils.getBookSuffix(context, kewen.mBookId != 0 ? kewen.mBookId : book.bookId,
                    book.pressId, book.gradeId, book.term);
            // Starts as an empty Kewen and stays so when the path is empty or no database opens,
            // so the callback always receives a non-null lesson.
            Kewen result = new Kewen();
            if (!dbPath.isEmpty()) {
                BookDatabase db = BookDatabase.forName(dbPath);
                if (db != null) {
                    result = db.fillKewen(kewen, userId);
                }
            }
            deliver(requestId, event.callback, result);
        }

        /**
         * Like handleFillKewenList, this reads from the current cached book's database, whatever
         * book the lesson id came from.
         */
        private void handleKewenRecord(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            int kewenId = (Integer) data[1];
            long userId = (Long) data[2];
            Context context = (Context) data[3];
            BookDao.Book book = UserManager.getDbCache(context);
            BookDatabase db = BookDatabase.forName(AppUtils.getBookSuffix(context,
                    book.bookId, book.pressId, book.gradeId, book.term));
            KewenTextQuery.KewenRecord record = db.getKewenRecord(kewenId, userId);
            deliver(requestId, event.callback, record);
        }

        private void handlePagesByName(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            String pageName = (String) data[1];
            int pageNum = (Integer) data[2];
            long userId = (Long) data[3];
            List<BookDao.Book> pages = BookDatabase.forName("").listPagesByName(pageName, pageNum, userId);
            deliver(requestId, event.callback, pages);
        }

        private void handleWords(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            int pageNum = (Integer) data[1];
            long userId = (Long) data[2];
            List<NoteDao.NoteRow> words = BookDatabase.forName("").listWords(pageNum, userId);
            deliver(requestId, event.callback, words);
        }

        /**
         * The page number and count are passed unchanged to getWordRecord on the current book's
         * database.
         */
        private void handleWordRecord(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            int pageNum = (Integer) data[1];
            int cnt = (Integer) data[2];
            long userId = (Long) data[3];
            Context context = (Context) data[4];
            BookDao.Book book = UserManager.getDbCache(context);
            BookDatabase db = BookDatabase.forName(AppUtils.getBookSuffix(context,
                    book.bookId, book.pressId, book.gradeId, book.term));
            NoteDao.NoteRow record = db.getWordRecord(pageNum, cnt, userId);
            deliver(requestId, event.callback, record);
        }

        private void handleWordDetail(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            int wordId = (Integer) data[1];
            long userId = (Long) data[2];
            // The current book's database, as handleWordRecord reads its term notes.
            BookDao.Book book = UserManager.getDbCache(UserManager.application);
            NoteDao.NoteRow record = BookDatabase.forName(AppUtils.getBookSuffix(UserManager.application,
                    book.bookId, book.pressId, book.gradeId, book.term)).getWordDetail(wordId, userId);
            deliver(requestId, event.callback, record);
        }

        /**
         * When no database opens for the current book, nothing is delivered. The bookId argument
         * is used only as the listCizus filter; it does not choose the database.
         */
        private void handleCizus(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            int bookId = (Integer) data[1];
            long userId = (Long) data[2];
            Context context = (Context) data[3];
            BookDao.Book book = UserManager.getDbCache(context);
            String dbPath = AppUtils.getBookSuffix(context, book.bookId, book.pressId, book.gradeId, book.term);
            // forName is called here and again on the next line with the same path; the check only
            // guards the second call if both return the same result.
            if (BookDatabase.forName(dbPath) == null) return;
            List<ExplainDao.ExplainRow> cizus = BookDatabase.forName(dbPath).listCizus(bookId, userId);
            deliver(requestId, event.callback, cizus);
        }

        /**
         * Reads bookIndex and cnt from slots 1 and 2 and the context from slot 4, in the order
         * queryCizuRange packs them.
         */
        private void handleCizuRange(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            int bookIndex = (Integer) data[1];
            int cnt = (Integer) data[2];
            long userId = (Long) data[3];
            Context context = (Context) data[4];
            BookDao.Book book = UserManager.getDbCache(context);
            BookDatabase db = BookDatabase.forName(AppUtils.getBookSuffix(context,
                    book.bookId, book.pressId, book.gradeId, book.term));
            List<ExplainDao.ExplainRow> cizus = db.listCizuRange(bookIndex, cnt, userId);
            deliver(requestId, event.callback, cizus);
        }

        /**
         * When no database opens for the current book, the method returns without calling deliver.
         */
        private void handleKewenRecordsByName(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            String pageName = (String) data[1];
            long userId = (Long) data[2];
            Context context = (Context) data[3];
            BookDao.Book book = UserManager.getDbCache(context);
            BookDatabase db = BookDatabase.forName(AppUtils.getBookSuffix(context,
                    book.bookId, book.pressId, book.gradeId, book.term));
            if (db == null) return;
            List<KewenTextQuery.KewenRecord> records = db.listKewenRecordsByName(pageName, userId);
            deliver(requestId, event.callback, records);
        }

        /**
         * Unlike handleBookDetail, no study times are merged from history here; the book comes
         * straight from the database.
         */
        private void handleBookWithKewens(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            Context context = (Context) data[1];
            int bookId = (Integer) data[2];
            long userId = (Long) data[3];
            BookDao.Book book = BookDatabase.forName("").getBookWithKewens(bookId, userId);
            deliver(requestId, event.callback, book);
        }

        /**
         * Checks are made in a fixed order and the first match wins. The download list comes
         * first, then an active download, then a queued task, then the cached file. For example, a
         * lesson that is both in the download list and cached returns 2. A cached file returns 8
         * or 6 depending on the outdated check against extra; with no cached file the result is 1.
         */
        private int getDownloadState(Context context, int bookId, int kewenId, String extra) {
            if (VoiceResourceManager.isInDownloadList(kewenId)) {
                return 2;
            } else if (VoiceResourceManager.isDownloading(kewenId)) {
                return 3;
            } else if (VoiceResourceManager.isTaskQueued(bookId, kewenId)) {
                return 7;
            } else {
                return VoiceResourceManager.isFileCached(bookId, kewenId)
                        ? (VoiceResourceManager.isFileOutdated(bookId, kewenId, extra) ? 8 : 6)
                        : 1;
            }
        }
    }
}
