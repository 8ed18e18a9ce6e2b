/*
 * Searches lessons by keyword and lists the hits. With a network it asks the server one page at a
 * time; without one it queries the local book data. Both paths fill the shared results list: the
 * local path through LocalSearchCallback, which posts a message code to the handler, and the
 * online path through the Volley listeners created in requestSearch. ResultAdapter reads results
 * directly and, whenever it is notified, refreshes the next-page footer. A click on that footer
 * asks for the page after resultState with the stored keyword, and choosing a row loads that
 * record's book with BookSearchCallback.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.KewenSearchRequest;
import com.kk.kkyuwen.util.ApiSigner;
import com.kk.kkyuwen.util.NetworkStateChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 课文搜索：按课文名或作者。有网络时在线搜索（按页），没有网络时搜当前课本。
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    static final String TAG = "SearchActivity";

    /** The server answers at most this many results a page. */
    static final int PAGE_SIZE = 10;

    /** book_id, lession, grade_id, term, press_id, kewenAuthor, name: what the local search selects. */
    private static final long LOCAL_SEARCH_FIELDS = KewenTextQuery.FLAG_BOOK_ID | KewenTextQuery.FLAG_LESSION
            | KewenTextQuery.FLAG_GRADE_ID | KewenTextQuery.FLAG_TERM | KewenTextQuery.FLAG_PRESS_ID
            | KewenTextQuery.FLAG_AUTHOR | KewenTextQuery.FLAG_NAME;

    Context context;
    View emptyView;
    BaseAdapter resultAdapter;
    /**
     * The keyword of the search in effect. LocalSearchCallback compares against it to drop stale
     * answers, and the next-page click reuses it instead of reading the input box.
     */
    String keyword = "";
    /** The page of the online results that shows. */
    int resultState = 1;
    /**
     * Comes from the "current_book" extra and is 0 when that extra is absent. Rows whose bookId
     * matches it get the this-book label.
     */
    int currentBookId;
    /**
     * Shared by the adapter and the search callbacks. The local search replaces its whole
     * contents.
     */
    List<KewenTextQuery.KewenRecord> results = new ArrayList<KewenTextQuery.KewenRecord>();
    View clearButton;
    View dividerView;
    EditText searchInput;
    private TextView nextPageView;
    /**
     * Set on each performSearch call. Local results have no pages, so updateNextPage shows the
     * footer only while this is true.
     */
    private boolean online;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        context = this;
        // Created before any search can start, because LocalSearchCallback posts its outcome to
        // this handler.
        handler = new SearchMessageHandler(this);
        currentBookId = getIntent().getIntExtra("current_book", 0);

        searchInput = (EditText) findViewById(R.id.search_input);
        clearButton = findViewById(R.id.search_clear_button);
        dividerView = findViewById(R.id.search_divider);
        emptyView = findViewById(R.id.search_result_empty);
        ListView listView = (ListView) findViewById(R.id.search_result_listview);
        // the footer's frame keeps no height while its button is gone
        View footer = getLayoutInflater().inflate(R.layout.search_result_more, listView, false);
        // The footer is added before setAdapter, because on older Android versions adding a footer
        // after the adapter is set throws.
        listView.addFooterView(footer);
        nextPageView = (TextView) footer.findViewById(R.id.search_next_page);
        resultAdapter = new ResultAdapter();
        listView.setAdapter(resultAdapter);
        listView.setOnItemClickListener(this);
        nextPageView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        findViewById(R.id.search_back_button).setOnClickListener(this);
        // The watcher is attached before the intent's key is put in the box, so setting that key
        // below goes through the watcher just like typed text.
        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        String key = getIntent().getStringExtra("key");
        if (key != null) {
            searchInput.setText(key);
        }
    }

    Handler getHandler() {
        return handler;
    }

    /** Searches from the first page: online with a network, else in the current book. */
    void performSearch(String key) {
        // The network check runs on every new search, so losing the connection switches the next
        // search to the local book.
        online = NetworkStateChecker.isNetworkConnected(this);
        if (online) {
            requestSearch(key, 1);
        } else {
            // Uses request id 0. The key is captured so the callback can tell whether the keyword
            // has changed since the query started.
            DataManager.getInstance().queryKewenRecordsByName(0, this, key, LOCAL_SEARCH_FIELDS,
                    new LocalSearchCallback(key));
        }
    }

    void requestSearch(String key, int page) {
        // The page is recorded before the request is queued, so the next-page click builds on it.
        // For example, after page 1 a click asks for page 2 and resultState becomes 2.
        resultState = page;
        String encoded;
        try {
            // Java guarantees UTF-8 support, so the fallback to the raw key is not expected to
            // run.
            encoded = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = key;
        }
        String url = ApiSigner.signedUrl(ApiSigner.BOOK_SEARCH_PATH, ApiSigner.KEYWORD_PARAM, encoded,
                ApiSigner.PAGE_ID_PARAM, page);
        RequestQueueManager.getQueue(this).add(new KewenSearchRequest(url,
                new SearchResponseListener(this), new SearchErrorListener(this)));
    }

    /** A full online page may have a next one. */
    void updateNextPage() {
        // Online with 10 results the footer shows; with 9, or with any count offline, it is gone.
        nextPageView.setVisibility(online && results.size() >= PAGE_SIZE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_back_button) {
            finish();
        } else if (id == R.id.search_clear_button) {
            searchInput.setText("");
        } else if (v == nextPageView) {
            // Uses the stored keyword, not the current text, so the next page continues the search
            // whose results are on screen.
            requestSearch(keyword, resultState + 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row sits at position results.size(), so a tap on it is ignored here; its own
        // click listener handles it.
        if (position >= results.size()) {
            return;
        }
        KewenTextQuery.KewenRecord record = results.get(position);
        // Loads the record's book together with its lessons. BookSearchCallback receives the
        // record so it can act on it once the book arrives.
        DataManager.getInstance().queryBookWithKewens(0, this, record.bookId, 31L,
                new BookSearchCallback(this, record));
    }

    /** The current book's lessons whose name or author holds the keyword. */
    private class LocalSearchCallback implements BookDataManager.DataCallback {
        private final String key;

        LocalSearchCallback(String key) {
            this.key = key;
        }

        @Override
        public void onResult(int requestId, Object data) {
            // An answer for an older keyword is dropped.
            if (!key.equals(keyword)) {
                return;
            }
            List<KewenTextQuery.KewenRecord> records = (List<KewenTextQuery.KewenRecord>) data;
            // The list is cleared first so local results replace the previous ones rather than
            // appending to them.
            results.clear();
            results.addAll(records);
            Message msg = new Message();
            // Sends 6 when nothing matched and 3 otherwise; SearchMessageHandler decides what each
            // code does.
            msg.what = records.isEmpty() ? 6 : 3;
            handler.sendMessage(msg);
        }
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since records are looked up by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.search_result_item_layout, parent, false);
            KewenTextQuery.KewenRecord record = results.get(position);
            ((TextView) view.findViewById(R.id.search_result_primary)).setText(record.name);
            ((TextView) view.findViewById(R.id.search_result_secondary)).setText(record.author);
            ((TextView) view.findViewById(R.id.search_result_type)).setText(
                    record.bookId == currentBookId ? getString(R.string.search_result_this_book) : "");
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Runs after the list is refreshed, so every change to results also updates the
            // footer's visibility.
            updateNextPage();
        }
    }
}
