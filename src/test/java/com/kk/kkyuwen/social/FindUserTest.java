/*
 * Drives FindUserInfoActivity, another user's card, through the friend request with two AccountApi
 * users whose login is switched by loggedIn. card builds the activity with the name and uid extras
 * and waits for the school text to be non-empty; each test sets the other user's school so that
 * condition can hold. The tests then tap the add button and check the toast and the button's
 * state. Once the friendship exists, they build a fresh card and check that the button is hidden.
 */
package com.kk.kkyuwen.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.FindUserInfoActivity;
import com.kk.kkyuwen.stub.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Another user's card: its add button's states and the friend request, against the stand-in with two users. */
@RunWith(RobolectricTestRunner.class)
public class FindUserTest extends SocialTestBase {
    FindUserInfoActivity card(AccountApi.User u) {
        Intent intent = new Intent(context, FindUserInfoActivity.class)
                .putExtra("user_info_name", u.uname).putExtra("user_info_uid", u.uid);
        FindUserInfoActivity a = Robolectric.buildActivity(FindUserInfoActivity.class, intent).setup().get();
        TextView school = (TextView) a.findViewById(R.id.user_friend_card_school);
        // Only an empty school would make this wait fail, which is why every caller gives the user
        // a school first.
        waitFor(() -> school.getText().length() > 0);
        return a;
    }

    @Test
    public void requestThenFriendsHidesTheButton() throws Exception {
        AccountApi.User me = AccountApi.newUser("小明");
        AccountApi.User other = AccountApi.newUser("小红");
        other.school = "实验小学";
        loggedIn(me);
        FindUserInfoActivity a = card(other);
        View add = a.findViewById(R.id.user_friend_add_btn);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // Waiting for the requesting image to be gone lets the toast and button checks below run
        // after the tap has been handled.
        waitFor(() -> a.findViewById(R.id.requesting_image).getVisibility() == View.GONE);
        assertEquals("已发送好友请求", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isEnabled());
        // the state's word is in its image: the button holds no fixed text
        assertEquals("", ((TextView) add).getText().toString());
        // getCreatedFromResId names the drawable resource the background was made from; this is
        // the only way the waiting state is told apart here.
        assertEquals(R.drawable.add_friend_wait, shadowOf(add.getBackground()).getCreatedFromResId());

        // The other user agrees (as the messages tab sends it); the card then shows friends.
        loggedIn(other);
        // The agreement is sent as a direct call while the other user is logged in, and it must
        // answer with HTTP status 200.
        assertEquals(200, call(other, "http://api.example/friend/agree_friend.do?yes=1&uid=" + me.uid));
        loggedIn(me);
        // A new card is built instead of reusing a, so the button's state comes from a fresh load
        // of the profile.
        FindUserInfoActivity b = card(other);
        // INVISIBLE, not GONE: the hidden button still keeps its space in the layout.
        assertEquals(View.INVISIBLE, b.findViewById(R.id.user_friend_add_btn).getVisibility());
    }

    /** Asking someone who has asked you makes you friends at once. */
    @Test
    public void requestBackMakesFriends() throws Exception {
        AccountApi.User me = AccountApi.newUser("小明");
        AccountApi.User other = AccountApi.newUser("小红");
        other.school = "实验小学";
        call(other, "http://api.example/friend/make_friend.do?uid=" + me.uid);
        loggedIn(me);
        FindUserInfoActivity a = card(other);
        a.findViewById(R.id.user_friend_add_btn).performClick();
        waitFor(() -> a.findViewById(R.id.requesting_image).getVisibility() == View.GONE);
        assertEquals("已成为好友", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, card(other).findViewById(R.id.user_friend_add_btn).getVisibility());
    }
}
