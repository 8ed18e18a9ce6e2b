/*
 * A custom layout that lists every book as rows grouped by press, with the term 1 book in the left
 * column and the term 2 book in the right. setGrade turns a flat book list into BookRow entries,
 * and BookListAdapter draws each row, sizing cells from the screen width. Covers are fetched on a
 * worker thread by CoverLoadTask and kept in bitmapCache, which loadCover reads and recycleBitmaps
 * empties. The next button opens the catalog screen for selectedBook and finishes the hosting
 * activity, so the context must be an Activity. The other button opens the full book list.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.AllBookActivity;
import com.kk.kkyuwen.activity.BookCatalogActivity;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.db.book.BookDao.Book;
import com.kk.kkyuwen.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChooseBookAll extends LinearLayout implements View.OnClickListener {

    private ListView mBookListView;
    private TextView mNextButton;

    /**
     * Adapter over rows. It is created in the two-argument constructor before initViews attaches
     * it to the list.
     */
    BookListAdapter mAdapter;
    protected Context mContext;
    /**
     * Cover bitmaps keyed by book id. CoverLoadTask fills it and recycleBitmaps empties it.
     */
    private HashMap<Integer, Bitmap> bitmapCache;
    /**
     * The book the next button opens. onClick and getView read it, and nothing in this class
     * assigns it.
     */
    Book selectedBook;
    /**
     * One entry per press, in the order setGrade met them. This list is the adapter's data.
     */
    private List<BookRow> rows;

    protected OnBackClickListener listener;

    public ChooseBookAll(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Expects books sorted by ascending pressId. A book whose pressId is not above the last one
     * seen joins the current row. For example, press ids 1, 1, 2 give two rows. A book with
     * pressId 0 or less before any row exists lands in a row that is never added. Rows are
     * appended, not replaced, on each call.
     */
    public void setGrade(List<Book> books) {
        BookRow groupRow = new BookRow();
        int lastPressId = 0;
        for (Book book : books) {
            // a new row starts whenever the press id grows
            if (book.pressId > lastPressId) {
                lastPressId = book.pressId;
                groupRow = new BookRow();
                groupRow.title = AppUtils.getPressName(mContext, book.pressId);
                rows.add(groupRow);
            }
            // Terms other than 1 and 2 are ignored. A second book with the same term in one press
            // overwrites the first.
            if (book.term == 1) {
                groupRow.firstBook = book;
            } else if (book.term == 2) {
                groupRow.secondBook = book ;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public ChooseBookAll(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        bitmapCache = new HashMap<Integer, Bitmap>();
        rows = new ArrayList<BookRow>();
        mAdapter = new BookListAdapter();
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.choose_book_all, this, true);
        mBookListView = (ListView) view.findViewById(R.id.choose_book_listview);
        // This lookup runs on the layout itself, which works because the inflate above attached
        // the inflated views to this layout.
        mNextButton = (TextView) findViewById(R.id.next_btn);
        findViewById(R.id.result_no).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mBookListView.setAdapter(mAdapter);
    }

    public void setOnButtonClickListener(OnBackClickListener backClickListener) {
        listener = backClickListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn: {
                if (listener != null) {
                    listener.onBack();
                }
                break;
            }
            case R.id.next_btn: {
                // With no selection this only shows a prompt. Otherwise it starts the catalog with
                // the book's display name and id, then finishes the host activity.
                if (selectedBook != null) {
                    String bookName = AppUtils.getBookName(mContext, selectedBook);
                    Intent intent = new Intent(mContext, BookCatalogActivity.class);
                    intent.putExtra("book_name", bookName);
                    intent.putExtra("book_Id", selectedBook.bookId);
                    mContext.startActivity(intent);
                    Toast.makeText(mContext, R.string.choose_book_toast_text, Toast.LENGTH_SHORT)
                            .show();
                    ((Activity) mContext).finish();
                } else {
                    Toast.makeText(mContext, R.string.pls_choose_book, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.result_no: {
                mContext.startActivity(new Intent(mContext, AllBookActivity.class));
                com.kk.kkyuwen.log.Analytics.onEvent(mContext, "guide_morebook_click");
                break;
            }
        }
    }

    /**
     * This method will start thread for fetching cover images and will set it
     * to image view. If the cover is not present in cache or it is recycled
     * then it will execute thread else fetch it from cache
     */
    public void loadCover(int bookId, MyImageView v) {
        // The tag records which book this view is now meant to show. A finished CoverLoadTask
        // compares it so that a row reused for another book is not given a stale cover.
        v.setTag(bookId);
        // The cache is a hit only for a stored, non-recycled bitmap. After recycleBitmaps, every
        // book is loaded again.
        if (bitmapCache.size() == 0 || bitmapCache.get(bookId) == null
                || bitmapCache.get(bookId).isRecycled()) {
            // The thread pool executor lets several covers load in parallel instead of queuing one
            // after another.
            CoverLoadTask task = new CoverLoadTask(bookId, v);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            v.setImageBitmap(bitmapCache.get(bookId));
        }
    }

    /**
     * Recycles the cached cover bitmaps and empties the cache.
     */
    public void recycleBitmaps() {
        // Each stored bitmap is recycled and each entry removed, so the map ends empty. Views
        // still showing those bitmaps must get new ones through loadCover.
        if (bitmapCache != null && bitmapCache.size() > 0) {
            Iterator<Map.Entry<Integer, Bitmap>> iterator = bitmapCache.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Bitmap> thisBitmap = iterator
                        .next();
                Bitmap bitmapToRecycle = thisBitmap.getValue();
                if (bitmapToRecycle != null) {
                    bitmapToRecycle.recycle();
                    bitmapCache.put(thisBitmap.getKey(), null);
                }
                iterator.remove();
            }
        }
    }

    /**
     * A raw AsyncTask. doInBackground runs on a worker thread, and onPostExecute runs on the UI
     * thread, where showCover may safely touch the view.
     */
    private class CoverLoadTask extends AsyncTask {
        private int bookId;
        private MyImageView coverView;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Object coverBitmap) {
            showCover((Bitmap) coverBitmap);
        }

        public CoverLoadTask(int bookId, MyImageView cover) {
            this.bookId = bookId;
            coverView = cover;
        }

        protected Bitmap loadInBackground(Object[] params) {
            // The cover is the image field of the page info that the book database returns for
            // this book id.
            return BookDatabase.forName("")
                    .getPageInfo(bookId, 33L).image;
        }

        protected void showCover(Bitmap coverBitmap) {
            super.onPostExecute(coverBitmap);
            // setTag(int) boxed the id as an Integer, so equals matches only while the view still
            // belongs to this book.
            boolean current = Integer.valueOf(bookId).equals(coverView.getTag());
            if (coverBitmap != null) {
                if (current) {
                    coverView.setImageBitmap(coverBitmap);
                }
                // The bitmap is cached even when the view has moved on to another book, so a later
                // loadCover for this id hits the cache.
                bitmapCache.put(bookId, coverBitmap);

            } else if (current) {
                coverView.setImageBitmap(null);
            }
        }
    }

    /**
     * A press that lists one term only leaves firstBook or secondBook null.
     */
    private class BookRow {
        public String title;
        public Book firstBook;
        public Book secondBook;
    }

    class BookListAdapter extends BaseAdapter {

        /**
         * A single listener serves both columns of every row. It reads the Book that getView
         * stores as the tag of each cover line.
         */
        private View.OnClickListener clickListener = new ChooseBookTagClickListener(this);

        private BookListAdapter() {
        }

        /**
         * Gives code outside the adapter access to the enclosing view.
         */
        ChooseBookAll owner() {
            return ChooseBookAll.this;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // There is no view holder, so a reused view is searched with findViewById on every
            // call.
            View view = convertView ;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.choose_book_list_item, null, false);
            }

            TextView groupName = (TextView) view.findViewById(R.id.choose_book_list_item_press_name);

            MyImageView cover = (MyImageView) view .findViewById(R.id.choose_book_list_item_cover);
            ImageView coverChoose = (ImageView)view.findViewById(R.id.choose_book_list_item_cover_choose) ;
            TextView title = (TextView) view.findViewById(R.id.choose_book_list_item_name);
            View coverLine = view.findViewById(R.id.choose_book_list_item_cover_line) ;

            MyImageView cover2 = (MyImageView) view.findViewById(R.id.choose_book_list_item_cover_2);
            ImageView coverChoose2 = (ImageView)view.findViewById(R.id.choose_book_list_item_cover_choose_2) ;
            TextView title2 = (TextView) view.findViewById(R.id.choose_book_list_item_name_2);
            View coverLine2 = view.findViewById(R.id.choose_book_list_item_cover_line_2) ;

            BookRow row = rows.get(position);
            groupName.setText(row.title);
            // A press with one term leaves the other half of its row empty.
            coverLine.setVisibility(row.firstBook == null ? View.INVISIBLE : View.VISIBLE);
            coverLine2.setVisibility(row.secondBook == null ? View.INVISIBLE : View.VISIBLE);
            // When a side is empty, its cover and title are left as the reused view had them. Only
            // the line visibility above changes.
            if (row.firstBook != null) {
                loadCover(row.firstBook.bookId, cover);
                title.setText(AppUtils.getBookTitle(mContext,row.firstBook.gradeId, row.firstBook.term));
            }
            if (row.secondBook != null) {
                loadCover(row.secondBook.bookId, cover2);
                title2.setText(AppUtils.getBookTitle(mContext,row.secondBook.gradeId, row.secondBook.term));
            }

            // Highlighting is by bookId, so a selected book is marked wherever it appears. Each
            // branch resets both the mark and the color, because views are reused.
            if (selectedBook != null && row.firstBook != null && row.firstBook.bookId == selectedBook.bookId){
                coverChoose.setVisibility(View.VISIBLE);
                title.setTextColor(getResources().getColor(R.color.choose_allbook_select));
            } else {
                coverChoose.setVisibility(View.GONE);
                title.setTextColor(getResources().getColor(R.color.choose_grade_txt_color_normal));
            }

            if (selectedBook != null && row.secondBook != null && row.secondBook.bookId == selectedBook.bookId){
                coverChoose2.setVisibility(View.VISIBLE);
                title2.setTextColor(getResources().getColor(R.color.choose_allbook_select));
            } else {
                coverChoose2.setVisibility(View.GONE);
                title2.setTextColor(getResources().getColor(R.color.choose_grade_txt_color_normal));
            }

            // Cells scale from a 720-wide design with integer division. On a 720-pixel screen, the
            // width is 312, the height is 432, the side padding is (720-624)/3 = 32, and the cover
            // height is 312*548/540 = 316.
            int itemWidth = AppUtils.getScreenWidth((Activity) mContext)*312/720 ;
            int itemHeight = itemWidth*432/312 ;
            int padding = (AppUtils.getScreenWidth((Activity) mContext) - itemWidth*2)/3;
            LinearLayout.LayoutParams lineLayout = new LinearLayout.LayoutParams(itemWidth,itemHeight);
            groupName.setPadding(padding, 0, 0, 0);

            cover.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,itemWidth*548/540));
            cover2.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,itemWidth*548/540));

            coverLine.setLayoutParams(lineLayout);
            coverLine2.setLayoutParams(lineLayout);

            // The tag may be null for an empty side. The shared click listener reads this tag.
            coverLine.setTag(row.firstBook);
            coverLine.setOnClickListener(clickListener);
            coverLine2.setTag(row.secondBook);
            coverLine2.setOnClickListener(clickListener);
            return view;
        }

    }

    public interface OnBackClickListener {
        void onBack();
    }
}
