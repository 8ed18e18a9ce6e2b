/*
 * Checks the home tab inside MainActivity: the grid's four entries, the top bar buttons and the
 * search box. With no current book, the grid entries start ConfigureBookActivity. bookOne copies
 * the bundled book.db asset into the cache dict folder and sets book 1 both in SettingDao and in
 * UserManager's cached book, after which the entries open their own screens. Tests tap through the
 * base class's tap, which idles the main looper, and read started intents in order with started or
 * nextStarted, so intents passed over in one lookup are gone for the next.
 */
package com.kk.kkyuwen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.BookCatalogActivity;
import com.kk.kkyuwen.activity.ConfigureBookActivity;
import com.kk.kkyuwen.activity.FavoritesActivity;
import com.kk.kkyuwen.activity.HistoryKewenActivity;
import com.kk.kkyuwen.activity.KewenPoemListActivity;
import com.kk.kkyuwen.activity.MainActivity;
import com.kk.kkyuwen.activity.SearchActivity;
import com.kk.kkyuwen.activity.SettingActivity;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.HomeFragment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home tab's jobs: the grid, the top bar and the search box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeTest extends MainTestBase {

    /** Book 1 is the current book, its database where the splash leaves it. */
    private void bookOne() throws Exception {
        UserManager.setCacheDir("");
        File dict = new File(UserManager.getCacheDir() + "dict/");
        dict.mkdirs();
        // try-with-resources closes the asset stream, and REPLACE_EXISTING lets the copy run again
        // when an earlier test left book.db in place.
        try (InputStream in = context.getAssets().open("book.db")) {
            Files.copy(in, new File(dict, "book.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Book 1 is set in two places, the stored setting and the cached book's bookId; the cache
        // is replaced first so no earlier test's fields carry over.
        SettingDao.setCurrentBookId(context, 1);
        UserManager.setDbCache(new BookDao.Book());
        UserManager.getDbCache(context).bookId = 1;
    }

    @Test
    public void gridAsksForATextbookFirst() {
        MainActivity a = main().get();
        // With no book (noBook resets the cache before each test) each of these four entries
        // starts ConfigureBookActivity with from 2.
        for (int id : new int[] {R.id.main_grid_kewen, R.id.main_grid_listen, R.id.main_grid_poem,
                R.id.main_grid_review}) {
            tap(a, id);
            assertEquals(2, started(ConfigureBookActivity.class).getIntExtra("from", 0));
        }
        // A fresh tap is needed to read requestcode 201, because started consumed the earlier
        // intents.
        tap(a, R.id.main_grid_poem);
        assertEquals(201, started(ConfigureBookActivity.class).getIntExtra("requestcode", 0));
    }

    @Test
    public void gridOpensTheCatalogPoemsAndFavorites() throws Exception {
        bookOne();
        MainActivity a = main().get();
        tap(a, R.id.main_grid_kewen);
        // One-element holder lets the lambda keep the intent it polled; the catalog intent appears
        // only later, so it is awaited rather than read at once.
        Intent[] catalog = new Intent[1];
        waitFor(() -> (catalog[0] = nextStarted()) != null);
        assertEquals(BookCatalogActivity.class.getName(), catalog[0].getComponent().getClassName());
        // The catalog list is non-empty, read from the copied book.db; param_from is 0 for
        // main_grid_kewen and 1 for main_grid_listen.
        assertTrue(catalog[0].getParcelableArrayListExtra("book_catalog").size() > 0);
        assertEquals(0, catalog[0].getIntExtra("param_from", 0));
        tap(a, R.id.main_grid_listen);
        waitFor(() -> (catalog[0] = nextStarted()) != null);
        assertEquals(1, catalog[0].getIntExtra("param_from", 0));
        tap(a, R.id.main_grid_poem);
        started(KewenPoemListActivity.class);
        tap(a, R.id.main_grid_review);
        // The review entry opens favorites for the current book id, 1.
        assertEquals(1, started(FavoritesActivity.class).getIntExtra("param_book_id", 0));
    }

    @Test
    public void topBarOpensSettingsHistoryAndShare() throws Exception {
        bookOne();
        MainActivity a = main().get();
        tap(a, R.id.main_setting_btn_id);
        started(SettingActivity.class);
        // With a book set the history button is visible and passes that book's id.
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_history_button_id).getVisibility());
        tap(a, R.id.main_history_button_id);
        assertEquals(1, started(HistoryKewenActivity.class).getIntExtra("book_id", 0));
        tap(a, R.id.main_share_btn_id);
        // Share shows a dialog instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTextbookChosenInSettingsReachesHistory() throws Exception {
        bookOne();
        ActivityController<MainActivity> c = main();
        MainActivity a = c.get();
        tap(a, R.id.main_setting_btn_id);
        started(SettingActivity.class);
        // settings' chooser stores book 2; back on the main screen, home reads it again
        SettingDao.setCurrentBookId(context, 2);
        // The pause, stop, restart and resume cycle brings the screen back to the front; home then
        // reloads the book id, which is polled because the reload finishes later.
        c.pause().stop().restart().resume();
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("tag_content_home_grid");
        waitFor(() -> home.getBookId() == 2);
        tap(a, R.id.main_history_button_id);
        assertEquals(2, started(HistoryKewenActivity.class).getIntExtra("book_id", 0));
    }

    @Test
    public void historyShowsOnceTheFirstTextbookIsChosen() {
        MainActivity a = main().get();
        View history = a.findViewById(R.id.main_history_button_id);
        // Without a book the history button starts INVISIBLE.
        assertEquals(View.INVISIBLE, history.getVisibility());
        tap(a, R.id.main_grid_kewen);
        // The grid tap asked for a result; answering that same intent with RESULT_OK runs the main
        // screen's result handling.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // the chooser keeps book 1 and answers OK
        UserManager.getDbCache(context).bookId = 1;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent());
        // After OK with bookId 1 in the cache the button turns VISIBLE without a restart.
        assertEquals(View.VISIBLE, history.getVisibility());
    }

    @Test
    public void searchBoxShowsHistoryThenItsThreeTargets() throws Exception {
        bookOne();
        MainActivity a = main().get();
        EditText box = (EditText) a.findViewById(R.id.main_search_btn);
        // Focusing the empty box, then idling, shows the history container; typing switches to the
        // search grid, which echoes the text.
        box.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.home_history_container).isShown());
        box.setText("春晓");
        assertTrue(a.findViewById(R.id.home_grid_search).isShown());
        assertEquals("春晓", ((TextView) a.findViewById(R.id.home_grid_search_dict)).getText().toString());
        // each target says which search it is
        assertEquals(a.getString(R.string.home_search_in_dict), ((TextView) ((android.view.ViewGroup)
                a.findViewById(R.id.home_grid_search_dict_container)).getChildAt(1)).getText().toString());
        // the lesson search, kept in the history
        tap(a, R.id.home_grid_search_kewen_container);
        assertEquals("春晓", started(SearchActivity.class).getStringExtra("key"));
        // Clearing the box returns to the history list, which now holds the one lesson search.
        box.setText("");
        assertEquals(1, ((android.widget.ListView) a.findViewById(R.id.home_search_history_list)).getCount());
        // the dictionary and poem apps are not installed: each asks to download (on the mobile network)
        box.setText("春");
        // Each of the two taps shows the mobile-network download prompt; the first is dismissed so
        // the latest dialog read next is the new one.
        tap(a, R.id.home_grid_search_dict_container);
        assertEquals(a.getString(R.string.detail_download_kkdict_dialog_3g_text_home),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        tap(a, R.id.home_grid_search_poem_container);
        assertEquals(a.getString(R.string.detail_download_kkpoem_dialog_3g_text_home),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }
}
