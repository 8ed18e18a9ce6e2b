/*
 * Robolectric tests for SearchActivity. search opens the activity with a keyword and a current
 * book id as intent extras. rows flattens the text of every adapter row. Before each test,
 * install() runs and a BackendStub starts; it is stopped afterwards. The offline test removes the
 * active network, so results must come from the current book's data.
 */
package com.kk.kkyuwen.dict;

import static com.kk.kkyuwen.dict.DictFixture.install;
import static com.kk.kkyuwen.dict.DictFixture.texts;
import static com.kk.kkyuwen.dict.DictFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.SearchActivity;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Lesson search by title or author, online through the backend. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        install();
        server = BackendStub.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The keyword goes in as "key" and the book id as "current_book", the extras the activity
     * reads on start.
     */
    private static SearchActivity search(String key, int currentBook) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        i.putExtra("key", key);
        i.putExtra("current_book", currentBook);
        return Robolectric.buildActivity(SearchActivity.class, i).setup().get();
    }

    /**
     * Views come from the adapter with null convertView, so rows that are off screen are read as
     * well.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int r = 0; r < list.getAdapter().getCount(); r++) {
            out.addAll(texts(list.getAdapter().getView(r, null, list)));
        }
        return out;
    }

    /** The home box's keyword is searched; the current book's lesson comes first and opens. */
    @Test
    public void resultsOfTheCurrentBookComeFirstAndOpenTheLesson() throws Exception {
        final SearchActivity a = search("春", 2);
        final ListView list = (ListView) a.findViewById(R.id.search_result_listview);
        waitFor(() -> rows(list).contains("春晓"));
        assertEquals("春", ((EditText) a.findViewById(R.id.search_input)).getText().toString());
        List<String> shown = rows(list);
        // With book 2 current, 春风 must rank ahead of 春晓 in the shown rows.
        assertTrue(shown.indexOf("春风") < shown.indexOf("春晓"));
        assertTrue(shown.contains("孟浩然"));

        // Clicking the first row opens KewenInfoActivity with list index 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent lesson = shadowOf(a).getNextStartedActivity();
        assertEquals("com.kk.kkyuwen.activity.KewenInfoActivity", lesson.getComponent().getClassName());
        assertEquals(0, lesson.getIntExtra("kewen_list_index", -1));
    }

    /** A keyword nothing matches shows the empty view. */
    @Test
    public void noResultShowsTheEmptyView() throws Exception {
        final SearchActivity a = search("没有这课", 1);
        waitFor(() -> a.findViewById(R.id.search_result_empty).getVisibility() == View.VISIBLE);
        // The adapter holds one row more than the results, so count minus one is the result count,
        // here 0.
        assertEquals(0, ((ListView) a.findViewById(R.id.search_result_listview)).getAdapter().getCount() - 1);
    }

    /** Without a network the current book's data is searched, by author too. */
    @Test
    public void offlineSearchesTheBookData() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        BookDao.Book book = new BookDao.Book();
        book.bookId = 1;
        UserManager.setDbCache(book);
        final SearchActivity a = search("李白", 1);
        final ListView list = (ListView) a.findViewById(R.id.search_result_listview);
        waitFor(() -> rows(list).contains("静夜思"));
        // Again count minus one: exactly one result, the lesson found by its author.
        assertEquals(1, list.getAdapter().getCount() - 1);
    }
}
