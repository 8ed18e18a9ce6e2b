/*
 * Tests the news list fragment and the article screen against SocialApi's article set. The list
 * test hosts NewsListFragment in a plain FragmentActivity and checks the first page's headers,
 * load-more up to the end toast, refresh by a downward drag and opening an article. It then builds
 * a second fragment after writing a closed port to http.proxyPort, and that fragment must still
 * show both pages. The detail test checks the page URL the WebView loads, and collecting then
 * un-collecting across two instances of the screen. It also checks that sharing through the WeChat
 * entry sends an ACTION_SEND intent whose text holds the URL and the title.
 */
package com.kk.kkyuwen.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.NewsDetailActivity;
import com.kk.kkyuwen.stub.SocialApi;
import com.kk.kkyuwen.view.MultiListView;
import com.kk.kkyuwen.view.NewsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The news list from the content server, and an article: collect, un-collect, share. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends SocialTestBase {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Today's news under their time, older ones under one header; load-more to the end; refresh; open. */
    @Test
    public void listPagesRefreshesAndOpens() throws Exception {
        // The article set is shared by the tests, so it is emptied first to make the row counts
        // below exact.
        SocialApi.articles().clear();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 13; i++) {
            // Articles 0 to 4 are dated now, and 5 to 12 are three days back. The first page holds
            // 10 articles: 新闻0 to 新闻4 under the header at row 0, then 新闻5 to 新闻9 under 更早 at row
            // 6, 12 rows in all. Load-more adds 新闻10 to 新闻12, giving 15 rows with 新闻12 at row 14.
            SocialApi.article("新闻" + i, "校园", i < 5 ? now - i : now - 3 * 86400000L - i);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsListFragment()).commit();
        // Running the pending transaction at once makes the fragment's view exist before
        // findViewById looks for the list.
        host.getSupportFragmentManager().executePendingTransactions();
        MultiListView list = (MultiListView) host.findViewById(R.id.news_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        assertEquals("新闻0", text(list.getAdapter().getView(1, null, list), R.id.title));
        assertEquals("更早", text(list.getAdapter().getView(6, null, list), R.id.news_info_time_item_tv));

        // 1 plus 11 visible rows reaches the last of 12 rows, so this scroll asks for the next
        // page.
        list.onScroll(list, 1, 11, 12);
        waitFor(() -> "没有更多资讯了".equals(toast()));
        // Only 3 articles were left, so the page came back short, the end toast followed, and the
        // count stops at 15.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("新闻12", text(list.getAdapter().getView(14, null, list), R.id.title));

        SocialApi.article("新闻新", "校园", now + 1);
        // A touch down at y 10 and up at y 300 stands for pulling the list down. The refresh must
        // bring the list back to a first page of 12 rows, with the newest article at row 1.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
        waitFor(() -> list.getAdapter().getCount() == 12
                && "新闻新".equals(text(list.getAdapter().getView(1, null, list), R.id.title)));

        list.getAdapter().getView(1, null, list).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        // The extra carries the id of the tapped article, 新闻新, which was added after the 13 above.
        assertEquals("n14", open.getStringExtra("artic_id"));

        // Offline, a new list shows the pages the cache keeps.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        NewsListFragment offline = new NewsListFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, offline).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The list is read from the new fragment's own view, so the lookup finds the list of the
        // fragment just added.
        MultiListView cached = (MultiListView) offline.getView().findViewById(R.id.news_list);
        waitFor(() -> cached.getAdapter() != null && cached.getAdapter().getCount() == 12);
        cached.onScroll(cached, 1, 11, 12);
        // Both pages come back with the port closed, so each page fetched earlier has to come from
        // the cache.
        waitFor(() -> cached.getAdapter().getCount() == 15);
    }

    /** The article's page; collect, and un-collect on a later visit; share to WeChat with the page's link. */
    @Test
    public void detailCollectsAndShares() throws Exception {
        // Collections are reset so the article starts out not collected, and the first tap
        // collects it.
        freshCollections();
        SocialApi.articles().clear();
        SocialApi.Article article = SocialApi.article("春游", "校园", System.currentTimeMillis());
        Intent open = new Intent().putExtra("artic_id", article.id).putExtra("share_title", "春游")
                .putExtra("category_name", "校园").putExtra("thumb_url", article.imageUrl);
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        String url = "http://content.example/app/content/detail.do?id=" + article.id;
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        a.findViewById(R.id.news_detail_collect_btn).performClick();
        waitFor(() -> "已收藏".equals(toast()));
        // The background resource is the only sign of the collected state checked here.
        assertEquals(R.drawable.header_cancel_collection_selector,
                shadowOf(a.findViewById(R.id.news_detail_collect_btn).getBackground()).getCreatedFromResId());

        // A second screen built from the same intent must see the stored collection, so its tap
        // un-collects.
        NewsDetailActivity again = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        waitFor(() -> true);
        again.findViewById(R.id.news_detail_collect_btn).performClick();
        waitFor(() -> "已取消收藏".equals(toast()));

        again.findViewById(R.id.news_detail_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_weixin).performClick();
        Intent sent = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text must hold the same URL the WebView loaded, as well as the title passed
        // in the share_title extra.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(url));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("春游"));
    }
}
