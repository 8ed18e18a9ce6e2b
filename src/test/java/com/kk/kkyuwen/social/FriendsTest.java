/*
 * Tests FriendsActivity's friend list, built from friendships made with befriend. row renders an
 * adapter position with getView and reads its name text, so checks see what the adapter gives no
 * matter which rows are laid out. The first test checks the pinyin order and the list's top
 * padding against the floating letter's height. It also checks that a tap opens the card and that
 * a long press deletes after the dialog's positive button. The other tests check that an empty
 * list, at start or after deleting the last friend, shows the empty view and hides the floating
 * header.
 */
package com.kk.kkyuwen.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.FindUserInfoActivity;
import com.kk.kkyuwen.activity.FriendsActivity;
import com.kk.kkyuwen.stub.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The friend list: all pages sorted by pinyin, a row opening the card, a long press deleting. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends SocialTestBase {

    static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.friends_item_name)).getText().toString();
    }

    @Test
    public void sortedOpenedAndDeleted() throws Exception {
        AccountApi.User me = AccountApi.newUser("Me");
        // Upper case, lower case and a Chinese name are mixed. The expected order is An, bo, 陈:
        // case is ignored, and 陈 sorts by its pinyin chen after b.
        for (String name : new String[] {"陈", "An", "bo"}) {
            befriend(AccountApi.newUser(name), me);
        }
        loggedIn(me);
        FriendsActivity a = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.friends_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("An", row(list, 0));
        assertEquals("陈", row(list, 2)); // under C, by its pinyin
        // the first row starts below the floating section header, not under it
        assertEquals(a.findViewById(R.id.friends_floating_letter).getLayoutParams().height, list.getPaddingTop());

        // Position 1 is bo, between An and 陈.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FindUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bo", next.getStringExtra("user_info_name"));

        // The long-press listener is called directly with a null view; position 0 is An, so bo
        // must move up to row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The deletion goes ahead only through the confirm dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("bo", row(list, 0));
    }

    @Test
    public void noFriendsShowsTheEmptyView() {
        loggedIn(AccountApi.newUser("Me"));
        FriendsActivity a = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.friends_no_data).getVisibility() == View.VISIBLE);
        // With no rows there is no section letter to float, so the header must be gone as well as
        // the empty view shown.
        assertEquals(View.GONE, a.findViewById(R.id.friends_floating_header).getVisibility());
    }

    @Test
    public void lastFriendDeletedShowsTheEmptyView() throws Exception {
        AccountApi.User me = AccountApi.newUser("Me");
        befriend(AccountApi.newUser("An"), me);
        loggedIn(me);
        FriendsActivity a = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.friends_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Deleting the only friend must reach the same empty state as starting with none.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.friends_no_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.friends_floating_header).getVisibility());
    }
}
