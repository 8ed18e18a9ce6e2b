/*
 * Drives the books screens end to end under Robolectric against a backend stub. Each test builds
 * an activity, clicks through its views and uses await until background work shows up in the UI,
 * the settings or the storage. setUp resets the book data with installBooks and starts the stub,
 * and tearDown stops it. The helpers chain: pickBook calls openBooks, which calls clickItem, and
 * confirm answers whatever dialog a click has just shown. Tests share static state such as the
 * current book in SettingDao and the cached book in UserManager, so several set these before
 * building a screen.
 */
package com.kk.kkyuwen.books;

import static com.kk.kkyuwen.books.BooksTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.AdditionalDownloadActivity;
import com.kk.kkyuwen.activity.AllBookActivity;
import com.kk.kkyuwen.activity.BookCatalogActivity;
import com.kk.kkyuwen.activity.ChooseGradeActivity;
import com.kk.kkyuwen.activity.ConfigureBookActivity;
import com.kk.kkyuwen.activity.DownloadActivity;
import com.kk.kkyuwen.activity.KewenInfoActivity;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.activity.OfflinePackageActivity;
import com.kk.kkyuwen.activity.VoiceDownloadActivity;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.download.VoiceResourceManager;
import com.kk.kkyuwen.provider.DownloadBookInfoTable;
import com.kk.kkyuwen.provider.HistoryKewenDao;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.view.ChooseBookAll;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Each job of the books area, from the screen the user reaches. */
@RunWith(RobolectricTestRunner.class)
public class BooksJobsTest {
    /**
     * Started fresh before every test and stopped after it, so each test's network calls reach a
     * running stub.
     */
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        // the data root follows this test's storage
        UserManager.setCacheDir("");
        // installBooks runs before the stub starts and before any screen is built, so every screen
        // opens on the bundled book.db and no book1 package.
        BooksTestSupport.installBooks();
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Passes a null view and uses the position as the row id as well, so a listener that reads
     * either the position or the id gets the same index.
     */
    private static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
    }

    /**
     * Needs a click to have just shown a dialog: it takes the latest one and presses its positive
     * button.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
    }

    /** Primary stage, then the first press; waits for its grid of two books. */
    private static GridView openBooks(ConfigureBookActivity activity) {
        // Choosing the stage loads the presses on a worker thread, so the list is polled until its
        // adapter holds the two stub presses.
        activity.findViewById(R.id.view_choose_stage1).performClick();
        ListView presses = (ListView) activity.findViewById(R.id.configure_publisher_list);
        await(() -> presses.getAdapter() != null && presses.getAdapter().getCount() == 2);
        // Picking the first press starts a second load, and the grid is ready only once both of
        // its books are in.
        clickItem(presses, 0);
        GridView books = (GridView) activity.findViewById(R.id.configure_book_grid);
        await(() -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
        return books;
    }

    /**
     * Setting the class name lets the same helper serve a bare intent or a copy of one another
     * screen started, keeping its extras such as from and requestcode.
     */
    private static ConfigureBookActivity pickBook(Intent intent, int index) {
        intent.setClassName("com.kk.kkyuwen", ConfigureBookActivity.class.getName());
        ConfigureBookActivity activity = Robolectric.buildActivity(ConfigureBookActivity.class, intent).setup().get();
        // Index 0 is book 1 and index 1 is book 2 in the first press's grid.
        clickItem(openBooks(activity), index);
        activity.findViewById(R.id.next_btn).performClick();
        // Next saves the choice on a worker thread and finishes the screen afterwards, so waiting
        // for isFinishing ensures the settings and the result are written.
        await(activity::isFinishing);
        return activity;
    }

    @Test
    public void choosingABookMakesItCurrentAndOpensItsCatalog() {
        // Grid index 1 picks book 2, which the asserts below then find as the current book and in
        // the catalog's book_Id extra.
        ConfigureBookActivity activity = pickBook(new Intent(), 1);

        assertEquals(2, SettingDao.getCurrentBookId(activity));
        // book 2 is grade 1, term 2
        assertEquals(1, UserManager.getDbCache(activity).gradeId);
        assertEquals(2, UserManager.getDbCache(activity).term);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookCatalogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("book_Id", 0));
    }

    /** The record tab (from 5, request 203) gets the book back instead of a catalog. */
    @Test
    public void theMainScreensRequestGetsTheBookBack() {
        ConfigureBookActivity activity = pickBook(new Intent().putExtra("from", 5).putExtra("requestcode", 203), 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("param_book_id", 0));
        // With this from and request code the picker only returns a result and starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Units, lessons with their study time; a lesson of another book makes that book current (start study); without its package the lesson comes online. */
    @Test
    public void theCatalogListsUnitsAndLessonsAndOpensALesson() {
        // Book 2 is made current first, so opening a lesson of book 1 has to switch the current
        // book.
        BookDao.Book other = new BookDao.Book();
        other.bookId = 2;
        SettingDao.setCurrentBookId(RuntimeEnvironment.getApplication(), 2);
        UserManager.setDbCache(other);
        // the splash has set the databases up
        UserManager.syncStatus = 1;
        // 1234567 ms is about 20 minutes after the epoch, so the lesson's study date is expected
        // to read 1970-01-01.
        Kewen studied = new Kewen();
        studied.mBookId = 1;
        studied.mKewenId = 102;
        studied.mStudyTime = 1234567L;
        HistoryKewenDao.saveKewen(RuntimeEnvironment.getApplication(), studied);
        Intent intent = new Intent().putExtra("book_Id", 1);
        intent.setClassName("com.kk.kkyuwen", BookCatalogActivity.class.getName());
        BookCatalogActivity activity = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_catalog_list_content);
        await(() -> list.getAdapter().getCount() == 6);
        // two units, four lessons
        View unit = list.getAdapter().getView(0, null, list);
        assertEquals("第一单元", ((TextView) unit.findViewById(R.id.book_catalog_item_name)).getText().toString());
        View lesson2 = list.getAdapter().getView(2, null, list);
        assertEquals("2 天地人", ((TextView) lesson2.findViewById(R.id.book_catalog_item_name)).getText().toString());
        assertEquals("1970-01-01", ((TextView) lesson2.findViewById(R.id.book_catalog_item_time)).getText().toString());
        // The receiver is registered before the click, because a broadcast sent before
        // registration would never be recorded.
        List<Intent> started = BooksTestSupport.record("splash_already_start_study_result");
        // Row 0 is the unit header and row 1 is the first lesson, so row 2 is the second lesson,
        // kewen 102, and is expected as lesson index 1.
        clickItem(list, 2);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null && !started.isEmpty());
        // one query more on the data thread: the book's reload is in before it answers
        boolean[] reloaded = {false};
        DataManager.getInstance().queryUnits(0, 1, 3L, (id, result) -> reloaded[0] = true);
        await(() -> reloaded[0]);

        Intent lesson = shadowOf(activity).getNextStartedActivity();
        assertEquals(KewenInfoActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(1, lesson.getIntExtra("kewen_list_index", -1));
        assertEquals(1, SettingDao.getCurrentBookId(activity));
        assertEquals(1, UserManager.getDbCache(activity).bookId);
        // After the book's reload the list still holds the same two units and four lessons.
        assertEquals(6, list.getAdapter().getCount());
    }

    /** Back from a lesson, the catalog shows the day the lesson was just studied. */
    @Test
    public void theCatalogShowsTheStudiedLessonsDateAfterBack() {
        Intent intent = new Intent().putExtra("book_Id", 1);
        intent.setClassName("com.kk.kkyuwen", BookCatalogActivity.class.getName());
        ActivityController<BookCatalogActivity> catalog = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup();
        ListView list = (ListView) catalog.get().findViewById(R.id.book_catalog_list_content);
        await(() -> list.getAdapter().getCount() == 6);
        // Pausing and stopping the screen leaves the catalog built, so only its restart can pick
        // up the history written below.
        catalog.pause().stop();
        // the lesson (春晓) records its study time while it shows
        Kewen studied = new Kewen();
        studied.mBookId = 1;
        studied.mKewenId = 101;
        studied.mStudyTime = 1234567L;
        HistoryKewenDao.saveKewen(RuntimeEnvironment.getApplication(), studied);
        // On resume the catalog rereads the history, and row 1, the first lesson, is expected to
        // show the new date.
        catalog.restart().resume();
        await(() -> "1970-01-01".equals(((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.book_catalog_item_time)).getText().toString()));
    }

    @Test
    public void theCatalogDownloadsItsBookPackage() {
        Intent intent = new Intent().putExtra("book_Id", 1);
        intent.setClassName("com.kk.kkyuwen", BookCatalogActivity.class.getName());
        BookCatalogActivity activity = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get();
        View download = activity.findViewById(R.id.book_catalog_download);
        // The button shows because installBooks deleted book1.db, so the book has no package yet.
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        confirm();
        // The button hides only once the download has finished; after that the file is on disk and
        // no update is offered.
        await(() -> download.getVisibility() == View.GONE);
        assertTrue(DownloadHelper.isDictFilePresent("book1"));
        assertEquals(View.GONE, activity.findViewById(R.id.book_catalog_update).getVisibility());
    }

    @Test
    public void offlineBooksComeFromTheServerDownloadAndDelete() {
        OfflinePackageActivity activity = Robolectric.buildActivity(OfflinePackageActivity.class).setup().get();
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.offline_package_list);
        // The server's list of offline books gives one card here.
        await(() -> list.getChildCount() == 1);
        View card = list.getChildAt(0);
        card.findViewById(R.id.btn_download).performClick();
        confirm();
        TextView state = (TextView) card.findViewById(R.id.book_download_state);
        // The state label changes after the worker finishes, so the text is polled instead of
        // checked right away.
        await(() -> "已下载".equals(state.getText().toString()));
        assertTrue(DownloadHelper.isDictFilePresent("book1"));

        // Deleting asks for confirmation in the same way as downloading, and the state returns to
        // not downloaded.
        card.findViewById(R.id.btn_delete).performClick();
        confirm();
        await(() -> "未下载".equals(state.getText().toString()));
        assertFalse(DownloadHelper.isDictFilePresent("book1"));
    }

    /** Auto-download, on among the function packages: on Wi-Fi the current book's older package comes again in the background. */
    @Test
    public void autoDownloadFetchesTheCurrentBooksNewerPackage() throws Exception {
        DownloadActivity packages = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // on unless the user switched it off
        assertTrue(((CompoundButton) packages.findViewById(R.id.toggle_download_auto)).isChecked());
        ConnectivityManager network = (ConnectivityManager) packages.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Auto-download acts only on Wi-Fi, so a connected Wi-Fi network is set as the active one
        // before the package screen starts.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the current book's package, a version behind the server's
        File old = new File(UserManager.getCacheDir() + "dict/book1.db");
        // Files.copy fails when the target exists; installBooks deleted book1.db in setUp, so the
        // copy can land.
        Files.copy(new File("stubs/server/data/book1.db").toPath(), old.toPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Setting the SQLite user version to 0 makes the local package older than the server's, as
        // the assert just below checks.
        db.setVersion(0);
        db.close();
        BookDao.Book book = new BookDao.Book();
        book.bookId = 1;
        // Book 1 goes into the cache so that it counts as the current book whose package
        // auto-download checks.
        UserManager.setDbCache(book);
        assertEquals(0, DownloadHelper.getLocalVersion("book1"));

        // Building the offline screen starts the check, and the new package replaces the file in
        // the background until it reports version 1.
        Robolectric.buildActivity(OfflinePackageActivity.class).setup();
        await(() -> DownloadHelper.getLocalVersion("book1") == 1);
    }

    /** The hub asks for a book first (202), then opens the voices; a lesson's voice downloads. */
    @Test
    public void aLessonVoiceDownloads() {
        Activity hub = Robolectric.buildActivity(AdditionalDownloadActivity.class).setup().get();
        hub.findViewById(R.id.setting_voice_download_line).performClick();
        // The hub's first start is the book picker, and that intent is kept to match the result
        // handed back.
        Intent choose = shadowOf(hub).getNextStartedActivity();
        // A copy goes to pickBook because that helper sets the class name on its intent, while
        // choose stays as the hub started it.
        ConfigureBookActivity picker = pickBook(new Intent(choose), 0);
        // Handing the picker's result to the hub makes it go on to the voice screen.
        shadowOf(hub).receiveResult(choose, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(VoiceDownloadActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<VoiceDownloadActivity> screen = Robolectric.buildActivity(VoiceDownloadActivity.class, next);
        VoiceDownloadActivity activity = screen.setup().get();
        ListView list = (ListView) activity.findViewById(R.id.voice_download_listview_id);
        // Row 0 is the unit header, so the list needs more than one row before row 1, lesson 101,
        // can be clicked.
        await(() -> list.getAdapter().getCount() > 1);
        View lesson = list.getAdapter().getView(1, null, list);
        lesson.findViewById(R.id.image_download).performClick();
        confirm();
        // The voice file of book 1, lesson 101 is expected in the cache once the download
        // completes.
        await(() -> VoiceResourceManager.isFileCached(1, 101));
        // its receiver reads every delete broadcast as a lesson id: gone before the package tests run
        screen.destroy();
    }

    /** Multi-select: a unit's check takes its lessons, start downloads their voices. */
    @Test
    public void aUnitsVoicesDownloadTogether() {
        // Voice files from earlier tests stay in the shared storage, so the first three lessons
        // start uncached and the asserts test only this run.
        for (String name : new String[] {"1_101", "1_102", "1_103"}) {
            new File(UserManager.getCacheDir() + "voice/" + name).delete();
        }
        BookDao.Book book = new BookDao.Book();
        book.bookId = 1;
        SettingDao.setCurrentBookId(RuntimeEnvironment.getApplication(), 1);
        UserManager.setDbCache(book);
        ActivityController<VoiceDownloadActivity> screen = Robolectric.buildActivity(VoiceDownloadActivity.class);
        VoiceDownloadActivity activity = screen.setup().get();
        ListView list = (ListView) activity.findViewById(R.id.voice_download_listview_id);
        await(() -> list.getAdapter().getCount() > 1);
        // The check button switches the list into multi-select, and only then does the unit row's
        // check box take the unit's lessons.
        activity.findViewById(R.id.voice_download_check_btn).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.favorite_listview_group_view_unit_name_check).performClick();
        activity.findViewById(R.id.voice_download_start_download).performClick();

        // The first unit holds lessons 101 and 102, so only these two download.
        await(() -> VoiceResourceManager.isFileCached(1, 101) && VoiceResourceManager.isFileCached(1, 102));
        // Lesson 103 belongs to the other unit, so it must stay uncached.
        assertFalse(VoiceResourceManager.isFileCached(1, 103));
        screen.destroy();
    }

    /** A voice file that differs from the server's (its SHA-1 in the voice config) shows upgrade and is fetched again. */
    @Test
    public void aChangedLessonVoiceIsUpgraded() throws Exception {
        File voice = new File(UserManager.getCacheDir() + "voice/1_101");
        voice.getParentFile().mkdirs();
        // Three bytes stand in place of lesson 101's voice, so its checksum differs from the one
        // the server lists and the row offers an upgrade.
        Files.write(voice.toPath(), new byte[] {1, 2, 3});
        BookDao.Book book = new BookDao.Book();
        book.bookId = 1;
        SettingDao.setCurrentBookId(RuntimeEnvironment.getApplication(), 1);
        UserManager.setDbCache(book);
        ActivityController<VoiceDownloadActivity> screen = Robolectric.buildActivity(VoiceDownloadActivity.class);
        VoiceDownloadActivity activity = screen.setup().get();
        ListView list = (ListView) activity.findViewById(R.id.voice_download_listview_id);
        // The upgrade icon appears only after the checksums are compared in the background, so the
        // row is polled until the icon shows.
        await(() -> list.getAdapter().getCount() > 1
                && list.getAdapter().getView(1, null, list).findViewById(R.id.image_upgrade).getVisibility() == View.VISIBLE);
        list.getAdapter().getView(1, null, list).findViewById(R.id.image_upgrade).performClick();
        confirm();
        // The bytes the server serves for this lesson are what the rewritten file must match.
        byte[] served = BooksTestSupport.get("http://voice-cdn.example/kewen/audio/1/101.mp3");
        // Waiting for the same length first avoids reading the file while it is still being
        // written, and the byte comparison follows.
        await(() -> voice.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(voice.toPath()));
        screen.destroy();
    }

    /** The grid's badge: "有更新" while the server's version of a downloaded book is newer. */
    @Test
    public void aDownloadedBookShowsUpdatedWhenTheServerHasANewerVersion() {
        ConfigureBookActivity activity = Robolectric.buildActivity(ConfigureBookActivity.class).setup().get();
        // A real download of book 1 makes the badge depend on the local package's version.
        DownloadHelper.download(activity, "book1", false);
        await(() -> DownloadHelper.isDictFilePresent("book1") && !DownloadHelper.isDownloading("book1"));
        int local = DownloadHelper.getLocalVersion("book1");
        ArrayList<DownloadBookInfoTable.BookDownloadInfo> infos = new ArrayList<>();
        // Storing local + 1 as book 1's version makes the server's copy one version newer than the
        // downloaded file.
        infos.add(new DownloadBookInfoTable.BookDownloadInfo(1, 2, local + 1, 0));
        DownloadBookInfoTable.insertAll(activity, infos);

        GridView books = openBooks(activity);
        View first = books.getAdapter().getView(0, null, books);
        View second = books.getAdapter().getView(1, null, books);
        assertEquals("有更新", ((TextView) first.findViewById(R.id.configure_status)).getText().toString());
        // Book 2 has no package, so its status view stays hidden whatever the server holds.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.configure_status).getVisibility());

        // Storing the local version itself makes the versions equal, so the same row goes back to
        // showing the downloaded label.
        infos.set(0, new DownloadBookInfoTable.BookDownloadInfo(1, 2, local, 0));
        DownloadBookInfoTable.insertAll(activity, infos);
        // The row is built again from the adapter, so the stored version is read again without
        // reopening the grid.
        first = books.getAdapter().getView(0, null, books);
        assertEquals("已下载", ((TextView) first.findViewById(R.id.configure_status)).getText().toString());
    }

    @Test
    public void aGradeForTheProfileComesBackFromTheEditScreen() {
        ChooseGradeActivity activity = Robolectric.buildActivity(ChooseGradeActivity.class).setup().get();
        ListView grades = (ListView) activity.findViewById(R.id.choose_grade_list_content);
        // Row 2 is the third grade, and its grade name is passed on to the edit screen.
        grades.getAdapter().getView(2, null, grades).findViewById(R.id.location_item_line).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("三年级", edit.getStringExtra("Grade"));
        // When the edit screen returns OK, the chooser passes its uclass extra on unchanged and
        // finishes.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("uclass", "三年级"));
        assertTrue(activity.isFinishing());
        assertEquals("三年级", shadowOf(activity).getResultIntent().getStringExtra("uclass"));
    }

    /** The guide's book rows (ChooseBookAll): a cover picks its book, next opens its catalog, "more books" all books. */
    @Test
    public void theGuidesBookRowsLeadToTheCatalogAndAllBooks() {
        // A plain activity only hosts the view here, so every start it records comes from
        // ChooseBookAll.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseBookAll rows = new ChooseBookAll(host, null);
        List<BookDao.Book> books = new ArrayList<>();
        // Two books of the same press and grade, terms 1 and 2, fill one row with two covers.
        for (int term = 1; term <= 2; term++) {
            BookDao.Book book = new BookDao.Book();
            book.bookId = term;
            book.pressId = 1;
            book.gradeId = 1;
            book.term = term;
            books.add(book);
        }
        rows.setGrade(books);
        ListView list = (ListView) rows.findViewById(R.id.choose_book_listview);
        // The second cover on the first row picks book 2, which next then opens.
        list.getAdapter().getView(0, null, list).findViewById(R.id.choose_book_list_item_cover_line_2).performClick();
        rows.findViewById(R.id.next_btn).performClick();

        Intent catalog = shadowOf(host).getNextStartedActivity();
        assertEquals(BookCatalogActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals(2, catalog.getIntExtra("book_Id", 0));
        // The result_no view opens the full list of books.
        rows.findViewById(R.id.result_no).performClick();
        assertEquals(AllBookActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** The home search offers the dictionary app when it isn't there; once asked for, another tap says it is coming. */
    @Test
    public void theHomeSearchOffersTheDictionaryApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dict = main.findViewById(R.id.home_grid_search_dict_container);
        // The first tap, without the dictionary app, asks whether to download it, and confirming
        // starts that download.
        dict.performClick();
        confirm();
        // A second tap while that download runs shows the downloading toast and no new dialog.
        dict.performClick();
        assertEquals(main.getString(R.string.package_downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allBooksNextMakesThePickedBookCurrent() {
        AllBookActivity activity = Robolectric.buildActivity(AllBookActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.book_viewpage);
        // The pager's pages are built once the press data loads, so the test waits for the first
        // one.
        await(() -> pager.getChildCount() > 0);
        // a press tab turns the pager to its page
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.content_scrollview_line);
        // The stub serves two presses, so there is one tab for each.
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The test returns to the first press's page before reading its grid, since pager child 0
        // is that page.
        tabs.getChildAt(0).performClick();
        GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.book_grid);
        clickItem(grid, 1);
        activity.findViewById(R.id.next_btn).performClick();
        // Next writes the current book in the background, so the setting is polled until it turns
        // to book 2.
        await(() -> SettingDao.getCurrentBookId(activity) == 2);
        assertEquals(2, UserManager.getDbCache(activity).bookId);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
