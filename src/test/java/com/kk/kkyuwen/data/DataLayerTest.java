/*
 * Runs the data layer's query classes under Robolectric on real database files. setUp gives
 * DictProvider a new settings helper and copies the bundled asset databases, plus the detail
 * package and book 1's package, into the dict folder under UserManager's cache directory.
 * Asynchronous queries take a request id and a Result; Result.await idles the main looper until
 * the callback has filled it, then checks that the ids match. The settings, history and
 * search-history DAOs are checked by writing values and reading them back. A test may reuse one
 * Result for several queries, because await clears its done flag each time.
 */
package com.kk.kkyuwen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.DataQueryManager;
import com.kk.kkyuwen.db.HtmlStyleProvider;
import com.kk.kkyuwen.db.SentenceQueryClient;
import com.kk.kkyuwen.db.ZiDictionaryClient;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.db.book.ExplainDao;
import com.kk.kkyuwen.db.book.NoteDao;
import com.kk.kkyuwen.db.cache.CiziQuery;
import com.kk.kkyuwen.db.cache.ZiQuery;
import com.kk.kkyuwen.db.detail.DetailDatabase;
import com.kk.kkyuwen.db.detail.WordDetailDao;
import com.kk.kkyuwen.db.zidian.ZiTable;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.provider.AsyncDatabase;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.provider.DictDataBaseHelper;
import com.kk.kkyuwen.provider.DictProvider;
import com.kk.kkyuwen.provider.HistoryKewenDao;
import com.kk.kkyuwen.provider.SearchHistoryTable;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The data layer's jobs, through the query classes the screens call, on the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * The application context, set before each test and passed to every DAO and query.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the provider keeps its helper in a static field: give each test a fresh settings database
        java.lang.reflect.Field helper = DictProvider.class.getDeclaredField("sDbHelper");
        helper.setAccessible(true);
        helper.set(null, new DictDataBaseHelper(context, "kkyuwen.db", 7));
        // the bundled databases as the splash leaves them, the rich-explanation package and book 1's package
        File dict = new File(UserManager.getCacheDir() + "dict/");
        dict.mkdirs();
        // These three come from the app's assets, opened through AssetManager.
        for (String name : new String[] {"book.db", "ciku_yuwen.db", "zidian_yuwen.db"}) {
            copy(context.getAssets().open(name), new File(dict, name));
        }
        // These two are read from stubs/server/data in the working directory; copy closes each
        // stream it is given.
        for (String name : new String[] {"detail_yuwen.db", "book1.db"}) {
            copy(new FileInputStream("stubs/server/data/" + name), new File(dict, name));
        }
    }

    /** The chosen book is kept as current, and its catalog loads with the study times from the history. */
    @Test
    public void catalogLoadsWithStudyTimes() {
        // A history row for lesson 102 with study time 1234567; the catalog must later carry this
        // time on its second entry, at index 1.
        Kewen studied = new Kewen();
        studied.mBookId = 1;
        studied.mKewenId = 102;
        studied.mKewenName = "天地人";
        studied.mKewenNumber = "2";
        studied.mStudyTime = 1234567L;
        assertTrue(HistoryKewenDao.saveKewen(context, studied));
        Result r = new Result();
        // Request id 11003 is both passed and awaited; the flag asked for book 1 comes back as
        // Boolean.TRUE.
        AsyncDictDatabase.getInstance(context).requestCheckFlag(11003, context, 1, r);
        assertEquals(Boolean.TRUE, r.await(11003));
        // Here the request id comes first: 1 is passed and awaited, and the setting read back is
        // 1.
        AsyncDictDatabase.getInstance(context).requestGetIntSetting(1, context, r);
        assertEquals(1, r.await(1));
        BookDao.Book current = new BookDao.Book();
        current.bookId = 1;
        // Only bookId is filled in; getDbCache hands this object to queryBookDetail, which loads
        // the full book.
        UserManager.setDbCache(current);
        DataManager.getInstance().queryBookDetail(11000, context, UserManager.getDbCache(context), 31L, r);
        BookDao.Book book = (BookDao.Book) r.await(11000);
        // isValid holds only for a book with a catalog; catalogWithBadEntryIsDropped shows an
        // empty catalog makes it false.
        assertTrue(book.isValid());
        assertEquals("春晓", book.catalog.get(0).mKewenName);
        assertEquals("第二单元", book.catalog.get(book.catalog.size() - 1).mUnitName);
        // The pinyin comes from the first entry's written-word list, so the word lists are filled
        // while the catalog loads.
        assertEquals("chūn", book.catalog.get(0).mKewenListWrites.get(0).mWordInfo.mWordPinyin);
        assertEquals(1234567L, book.catalog.get(1).mStudyTime);
    }

    /** A lesson's text decodes, its word lists fill (with their pinyin), notes and explanations decode. */
    @Test
    public void lessonTextWordsAndNotesDecode() {
        Kewen lesson = new Kewen();
        lesson.mBookId = 1;
        lesson.mKewenId = 101;
        Result r = new Result();
        // Lesson 101 of book 1; the result arrives under request id 7.
        DataManager.getInstance().queryKewen(7, context, lesson, -1L, r);
        Kewen kewen = (Kewen) r.await(7);
        // The decoded text keeps its line prefixes ('@' before the title, '&' before the author)
        // and the bracketed note reference with its number.
        assertTrue(kewen.mKewenText.startsWith("@春晓\n&孟浩然\n春眠不觉[晓](1)"));
        assertEquals("晓", kewen.mKewenListWrites.get(1).mWordInfo.mWord);
        assertEquals("chūn tiān", kewen.mKewenListReads.get(0).mWordInfo.mWordPinyin);
        // Word-group pinyin separates syllables with '%', while the reading list uses a space:
        // "tiān%kōng" against "chūn tiān".
        assertEquals("tiān%kōng", kewen.mKewenListCizus.get(0).mWordInfo.mWordPinyin);
        assertEquals(101, kewen.mKewenListWrites.get(0).mWordInfo.mKewenId);
        // A note for lesson 101 in book 1, asked with FLAG_ALL; request id 0 is a valid id, as
        // await only compares ids.
        DataManager.getInstance().queryWordRecord(0, 101, 1, NoteDao.FLAG_ALL, context, r);
        assertEquals("天刚亮的时候。", ((NoteDao.NoteRow) r.await(0)).content);
        DataManager.getInstance().queryWordDetail(1, 101, NoteDao.FLAG_ALL, r);
        assertEquals("春天的早晨。", ((NoteDao.NoteRow) r.await(1)).content);
        // The explanations for lesson 101 of book 1 come back as a list, and its first row carries
        // the character, a colon and the meaning.
        DataManager.getInstance().queryCizuRange(11009, context, 101, 1, -1L, r);
        @SuppressWarnings("unchecked")
        List<ExplainDao.ExplainRow> explains = (List<ExplainDao.ExplainRow>) r.await(11009);
        assertEquals("晓：天刚亮的时候。", explains.get(0).content);
    }

    /** A character's entry, its word groups and a word's entry. */
    @Test
    public void characterWordGroupsAndWordLoad() {
        Result r = new Result();
        // The ZiDictionaryClient lookup takes the character as a char, while
        // DataQueryManager.queryZi below takes it as a String.
        ZiDictionaryClient.getInstance().queryZi(3018, '春', 15478L, r);
        ZiTable.Info zi = (ZiTable.Info) r.await(3018);
        assertEquals("春", zi.character);
        assertEquals(9, zi.strokeCount);
        assertEquals("日", zi.bushou);

        DataQueryManager.getInstance().queryZi(3000, "春", 26L, r);
        @SuppressWarnings("unchecked")
        List<ZiQuery.ZiInfo> groups = (List<ZiQuery.ZiInfo>) r.await(3000);
        assertEquals("chūn", groups.get(0).zi_pinyin);
        // "春" has 3 word groups in the shipped data.
        assertEquals(3, groups.get(0).ciZus.length);

        DataQueryManager.getInstance().queryCiziByCi(3021, "天空", 230L, r);
        CiziQuery.CiziInfo ci = (CiziQuery.CiziInfo) r.await(3021);
        assertEquals("天空", ci.ci);
        // Synonyms come back as one string with '#' between entries, here two synonyms.
        assertEquals("天穹#苍穹", ci.tongyici);
        assertEquals("大地", ci.fanyici);
    }

    /** The word-group string: levels, the chengyu marker kept in the entry's text, words over four characters left out. */
    @Test
    public void wordGroupStringRules() {
        Result r = new Result();
        DataQueryManager.getInstance().queryZi(3000, "天", 26L, r);
        @SuppressWarnings("unchecked")
        ZiQuery.ZiInfo tian = ((List<ZiQuery.ZiInfo>) r.await(3000)).get(0);
        // Twelve entries come back for "天", and the first has strokeCount 0.
        assertEquals(12, tian.ciZus.length);
        assertEquals(0, tian.ciZus[0].strokeCount);
        // The '@' stays in text but is stripped from word; for this four-character entry
        // strokeCount reads 4 and the pinyin joins its four syllables with '%'.
        assertEquals("@天长地久", tian.ciZus[3].text);
        assertEquals("天长地久", tian.ciZus[3].word);
        assertEquals(4, tian.ciZus[3].strokeCount);
        assertEquals("tiān%cháng%dì%jiǔ", tian.ciZus[3].pinyin);
    }

    /** A character's explanation decrypts from the detail package, styled for the text size. */
    @Test
    public void richExplanationWithStyleForTextSize() {
        // Closing the singleton makes the next getInstance open the detail file setUp just copied.
        DetailDatabase.getInstance().close();
        // The copied detail package is current enough, so it is read and no update is asked for.
        assertFalse(DetailDatabase.getInstance().needsUpdate());
        Result r = new Result();
        SentenceQueryClient.getInstance().querySentence(13000, "春", 12L, r);
        WordDetailDao.WordDetail detail = (WordDetailDao.WordDetail) r.await(13000);
        assertTrue(detail.zhujie.contains("一年四季中的第一季"));
        assertTrue(detail.wys.contains("春眠不觉晓"));
        // Text size 3 gives a 22px font in style A, and text size 1 gives 16px in style B.
        SettingDao.setTextSize(context, 3);
        assertTrue(HtmlStyleProvider.getHtmlStyleA(context).contains("font-size:22px"));
        SettingDao.setTextSize(context, 1);
        assertTrue(HtmlStyleProvider.getHtmlStyleB(context).contains("font-size:16px"));
    }

    /** A dictation set from lesson words and from a favorite, with word groups and stroke totals. */
    @Test
    public void dictationSetWithStrokeTotals() {
        // Three entries of different kinds: a character with its pinyin set, a word with nothing
        // set, and a favorite tied to lesson 101.
        ArrayList<Dictation> words = new ArrayList<Dictation>();
        Word chun = new Word("春");
        chun.mWordPinyin = "chūn";
        words.add(new Dictation(chun));
        words.add(new Dictation(new Word("天空")));
        FavoriteData.WordEntry favorite = new FavoriteData.WordEntry("花", "huā", 4, 1, 101, "1", "春晓", 1, "第一单元", 1L);
        words.add(new Dictation(favorite));
        Result r = new Result();
        // Request 3017; the other arguments are passed exactly as the dictation screen would pass
        // them.
        DataQueryManager.getInstance().getDictations(3017, words, 2, 6, false, 26L, r);
        @SuppressWarnings("unchecked")
        List<Dictation> set = (List<Dictation>) r.await(3017);
        assertEquals(3, set.size());
        // "春" totals 9 strokes and gets 2 word groups, each containing the character.
        assertEquals(9, set.get(0).mWordInfo.mBihuashu);
        assertEquals(2, set.get(0).mArrayCizus.length);
        assertTrue(set.get(0).mArrayCizus[0].mWord.contains("春"));
        // For the word the total is the sum over its characters: 天 4 + 空 8 = 12, and it gets no
        // word groups of its own.
        assertEquals(12, set.get(1).mWordInfo.mBihuashu);
        assertEquals(0, set.get(1).mArrayCizus.length);
        assertEquals(2, set.get(2).mArrayCizus.length);
        // The favorite's word groups carry the lesson id the favorite was saved with, 101.
        assertEquals(101, set.get(2).mArrayCizus[0].mKewenId);
    }

    /** Settings persist through the provider. */
    @Test
    public void settingsPersist() {
        assertTrue(SettingDao.setCurrentBookId(context, 3));
        assertTrue(SettingDao.setTextSize(context, 2));
        assertTrue(SettingDao.setKkssid(context, "session-1"));
        // The info is stored as a JSON string; UserInfoDetail parses it on read to give the uid.
        assertTrue(SettingDao.setInfo(context, "{\"uid\":\"u1\"}"));
        SettingDao.DictationSettings d = new SettingDao.DictationSettings();
        d.interval = 3000;
        d.expressionCount = 2;
        d.repeatNumber = 3;
        d.type = 1;
        // All dictation settings are written in one call; only interval and repeatNumber are read
        // back here.
        assertTrue(SettingDao.setDictationSettings(context, d));
        assertEquals(3, SettingDao.getCurrentBookId(context));
        assertEquals(2, SettingDao.getTextSize(context));
        assertEquals("session-1", SettingDao.getKkssid(context));
        assertEquals("u1", new com.kk.kkyuwen.entity.UserInfoDetail(SettingDao.getInfo(context)).getUid());
        SettingDao.DictationSettings back = SettingDao.getDictationSettings(context);
        assertEquals(3000, back.interval);
        assertEquals(3, back.repeatNumber);
    }

    /** Study history and search history are kept and read back, newest first. */
    @Test
    public void studyAndSearchHistory() throws Exception {
        // Study times 101000, 102000 and 103000, so lesson 103 is the latest for book 1.
        for (int id = 101; id <= 103; id++) {
            Kewen k = new Kewen();
            k.mBookId = 1;
            k.mKewenId = id;
            k.mKewenName = "课" + id;
            k.mKewenNumber = "" + (id - 100);
            k.mStudyTime = 1000L * id;
            assertTrue(HistoryKewenDao.saveKewen(context, k));
        }
        assertEquals(102, HistoryKewenDao.getKewenByBookAndId(context, 1, 102).mKewenId);
        assertEquals(103, HistoryKewenDao.getLatestByBook(context, 1).mKewenId);

        SearchHistoryTable.insert(context, "春晓", SearchHistoryTable.SEARCH_TYPE_SECOND);
        // Keeps the two inserts in different milliseconds, so the newest-first order is defined.
        Thread.sleep(5);
        SearchHistoryTable.insert(context, "spring", SearchHistoryTable.SEARCH_TYPE_FIRST);
        ArrayList<SearchHistoryTable.SearchHistoryItem> all = SearchHistoryTable.getAll(context);
        assertEquals("spring", all.get(0).keyword);
        assertEquals("春晓", all.get(1).keyword);
    }

    /** A catalog with one entry missing a key is dropped whole, and the book is then not valid. */
    @Test
    public void catalogWithBadEntryIsDropped() throws Exception {
        // A book file named after its id, in the dict folder, the same place the book packages are
        // copied to.
        File file = new File(UserManager.getCacheDir() + "dict/book77.db");
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        // The columns BookDatabase reads from its book table, created by hand for this test.
        db.execSQL("CREATE TABLE book(_id INTEGER, grade_id INTEGER, term INTEGER, press_id INTEGER, catalog TEXT,"
                + " image BLOB, supportVersion INTEGER, alias TEXT)");
        // Two catalog entries; the second lacks the "t" key the first one has, and that alone
        // empties the whole catalog.
        db.execSQL("INSERT INTO book VALUES(77,1,1,1,?,NULL,1,NULL)", new Object[] {
                "{\"c\":[{\"i\":1,\"m\":\"a\",\"n\":\"1\",\"u\":\"u\",\"b\":1,\"t\":1},{\"i\":2,\"m\":\"b\",\"n\":\"2\",\"u\":\"u\",\"b\":1}]}"});
        db.setVersion(1);
        db.close();
        // forName("77") opens book77.db; getPageInfo still returns the book's id even though its
        // catalog was dropped.
        BookDao.Book book = BookDatabase.forName("77").getPageInfo(77, 31L);
        assertEquals(77, book.bookId);
        assertEquals(0, book.catalog.size());
        assertFalse(book.isValid());
    }

    /** The settings row starts with its defaults. */
    @Test
    public void settingsDefaults() {
        // Read with no settings written first, so these are the values the new settings row starts
        // with.
        SettingDao.DictationSettings d = SettingDao.getDictationSettings(context);
        assertEquals(1800, d.interval);
        assertEquals(1, d.expressionCount);
        assertEquals(2, d.repeatNumber);
        assertTrue(SettingDao.isAutoDownload(context));
        assertTrue(SettingDao.isDictationFirstPrompt(context));
        assertFalse(SettingDao.isMobileAloud(context));
        assertNotNull(SettingDao.getSdcardPath(context));
    }

    /**
     * The try-with-resources block also closes the caller's stream, so callers pass a freshly
     * opened one and never reuse it.
     */
    private static void copy(InputStream in, File to) throws Exception {
        try (InputStream i = in; OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            // The loop ends when read returns -1 at end of stream.
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }

    /** Collects what a query delivers on the main looper. */
    static class Result implements BookDataManager.DataCallback, AsyncDatabase.Callback {
        /**
         * The request id of the last callback, compared with the expected id in await.
         */
        int id;
        Object value;
        /**
         * Set by onResult and cleared by await, which lets one Result take several queries in
         * turn.
         */
        boolean done;

        @Override
        public void onResult(int requestId, Object result) {
            id = requestId;
            value = result;
            done = true;
        }

        /**
         * Waits up to 10 seconds, idling the main looper so posted callbacks run and sleeping 5 ms
         * between rounds; an interrupt ends the wait early and the assertion below then fails.
         */
        Object await(int requestId) {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    break;
                }
            }
            assertTrue("no result for " + requestId, done);
            // A callback for another request fails here instead of being returned as this
            // request's answer.
            assertEquals(requestId, id);
            // Only done is reset; value keeps the old result until the next callback overwrites
            // it.
            done = false;
            return value;
        }
    }
}
