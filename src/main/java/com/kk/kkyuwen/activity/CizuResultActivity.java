/*
 * Lists the words that contain a character (the intent's input), can filter them by where the
 * input stands in the word, and opens a word's details. onCreate finishes at once on empty input;
 * otherwise it asks DataQueryManager for the character as request 3000. The 3000 branch of
 * onResult gathers the words of every reading into allWords, and applyFilter copies the matching
 * ones into shownWords, which the adapter shows. A tap sends request 3021 for the word's details,
 * and the 3021 branch opens CizuDetailActivity with them.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataQueryManager;
import com.kk.kkyuwen.db.cache.CiziQuery;
import com.kk.kkyuwen.db.cache.ZiQuery;
import com.kk.kkyuwen.entity.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个字的全部词语，可按字在词首、词中、词尾筛选；点词语看它的详情。
 */
public class CizuResultActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BookDataManager.DataCallback {

    /**
     * Each filter value is also the index of its button in filterButtons (all, start, middle,
     * end), so onClick passes the button's index as the filter.
     */
    static final int FILTER_ALL = 0, FILTER_START = 1, FILTER_MIDDLE = 2, FILTER_END = 3;

    private String input;
    private Word word;
    private final List<ZiQuery.CiZuItem> allWords = new ArrayList<ZiQuery.CiZuItem>();
    private final List<ZiQuery.CiZuItem> shownWords = new ArrayList<ZiQuery.CiZuItem>();
    private TextView countText;
    private TextView[] filterButtons;
    private WordAdapter adapter;
    /**
     * True while a detail query is pending; it blocks further taps until the 3021 result clears
     * it.
     */
    private boolean querying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ciyu_result);
        input = getIntent().getStringExtra("input");
        // Not shown here; it is passed on to the detail screen as "dictation".
        word = getIntent().getParcelableExtra("cizu_array");
        if (input == null || input.length() == 0) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.ciyu_result_title)).setText(
                getString(R.string.ciyu_result_title, input));
        countText = (TextView) findViewById(R.id.ciyu_online_result_count);
        filterButtons = new TextView[] {
                (TextView) findViewById(R.id.ciyu_result_type_all),
                (TextView) findViewById(R.id.ciyu_result_type_start),
                (TextView) findViewById(R.id.ciyu_result_type_middle),
                (TextView) findViewById(R.id.ciyu_result_type_end)};
        for (TextView button : filterButtons) {
            button.setOnClickListener(this);
        }
        findViewById(R.id.ciyu_result_back).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.ciyu_result_listview);
        adapter = new WordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        DataQueryManager.getInstance().queryZi(3000, input, 26L, this);
    }

    @Override
    public void onResult(int requestId, Object result) {
        if (requestId == 3000) {
            // One row per reading of the character; a word is listed once.
            List<String> seen = new ArrayList<String>();
            for (ZiQuery.ZiInfo info : (List<ZiQuery.ZiInfo>) result) {
                if (info.ciZus == null) {
                    continue;
                }
                for (ZiQuery.CiZuItem item : info.ciZus) {
                    if (!seen.contains(item.word)) {
                        seen.add(item.word);
                        allWords.add(item);
                    }
                }
            }
            // Shows every word once loading is done, and marks the "all" button.
            applyFilter(FILTER_ALL);
        } else if (requestId == 3021) {
            querying = false;
            CiziQuery.CiziInfo info = (CiziQuery.CiziInfo) result;
            Intent intent = new Intent(this, CizuDetailActivity.class);
            intent.putExtra("dictation", word);
            intent.putExtra("text", info.ci);
            intent.putExtra("tongyici", info.tongyici);
            intent.putExtra("fanyici", info.fanyici);
            intent.putExtra("pinyin", info.pinyin);
            intent.putExtra("cizu_type", 1);
            intent.putExtra("param_is_shield_favorite", true);
            startActivity(intent);
        }
    }

    /** Keeps the words with the character at the start, in the middle, at the end, or all. */
    void applyFilter(int filter) {
        // A middle match contains the input but neither starts nor ends with it. With input 大: 大人
        // is a start match, 伟大 an end match and 不大好 a middle match, while 大大 counts for start and
        // end but not for middle.
        shownWords.clear();
        for (ZiQuery.CiZuItem item : allWords) {
            String w = item.word;
            boolean start = w.startsWith(input);
            boolean end = w.endsWith(input);
            if (filter == FILTER_ALL
                    || (filter == FILTER_START && start)
                    || (filter == FILTER_END && end)
                    || (filter == FILTER_MIDDLE && !start && !end && w.contains(input))) {
                shownWords.add(item);
            }
        }
        // Only the active filter's button is selected.
        for (int i = 0; i < filterButtons.length; i++) {
            filterButtons[i].setSelected(i == filter);
        }
        countText.setText(getString(R.string.ciyu_online_result_count_text, shownWords.size()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ciyu_result_back) {
            finish();
            return;
        }
        // Any click other than back is matched to its filter button by index.
        for (int i = 0; i < filterButtons.length; i++) {
            if (v == filterButtons[i]) {
                applyFilter(i);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!querying) {
            querying = true;
            // The word is looked up by its text, taken from the filtered list that the row shows.
            DataQueryManager.getInstance().queryCiziByCi(3021, shownWords.get(position).word, 230L, this);
        }
    }

    private class WordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownWords.size();
        }

        @Override
        public Object getItem(int position) {
            return shownWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.cizu_listview_item, parent, false);
            ZiQuery.CiZuItem item = shownWords.get(position);
            ((TextView) view.findViewById(R.id.cizu_listview_item_word)).setText(item.word);
            ((TextView) view.findViewById(R.id.cizu_listview_item_pinyin)).setText(item.pinyin.replace("%", " "));
            return view;
        }
    }
}
