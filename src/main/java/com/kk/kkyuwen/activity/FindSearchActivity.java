/*
 * Searches lessons by name to open their recordings. onCreate shows the keyword list and requests
 * the recommended recordings. findKewen resolves a lesson id from recordCache, or starts a single
 * database lookup the first time the id is seen. search looks up lesson names in the local data
 * and fills the result list; applyStatusBarStyle switches between the keyword list and the result
 * list. A tapped result has no lesson id, so its id is found by name in its book's catalog before
 * ReleaseRecordActivity opens.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.KewenTextQuery;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.ReleaseRecordRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches recordings by lesson name: the keywords are the lessons of the recommended recordings,
 * resolved to names in the local data; a found lesson opens its recordings (ReleaseRecordActivity).
 */
public class FindSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    static final String KEYWORD_URL = "http://api.example/voice/recommend.do";
    /**
     * Both the single lookups and the name search ask for the same fields, so every record has a
     * name and a book id.
     */
    private static final long LESSON_FIELDS = KewenTextQuery.FLAG_NAME | KewenTextQuery.FLAG_BOOK_ID
            | KewenTextQuery.FLAG_LESSION;

    EditText searchEdit;
    /**
     * Backs keywordAdapter; after a change the adapter must be notified.
     */
    final List<String> keywords = new ArrayList<String>();
    BaseAdapter keywordAdapter;
    /**
     * Lesson id to its record, for ids already resolved.
     */
    final SparseArray<KewenTextQuery.KewenRecord> recordCache = new SparseArray<KewenTextQuery.KewenRecord>();
    /**
     * Each id that has ever been looked up, so an id is queried at most once, even if nothing was
     * found.
     */
    final SparseArray<Boolean> requestedIds = new SparseArray<Boolean>();
    /**
     * Set together with requestedIds when a lookup starts.
     */
    final SparseArray<Boolean> pendingIds = new SparseArray<Boolean>();
    private final List<KewenTextQuery.KewenRecord> results = new ArrayList<KewenTextQuery.KewenRecord>();
    private final List<String> resultNames = new ArrayList<String>();
    private ArrayAdapter<String> resultAdapter;
    private ListView keywordList, resultList;
    private View emptyView;
    /**
     * The latest keyword searched. Results that come back for an older keyword are dropped.
     */
    private String searchedKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_search);
        searchEdit = (EditText) findViewById(R.id.find_search_edit);
        searchEdit.setOnEditorActionListener(new FindSearchEditorActionListener(this));
        findViewById(R.id.find_search_back_btn).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.find_search_empty);
        keywordList = (ListView) findViewById(R.id.find_search_keyword_list);
        keywordAdapter = new ArrayAdapter<String>(this, R.layout.record_keyword_search_item, keywords);
        keywordList.setAdapter(keywordAdapter);
        keywordList.setOnItemClickListener(new FindSearchItemClickListener(this));
        resultList = (ListView) findViewById(R.id.find_search_result_list);
        resultAdapter = new ArrayAdapter<String>(this, R.layout.record_keyword_search_item, resultNames);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);
        // Starts on the keyword list with the empty view hidden.
        applyStatusBarStyle(true);
        RequestQueueManager.getQueue(this).add(new ReleaseRecordRequest(KEYWORD_URL,
                new FindSearchRecordListener(this), new FindSearchErrorListener(this)));
    }

    /** The lesson of a recording from the cache; else it is looked up and added as a keyword when found. */
    KewenTextQuery.KewenRecord findKewen(int kewenId) {
        KewenTextQuery.KewenRecord record = recordCache.get(kewenId);
        // A miss returns null at once while the lookup runs in the background.
        if (record == null && requestedIds.get(kewenId) == null) {
            requestedIds.put(kewenId, true);
            pendingIds.put(kewenId, true);
            DataManager.getInstance().queryKewenRecord(12018, this, kewenId, LESSON_FIELDS,
                    new FindSearchDbListener(this, kewenId));
        }
        return record;
    }

    /** Looks the keyword up among the lessons' names in the local data. */
    void search(final String keyword) {
        searchedKeyword = keyword;
        DataManager.getInstance().queryKewenRecordsByName(0, this, keyword, LESSON_FIELDS,
                new BookDataManager.DataCallback() {
                    @Override
                    public void onResult(int dataType, Object value) {
                        // Example: searching 春 and then 春晓; if the result for 春 arrives last, it
                        // is ignored.
                        if (!keyword.equals(searchedKeyword)) {
                            return;
                        }
                        results.clear();
                        results.addAll((List<KewenTextQuery.KewenRecord>) value);
                        resultNames.clear();
                        for (KewenTextQuery.KewenRecord record : results) {
                            resultNames.add(record.name);
                        }
                        resultAdapter.notifyDataSetChanged();
                        // The empty view appears only when the latest search found nothing.
                        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /** True shows the keywords, false the results. */
    void applyStatusBarStyle(boolean showKeywords) {
        // The two lists are never shown together. Showing the keywords also hides the empty view.
        keywordList.setVisibility(showKeywords ? View.VISIBLE : View.GONE);
        resultList.setVisibility(showKeywords ? View.GONE : View.VISIBLE);
        if (showKeywords) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves searchedKeyword unchanged.
     */
    void clearSearch() {
        results.clear();
        resultNames.clear();
        resultAdapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
    }

    /** The name search gives no lesson id: the lesson is found by name in its book's catalog. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first lesson in the book whose name equals the result's name is opened. If no name
        // matches, nothing happens.
        final KewenTextQuery.KewenRecord record = results.get(position);
        DataManager.getInstance().queryBookWithKewens(0, this, record.bookId, 31L, new BookDataManager.DataCallback() {
            @Override
            public void onResult(int dataType, Object value) {
                for (Kewen kewen : ((BookDao.Book) value).catalog) {
                    if (kewen.mKewenName.equals(record.name)) {
                        startActivity(new Intent(FindSearchActivity.this, ReleaseRecordActivity.class)
                                .putExtra(ReleaseRecordActivity.EXTRA_KEWEN_ID, kewen.mKewenId));
                        return;
                    }
                }
            }
        });
    }
}
