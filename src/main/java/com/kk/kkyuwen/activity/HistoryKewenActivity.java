/*
 * Lists the study history for the book id passed in the intent and lets the user open or delete
 * entries. History is loaded through AsyncDictDatabase and arrives in onResult under GET_HISTORY.
 * A row tap stores the lesson in pendingOpen and asks DataManager for the book's detail; that
 * reply also arrives in onResult, under GET_BOOK, where the book's lesson list is built, the
 * tapped lesson's index is found and KewenInfoActivity is started. Deletes go through
 * HistoryKewenDao for one lesson or the whole book, and the in-memory list is changed to match.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.provider.AsyncDatabase;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.provider.HistoryKewenDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The lessons studied in a book, newest first, with their times; one or all can be deleted, and
 * a row opens the lesson within its book's list.
 */
public class HistoryKewenActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AsyncDatabase.Callback, BookDataManager.DataCallback {
    /**
     * Both asynchronous replies land in the one onResult, so these two codes must differ for it to
     * tell them apart.
     */
    private static final int GET_HISTORY = 1;
    private static final int GET_BOOK = 11002;

    private int bookId;
    private final List<Kewen> history = new ArrayList<Kewen>();
    private HistoryAdapter adapter;
    /**
     * Set by a row tap and cleared just before the lesson opens; a GET_BOOK reply arriving while
     * it is null is ignored.
     */
    private Kewen pendingOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_kewen);
        // Without the extra the id is 0, and that 0 goes to both the history query and the book
        // query.
        bookId = getIntent().getIntExtra("book_id", 0);
        findViewById(R.id.history_back_btn).setOnClickListener(this);
        findViewById(R.id.history_clear_btn).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.history_list);
        // The prompt shows whenever the list is empty, including before the first reply.
        listView.setEmptyView(findViewById(R.id.text_history_prompt));
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        AsyncDictDatabase.getInstance(this).requestGetKewenState(GET_HISTORY, this, bookId, this);
    }

    @Override
    public void onResult(int requestCode, Object result) {
        if (requestCode == GET_HISTORY) {
            history.clear();
            // A null result leaves the list empty, so the prompt shows.
            if (result != null) {
                history.addAll((List<Kewen>) result);
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == GET_BOOK && pendingOpen != null) {
            // The lesson opens within its book's list, so a swipe goes on through the book.
            BookDao.Book book = (BookDao.Book) result;
            ArrayList<Kewen> list = new ArrayList<Kewen>();
            int index = 0;
            if (book != null && book.catalog != null) {
                list.addAll(book.catalog);
                // Matches by lesson id and keeps the last match; with catalog ids 5, 8, 12 and a
                // tapped id of 8 the index is 1, and with no match it stays 0, which opens the
                // book's first lesson.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).mKewenId == pendingOpen.mKewenId) {
                        index = i;
                    }
                }
            }
            // With no book or no catalog the tapped lesson is sent alone, at index 0.
            if (list.isEmpty()) {
                list.add(pendingOpen);
            }
            Intent intent = new Intent(this, KewenInfoActivity.class);
            intent.putParcelableArrayListExtra("kewen_list", list);
            intent.putExtra("kewen_list_index", index);
            // Grade and press go along only when a book came back.
            if (book != null) {
                intent.putExtra("param_grade_id", book.gradeId);
                intent.putExtra("param_press_id", book.pressId);
            }
            // Cleared before starting, so a second GET_BOOK reply opens nothing.
            pendingOpen = null;
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        pendingOpen = history.get(position);
        // The cached book is reused only when it is this book; otherwise a bare Book carrying just
        // the id is queried.
        BookDao.Book book = UserManager.getDbCache(this);
        if (book == null || book.bookId != bookId) {
            book = new BookDao.Book();
            book.bookId = bookId;
        }
        // The detail reply comes back to onResult under GET_BOOK.
        DataManager.getInstance().queryBookDetail(GET_BOOK, this, book, 31L, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.history_back_btn) {
            finish();
        } else if (id == R.id.history_clear_btn) {
            // The stored history for the book is deleted, then the shown list is emptied, which
            // brings back the prompt.
            HistoryKewenDao.deleteByBook(this, bookId);
            history.clear();
            adapter.notifyDataSetChanged();
        } else if (id == R.id.history_item_delete) {
            Kewen kewen = (Kewen) v.getTag();
            // The tag is the Kewen object taken from history, so remove finds that same entry; the
            // row goes only when the delete returns non-null.
            if (HistoryKewenDao.deleteKewen(this, kewen) != null) {
                history.remove(kewen);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(HistoryKewenActivity.this)
                        .inflate(R.layout.history_item_time, parent, false);
            }
            Kewen kewen = history.get(position);
            // A null number gives no prefix; number "3" with name "Spring" shows "3 Spring".
            String number = kewen.mKewenNumber == null ? "" : kewen.mKewenNumber + " ";
            ((TextView) convertView.findViewById(R.id.text_study)).setText(number + kewen.mKewenName);
            ((TextView) convertView.findViewById(R.id.time_line)).setText(AppUtils.formatDate(kewen.mStudyTime));
            View delete = convertView.findViewById(R.id.history_item_delete);
            // Rows are recycled, so the tag and listener are set again on every bind to point at
            // this row's lesson.
            delete.setTag(kewen);
            delete.setOnClickListener(HistoryKewenActivity.this);
            return convertView;
        }
    }
}
