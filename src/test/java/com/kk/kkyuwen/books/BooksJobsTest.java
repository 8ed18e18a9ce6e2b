package com.kk.kkyuwen.books;

import static com.kk.kkyuwen.books.BooksTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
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
import com.kk.kkyuwen.activity.OfflinePackageActivity;
import com.kk.kkyuwen.activity.VoiceDownloadActivity;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.download.VoiceResourceManager;
import com.kk.kkyuwen.provider.DownloadBookInfoTable;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each job of the books area, from the screen the user reaches. */
@RunWith(RobolectricTestRunner.class)
public class BooksJobsTest {
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        // the data root follows this test's storage
        UserManager.setCacheDir("");
        BooksTestSupport.installBooks();
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void choosingABookMakesItCurrentAndOpensItsCatalog() {
        ConfigureBookActivity activity = Robolectric.buildActivity(ConfigureBookActivity.class).setup().get();
        activity.findViewById(R.id.view_choose_stage1).performClick();
        ListView presses = (ListView) activity.findViewById(R.id.configure_publisher_list);
        await(() -> presses.getAdapter() != null && presses.getAdapter().getCount() == 2);
        clickItem(presses, 0);
        GridView books = (GridView) activity.findViewById(R.id.configure_book_grid);
        await(() -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
        clickItem(books, 1);
        activity.findViewById(R.id.next_btn).performClick();
        await(activity::isFinishing);

        assertEquals(2, SettingDao.getCurrentBookId(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookCatalogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("book_Id", 0));
    }

    @Test
    public void theCatalogListsUnitsAndLessonsAndOpensALesson() {
        Intent intent = new Intent().putExtra("book_Id", 1);
        intent.setClassName("com.kk.kkyuwen", BookCatalogActivity.class.getName());
        BookCatalogActivity activity = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_catalog_list_content);
        await(() -> list.getAdapter().getCount() == 6);
        // two units, four lessons
        View unit = list.getAdapter().getView(0, null, list);
        assertEquals("第一单元", ((TextView) unit.findViewById(R.id.book_catalog_item_name)).getText().toString());
        SettingDao.setCurrentBookId(activity, 1);
        clickItem(list, 2);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent lesson = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.kk.kkyuwen.activity.KewenInfoActivity", lesson.getComponent().getClassName());
        assertEquals(1, lesson.getIntExtra("kewen_list_index", -1));
    }

    @Test
    public void offlineBooksComeFromTheServerAndDownload() {
        OfflinePackageActivity activity = Robolectric.buildActivity(OfflinePackageActivity.class).setup().get();
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.offline_package_list);
        await(() -> list.getChildCount() == 1);
        View card = list.getChildAt(0);
        card.findViewById(R.id.btn_download).performClick();
        confirm();
        TextView state = (TextView) card.findViewById(R.id.book_download_state);
        await(() -> "已下载".equals(state.getText().toString()));
        assertTrue(DownloadHelper.isDictFilePresent("book1"));
    }

    @Test
    public void aLessonVoiceDownloads() {
        Activity hub = Robolectric.buildActivity(AdditionalDownloadActivity.class).setup().get();
        SettingDao.setCurrentBookId(hub, 1);
        BookDao.Book book = new BookDao.Book();
        book.bookId = 1;
        book.gradeId = 1;
        book.term = 1;
        book.pressId = 1;
        UserManager.setDbCache(book);
        hub.findViewById(R.id.setting_voice_download_line).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(VoiceDownloadActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<VoiceDownloadActivity> screen = Robolectric.buildActivity(VoiceDownloadActivity.class, next);
        VoiceDownloadActivity activity = screen.setup().get();
        ListView list = (ListView) activity.findViewById(R.id.voice_download_listview_id);
        await(() -> list.getAdapter().getCount() > 1);
        View lesson = list.getAdapter().getView(1, null, list);
        lesson.findViewById(R.id.image_download).performClick();
        confirm();
        await(() -> VoiceResourceManager.isFileCached(1, 101));
        // its receiver reads every delete broadcast as a lesson id: gone before the package tests run
        screen.destroy();
    }

    /** The grid's badge: "有更新" while the server's version of a downloaded book is newer. */
    @Test
    public void aDownloadedBookShowsUpdatedWhenTheServerHasANewerVersion() {
        ConfigureBookActivity activity = Robolectric.buildActivity(ConfigureBookActivity.class).setup().get();
        DownloadHelper.download(activity, "book1", false);
        await(() -> DownloadHelper.isDictFilePresent("book1") && !DownloadHelper.isDownloading("book1"));
        int local = DownloadHelper.getLocalVersion("book1");
        ArrayList<DownloadBookInfoTable.BookDownloadInfo> infos = new ArrayList<>();
        infos.add(new DownloadBookInfoTable.BookDownloadInfo(1, 2, local + 1, 0));
        DownloadBookInfoTable.insertAll(activity, infos);

        activity.findViewById(R.id.view_choose_stage1).performClick();
        ListView presses = (ListView) activity.findViewById(R.id.configure_publisher_list);
        await(() -> presses.getAdapter() != null && presses.getAdapter().getCount() == 2);
        clickItem(presses, 0);
        GridView books = (GridView) activity.findViewById(R.id.configure_book_grid);
        await(() -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
        View first = books.getAdapter().getView(0, null, books);
        View second = books.getAdapter().getView(1, null, books);
        assertEquals("有更新", ((TextView) first.findViewById(R.id.configure_status)).getText().toString());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.configure_status).getVisibility());

        infos.set(0, new DownloadBookInfoTable.BookDownloadInfo(1, 2, local, 0));
        DownloadBookInfoTable.insertAll(activity, infos);
        first = books.getAdapter().getView(0, null, books);
        assertEquals("已下载", ((TextView) first.findViewById(R.id.configure_status)).getText().toString());
    }

    @Test
    public void aGradeForTheProfileComesBackFromTheEditScreen() {
        ChooseGradeActivity activity = Robolectric.buildActivity(ChooseGradeActivity.class).setup().get();
        ListView grades = (ListView) activity.findViewById(R.id.choose_grade_list_content);
        grades.getAdapter().getView(2, null, grades).findViewById(R.id.location_item_line).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("三年级", edit.getStringExtra("Grade"));
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("uclass", "三年级"));
        assertTrue(activity.isFinishing());
        assertEquals("三年级", shadowOf(activity).getResultIntent().getStringExtra("uclass"));
    }

    @Test
    public void allBooksNextMakesThePickedBookCurrent() {
        AllBookActivity activity = Robolectric.buildActivity(AllBookActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.book_viewpage);
        await(() -> pager.getChildCount() > 0);
        GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.book_grid);
        clickItem(grid, 1);
        activity.findViewById(R.id.next_btn).performClick();
        await(() -> SettingDao.getCurrentBookId(activity) == 2);
        assertEquals(2, UserManager.getDbCache(activity).bookId);
    }
}
