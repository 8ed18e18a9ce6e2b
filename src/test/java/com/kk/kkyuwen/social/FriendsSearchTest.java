/*
 * Exercises FriendsSearchActivity's name search and the paging of its MultiListView. The first
 * test creates 25 matching users and fires the search through the IME search action. The list must
 * then hold 20 rows, and 25 after onScroll reports the end of the list; tapping a result must
 * start an activity carrying that row's name. The second test stops the server before loading more
 * and watches MultiListView's private loadingMore flag by reflection. It then restarts the server
 * and scrolls again, expecting the five missing users.
 */
package com.kk.kkyuwen.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.FriendsSearchActivity;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.kkyuwen.stub.BackendStub;
import com.kk.kkyuwen.view.MultiListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search users by name: the first page, load-more for the next, a result opening the card. */
@RunWith(RobolectricTestRunner.class)
public class FriendsSearchTest extends SocialTestBase {

    @Test
    public void searchPagesAndOpens() {
        loggedIn(AccountApi.newUser("Me"));
        for (int i = 0; i < 25; i++) {
            AccountApi.newUser("同学" + i);
        }
        // 老师 does not contain the search text, so it must not be counted among the 25 results.
        AccountApi.newUser("老师");
        FriendsSearchActivity a = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
        EditText edit = (EditText) a.findViewById(R.id.friends_search_edit);
        MultiListView list = (MultiListView) a.findViewById(R.id.friends_search_list);
        edit.setText("同学");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first page holds 20 of the 25 matches, which leaves one shorter page to load.
        waitFor(() -> list.getAdapter().getCount() == 20);

        // First visible 1 plus 19 visible rows reaches row 20 of 20, so the scroll is at the end
        // of the list.
        list.onScroll(list, 1, 19, 20);
        waitFor(() -> list.getAdapter().getCount() == 25);

        list.performItemClick(null, 0, 0);
        assertEquals("同学0", shadowOf(a).getNextStartedActivity().getStringExtra("user_info_name"));
    }

    @Test
    public void loadMoreAfterAFailureAsksForTheSamePage() throws Exception {
        loggedIn(AccountApi.newUser("Me"));
        for (int i = 0; i < 25; i++) {
            AccountApi.newUser("同桌" + i);
        }
        FriendsSearchActivity a = Robolectric.buildActivity(FriendsSearchActivity.class).setup().get();
        EditText edit = (EditText) a.findViewById(R.id.friends_search_edit);
        MultiListView list = (MultiListView) a.findViewById(R.id.friends_search_list);
        edit.setText("同桌");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 20);

        server.stop(); // the next page fails
        Field loading = MultiListView.class.getDeclaredField("loadingMore");
        loading.setAccessible(true);
        list.onScroll(list, 1, 19, 20);
        // The retry scroll is made only after loadingMore reads false, so it is not sent while the
        // failed load still counts as in progress.
        waitFor(() -> !getBoolean(loading, list));
        server = BackendStub.start();
        list.onScroll(list, 1, 19, 20);
        // Had the retry asked for the page after the failed one, it would find no users and the
        // count would stay at 20.
        waitFor(() -> list.getAdapter().getCount() == 25);
    }

    /**
     * Wraps the checked IllegalAccessException so the read can sit inside a waitFor lambda.
     * setAccessible(true) is called first, so any exception fails the test.
     */
    private static boolean getBoolean(Field f, Object o) {
        try {
            return f.getBoolean(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
