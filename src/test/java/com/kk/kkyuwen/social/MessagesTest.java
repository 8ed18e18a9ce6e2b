package com.kk.kkyuwen.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.FindUserInfoActivity;
import com.kk.kkyuwen.activity.MessageActivity;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.bean.NotificationCountsResp;
import com.kk.kkyuwen.net.request.BeanRequest;
import com.kk.kkyuwen.stub.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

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

    /** A tap on a pending request opens the asker's card; a finger held on it ignores it, after the confirm. */
    @Test
    public void requestOpenedAndIgnored() throws Exception {
        AccountApi.User me = AccountApi.newUser("Me");
        AccountApi.User cy = AccountApi.newUser("Cy");
        call(cy, "http://api.example/friend/make_friend.do?uid=" + me.uid);
        loggedIn(me);
        // opened as the Mine tab opens it with a new request: on the requests tab
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class,
                new Intent(context, MessageActivity.class).putExtra("friendReqNewCount", 1)).setup().get();
        waitFor(() -> a.findViewById(R.id.msg_content_list) != null
                && ((ListView) a.findViewById(R.id.msg_content_list)).getChildCount() == 1);
        ListView list = (ListView) a.findViewById(R.id.msg_content_list);
        press(list.getChildAt(0), 50);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS); // the list clicks after the pressed state
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(FindUserInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(cy.uid, card.getStringExtra("user_info_uid"));
        press(list.getChildAt(0), 1000); // past the tap and long-press timeouts
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msf_friend_state_text))
                .getText().toString().equals("已忽略"));
        assertEquals("已忽略好友请求", toast());
    }

    /** A finger down in the middle of the view, held for ms on the app's clock, then up, through its window. */
    public static void press(View v, long ms) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The counts, fetched as the Mine tab does, open the messages on the requests tab when only requests are new. */
    @Test
    public void newRequestCountOpensRequestsTab() throws Exception {
        AccountApi.User me = AccountApi.newUser("Me");
        call(AccountApi.newUser("Bo"), "http://api.example/friend/make_friend.do?uid=" + me.uid);
        loggedIn(me);
        NotificationCountsResp[] counts = new NotificationCountsResp[1];
        RequestQueueManager.getQueue(context).add(new BeanRequest<NotificationCountsResp>(MessageActivity.COUNTS_URL,
                NotificationCountsResp.class, r -> counts[0] = r, null));
        waitFor(() -> counts[0] != null);
        assertEquals(1, counts[0].getData().getReq());
        Intent open = new Intent(context, MessageActivity.class).putExtra("messageNewCount", counts[0].getData().getMsg())
                .putExtra("friendReqNewCount", counts[0].getData().getReq());
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.message_content_viewpager)).getCurrentItem());
        // (the page's request ends within the test: Volley holds back a later one for the same URL until it does)
        waitFor(() -> a.findViewById(R.id.msg_content_list) != null
                && ((ListView) a.findViewById(R.id.msg_content_list)).getAdapter().getCount() == 1);
    }
}
