/*
 * Shows a lesson's explanation entries as tabs over a ViewPager of KewenExplainView pages.
 * onCreate reads the Kewen from the intent and queries DataManager with request id 101; onResult
 * shows the rows, or when none come back it queues a signed server request whose listeners hold
 * this activity. A main-looper handler also accepts a message with what 101 carrying a row list
 * and shows it the same way, on the main thread. showRows rebuilds the tab adapter and the pager
 * adapter from the same filtered list.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.ExplainDao;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.ExplainInfoRequest;
import com.kk.kkyuwen.util.ApiSigner;
import com.kk.kkyuwen.view.HorizontalListView;
import com.kk.kkyuwen.view.KewenExplainView;

import java.util.ArrayList;
import java.util.List;

/**
 * A lesson's explanations: a tab per top-level entry over a pager of KewenExplainView pages,
 * from the book package's explains table, else from api/kewen/explain.do.
 */
public class KewenExplainInfoActivity extends BaseActivity implements BookDataManager.DataCallback {
    ViewPager viewPager;
    Handler handler;
    Context context;

    private Kewen kewen;
    private HorizontalListView tabList;
    private final List<ExplainDao.ExplainRow> rows = new ArrayList<ExplainDao.ExplainRow>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kewen_explain_info);
        context = this;
        // The kewen extra is required: its name and id are read right away.
        kewen = getIntent().getParcelableExtra("kewen");
        ((TextView) findViewById(R.id.explain_title)).setText(kewen.mKewenName);
        findViewById(R.id.explain_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabList = (HorizontalListView) findViewById(R.id.tab_hor_lsw);
        tabList.setOnItemClickListener(new KewenExplainItemClickListener(this));
        viewPager = (ViewPager) findViewById(R.id.explain_viewpager);
        // Bound to the main looper, so rows posted to it are shown on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 101) {
                    showRows((List<ExplainDao.ExplainRow>) msg.obj);
                }
            }
        };
        // The result comes back to onResult.
        DataManager.getInstance().queryCizus(101, this, kewen.mKewenId, -1L, this);
    }

    /** The package's top-level entries; none there asks the server. */
    @Override
    public void onResult(int requestId, Object result) {
        List<ExplainDao.ExplainRow> local = (List<ExplainDao.ExplainRow>) result;
        // A null or empty local result falls through to the server request.
        if (local != null && !local.isEmpty()) {
            showRows(local);
        } else {
            // The URL is signed by ApiSigner from the explain path, its id parameter and the
            // lesson id.
            String url = ApiSigner.signedUrl(ApiSigner.KEWEN_EXPLAIN_PATH, ApiSigner.EXPLAIN_KEWEN_ID_PARAM,
                    kewen.mKewenId);
            RequestQueueManager.getQueue(this).add(new ExplainInfoRequest(url,
                    new KewenExplainResponseListener(this), new KewenExplainErrorListener(this)));
        }
    }

    /** Top-level entries (pid 0) become tabs and pages, in vsort order. */
    private void showRows(List<ExplainDao.ExplainRow> all) {
        // Skips a reply that arrives while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        rows.clear();
        List<String> titles = new ArrayList<String>();
        for (ExplainDao.ExplainRow row : all) {
            // Rows keep the order they came in; with pids 0, 5, 0 two tabs result, from the first
            // and third rows.
            if (row.pid == 0) {
                rows.add(row);
                titles.add(row.title);
            }
        }
        // With no rows a toast shows, but the empty adapters are still set, which clears any
        // earlier tabs and pages.
        if (rows.isEmpty()) {
            Toast.makeText(this, R.string.trans_query_result_empty, Toast.LENGTH_SHORT).show();
        }
        // Titles and rows are filled in one loop, so tab i always matches page i.
        tabList.setAdapter(new ArrayAdapter<String>(this, R.layout.tab_item_kewen_explain, R.id.tab_item_name, titles));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is built when the pager asks for it and shows one top-level row.
                KewenExplainView page = new KewenExplainView(context);
                page.setKewenExplainInfo(rows.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view that instantiateItem added, as isViewFromObject treats the
                // view itself as the key.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }
}
