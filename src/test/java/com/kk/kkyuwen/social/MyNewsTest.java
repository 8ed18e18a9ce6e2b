/*
 * Tests MyNewsActivity's list of collected news. save adds a NewsEntry with a chosen time to the
 * CollectionManager. The list must show one date header per day, the newest day first, with
 * entries in a day also newest first. rowText reads an entry's title, or the header's date text
 * when the row has no title. The first test opens, long-press deletes and syncs while logged in;
 * the second checks that sync with no login starts PhoneLoginActivity.
 */
package com.kk.kkyuwen.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.MyNewsActivity;
import com.kk.kkyuwen.activity.NewsDetailActivity;
import com.kk.kkyuwen.activity.PhoneLoginActivity;
import com.kk.kkyuwen.c.migration.NewsEntry;
import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.stub.AccountApi;
import com.kk.sync.collection.CollectionManager;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Saved news grouped by date, newest first; open, delete, sync (or the login it needs). */
@RunWith(RobolectricTestRunner.class)
public class MyNewsTest extends SocialTestBase {

    static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView title = (TextView) row.findViewById(R.id.title);
        // Entry rows have a title view and header rows do not, so one helper reads both kinds.
        return (title != null ? title : (TextView) row.findViewById(R.id.news_info_time_item_tv)).getText().toString();
    }

    void save(String id, String name, long time) {
        NewsEntry entry = NewsEntry.create(id, name, "校园", "");
        entry.time = time;
        CollectionManager.getInstance(context).addItem(0, entry);
    }

    @Test
    public void savedNewsGroupedOpenedDeletedSynced() throws Exception {
        freshCollections();
        loggedIn(AccountApi.newUser("Me"));
        SyncHelper.getInstance(context).connect(false, false);
        // GregorianCalendar counts months from 0, so month 0 is the first month of the year.
        long t = new GregorianCalendar(2026, 0, 2, 10, 0).getTimeInMillis();
        save("a1", "旧闻一", t);
        save("a2", "旧闻二", t + 60000);
        // This entry is three days later (3 × 86400000 ms), so it forms its own day: 3 entries on
        // 2 days give 2 headers plus 3 entries, 5 rows.
        save("a3", "新闻三", t + 3 * 86400000L);
        MyNewsActivity a = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 5);
        String[] rows = {"2026-01-05", "新闻三", "2026-01-02", "旧闻二", "旧闻一"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], rowText(list, i));
        }

        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(NewsDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Row 3 is 旧闻二. Once it is deleted, 旧闻一 moves up to row 3 under the older header, and the
        // count drops to 4.
        list.getAdapter().getView(3, null, list).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("旧闻一", rowText(list, 3));

        a.findViewById(R.id.fav_sync).performClick();
        // The wait also needs isSyncing to be false, so the sync has ended and is not merely
        // reported.
        waitFor(() -> "同步成功".equals(toast()) && !CollectionManager.getInstance(context).isSyncing());
        // (a sync's answer posted after this test would reach this screen in the next one)
        Thread.sleep(100);
        waitFor(() -> true);
    }

    @Test
    public void syncNeedsLogin() throws Exception {
        freshCollections();
        SyncHelper.getInstance(context).connect(false, false);
        MyNewsActivity a = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
        a.findViewById(R.id.fav_sync).performClick();
        // Unlike the first test, this one makes no loggedIn call before the sync tap.
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
