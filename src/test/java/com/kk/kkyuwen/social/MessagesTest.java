package com.kk.kkyuwen.social;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.MessageActivity;
import com.kk.kkyuwen.stub.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One user's friend request shows in the other's messages; agreeing makes them friends. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends SocialTestBase {

    @Test
    public void requestShownAndAgreed() throws Exception {
        AccountApi.User me = AccountApi.newUser("Me");
        AccountApi.User other = AccountApi.newUser("Bo");
        call(other, "http://api.example/friend/make_friend.do?uid=" + me.uid);
        loggedIn(me);
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        a.findViewById(R.id.message_friend_req_btn).performClick();
        waitFor(() -> a.findViewById(R.id.msg_content_list) != null
                && ((ListView) a.findViewById(R.id.msg_content_list)).getAdapter().getCount() == 1);
        ListView list = (ListView) a.findViewById(R.id.msg_content_list);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bo", ((TextView) row.findViewById(R.id.msg_friend_name)).getText().toString());
        row.findViewById(R.id.msg_friend_agree_add_btn).performClick();
        waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msf_friend_state_text))
                .getText().toString().equals("已同意"));
    }
}
