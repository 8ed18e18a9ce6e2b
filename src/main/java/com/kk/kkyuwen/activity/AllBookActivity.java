/*
 * Lets the user pick a textbook for each press. The presses form a scrolling tab row and a popup
 * grid, and a ViewPager holds one grid of book covers per press. Two async queries fill grades
 * (the press rows) and bookLists (books keyed by press id) through onResult, and whichever answer
 * arrives second builds the tabs and pager. chosenBooks keeps one chosen book per press, seeded
 * from the user's cached selection; the next button sends the current press's choice on and
 * finishes. Cover bitmaps load off the main thread, are cached per press in bitmapCache, and are
 * recycled when a page is destroyed or the activity ends.
 */
package com.kk.kkyuwen.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.db.book.BookDao.Book;
import com.kk.kkyuwen.db.book.PressDao.PressRow;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.FeedbackManager;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllBookActivity extends BaseActivity implements View.OnClickListener, BookDataManager.DataCallback {

    public static final String EXTRA_NAME = "name";

    public static final String EXTRA_HAS_DATA = "has_data";

    private HorizontalScrollView tabScrollView;

    LinearLayout tabContainer;

    private LinearLayout emptyView;

    private ImageView emptyPromptImage;

    private TextView slidebarPrompt;

    private TextView slidebarOption;

    private PopupWindow gradePopup;

    ViewPager bookViewPager;

    private GradePopupAdapter popupAdapter;

    private List<PressRow> grades;

    private ViewPager.OnPageChangeListener pageChangeListener = new AllBookPageListener(
            this);

    /**
     * Books grouped by press id, as delivered for method 12019. It starts empty so the size checks
     * in onResult work before data arrives.
     */
    private SparseArray<List<Book>> bookLists;

    /**
     * Pager page views keyed by position, so destroyItem can find the view to remove.
     */
    private SparseArray<View> pageViews;

    /**
     * Chosen book per press id; there is at most one per press, since each new choice replaces the
     * last.
     */
    private SparseArray<Book> chosenBooks;

    /**
     * Cover bitmaps keyed first by press id, then by book id. An inner map exists from the time
     * its page is instantiated.
     */
    private HashMap<Integer, HashMap<Integer, Bitmap>> bitmapCache;

    private int screenWidth;

    /**
     * Index of the shown press, shared by grades, the tabs and the pager pages. It starts at 0 and
     * is set from the popup grid.
     */
    int currentPage;
    /**
     * Loads one book cover off the main thread, hands it to the image view on the main thread, and
     * caches it under its press and book ids.
     */
    private class BitmapLoadTask extends AsyncTask<Object, Void, Bitmap> {

        private int gradeId;

        private int bookId;

        private MyImageView imageView;

        public BitmapLoadTask(int gradeId, int bookId, MyImageView imageView) {
            super();
            this.gradeId = gradeId;
            this.bookId = bookId;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return loadBitmapInBackground(params);
        }

        protected Bitmap loadBitmapInBackground(Object... params) {
            // Resolves the book's database by its suffix and takes the image from the page info
            // returned for this book.
            String suffix = AppUtils.getBookSuffix(AllBookActivity.this, bookId, 0, 0, 0);
            return BookDatabase.forName(suffix).getPageInfo(bookId, 33).image;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        protected void showBitmap(Bitmap result) {
            super.onPostExecute(result);
            // Grid item views are reused, so this view may now show another book. Its book_cover
            // tag, set in loadBitmap, tells whether this result still belongs to it.
            boolean current = Integer.valueOf(bookId).equals(imageView.getTag(R.id.book_cover));
            if (result != null && !result.isRecycled()) {
                if (current) {
                    imageView.setImageBitmap(result);
                }

                // The bitmap is cached even when the view has moved on, so a later loadBitmap for
                // this book finds it. A missing inner map is created here.
                HashMap<Integer, Bitmap> cache = bitmapCache.get(gradeId);
                if (null == cache) {
                    cache = new HashMap<Integer, Bitmap>();
                }
                cache.put(bookId, result);
                bitmapCache.put(gradeId, cache);
            } else if (current) {
                imageView.setImageBitmap(null);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allbook_layout);
        // The extra sets the shared allBookDataState flag to 1; without the extra the flag keeps
        // its previous value.
        if (getIntent().getBooleanExtra(EXTRA_HAS_DATA, false)) {
            UserManager.allBookDataState = 1;
        }
        tabScrollView = (HorizontalScrollView) findViewById(R.id.content_scrollview);
        tabContainer = (LinearLayout) findViewById(R.id.content_scrollview_line);
        emptyView = (LinearLayout) findViewById(R.id.all_book_emptyview);
        emptyPromptImage = (ImageView) findViewById(R.id.all_book_imptyview_prompt);
        bookViewPager = (ViewPager) findViewById(R.id.book_viewpage);
        slidebarPrompt = (TextView) findViewById(R.id.slidebar_option_prompt);
        slidebarOption = (TextView) findViewById(R.id.slidebar_option);
        bookLists = new SparseArray<List<Book>>();
        pageViews = new SparseArray<View>();
        chosenBooks = new SparseArray<Book>();
        bitmapCache = new HashMap<Integer, HashMap<Integer, Bitmap>>();
        grades = new ArrayList<PressRow>();
        bookViewPager.setOnPageChangeListener(pageChangeListener);
        this.findViewById(R.id.back_btn).setOnClickListener(this);
        this.findViewById(R.id.next_btn).setOnClickListener(this);
        this.findViewById(R.id.feed_btn).setOnClickListener(this);
        slidebarOption.setOnClickListener(this);
        initGradePopup();
        // The codes 12020 and 12019 come back as the method argument of onResult, which uses them
        // to tell the two answers apart.
        DataManager.getInstance().queryUnits(12020, 1, 3, this);
        DataManager.getInstance().queryAllPagesGrouped(12019, 15, this);
        screenWidth = AppUtils.getScreenWidth(this);
        currentPage = 0;
    }

    private void initGradePopup() {
        View layout = LayoutInflater.from(this).inflate(R.layout.all_book_popupwindow, null);
        GridView gv = (GridView) layout.findViewById(R.id.popupwindow_gridview_id);
        popupAdapter = new GradePopupAdapter();
        gv.setAdapter(popupAdapter);
        gv.setOnItemClickListener(new GradePageClickListener());
        gv.setSelector(new ColorDrawable(0));
        // The popup spans the width and wraps its height. The background drawable and focusable
        // setting let a touch outside or the back key close it, and every close then passes
        // through GradePopupDismissListener.
        gradePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        gradePopup.setBackgroundDrawable(new BitmapDrawable());
        gradePopup.setFocusable(true);
        gradePopup.setOnDismissListener(new GradePopupDismissListener());
    }

    void selectTabAt(int index) {
        View tab = tabContainer.getChildAt(index);
        selectTab(tab);
    }

    /**
     * Expects a tab built by addTabs, where child 0 is the label and child 1 the underline. All
     * tabs are reset first, so only this one ends up colored and underlined.
     */
    void selectTab(View tab) {
        LinearLayout linearLayout = (LinearLayout) tab;
        resetTabs();
        ((TextView)linearLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.app_main_color));
        linearLayout.getChildAt(1).setVisibility(View.VISIBLE);
        int l = tab.getLeft();
        // Leaves the selected tab 30 dp from the left edge: with left 400 and density 3 this
        // scrolls to 310, and density 1.5 gives 45 px.
        tabScrollView.scrollTo(l - (int) (AppUtils.getScreenDensity(this) * 30), 0);
    }

    private void resetTabs() {
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout t = (LinearLayout) tabContainer.getChildAt(i);
            ((TextView)t.getChildAt(0)).setTextColor(getResources().getColor(R.color.text_gray_999999));
            t.getChildAt(1).setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        ((AnimationDrawable) emptyPromptImage.getDrawable()).start();
        // Once tabs exist, coming back to the screen selects the tab and page for currentPage
        // again.
        if (tabContainer.getChildCount() > 0) {
        	selectTab(tabContainer.getChildAt(currentPage));
        	bookViewPager.setCurrentItem(currentPage, true);
        }
    }

    @Override
    public void onResult(int method, Object results) {
        switch (method) {
        case 12019:
            // Books can arrive before or after the press list. Pages are built here only when the
            // press list is already present; otherwise the 12020 branch builds them.
            bookLists = (SparseArray<List<Book>>) results;
            if (grades.size() > 0 && bookLists.size() > 0) {
                emptyView.setVisibility(View.GONE);
                saveChosenBook();
                addTabs(grades);
                bookViewPager.setAdapter(new BookPagerAdapter());
            }
            break;
        case 12020:
            grades = (List<PressRow>) results;
            // The popup grid is refreshed as soon as the press list arrives, even while books are
            // still missing.
            popupAdapter.notifyDataSetChanged();
            if (bookLists.size() > 0) {
                emptyView.setVisibility(View.GONE);
                saveChosenBook();
                addTabs(grades);
                bookViewPager.setAdapter(new BookPagerAdapter());
            }
            break;
        default:
            // Any other code is unexpected; it throws only in debuggable builds.
            DebugUtils.throwIfDebuggableWithCode(method);
            break;
        }
    }

    /**
     * Seeds chosenBooks with the cached user book under its press id, but only when both press and
     * book ids are positive. A user with no book yet therefore starts with nothing checked.
     */
    private void saveChosenBook() {
        int id = UserManager.getDbCache(this).pressId;
        if (UserManager.getDbCache(this).pressId > 0 && UserManager.getDbCache(this).bookId > 0){
            chosenBooks.put(id, UserManager.getDbCache(this));
        }
    }

    /**
     * Builds one tab per press in list order, each a vertical layout of a label and an underline.
     * Each tab's tag is its index, which matches the pager page.
     */
    private void addTabs(List<PressRow> grades) {
        final int TAB_HEIGHT = getResources().getDimensionPixelSize(R.dimen.all_book_tab_height);
        final int INTERVAL = getResources().getDimensionPixelSize(R.dimen.dimens_default_padding);
        final int NORMAL_COLOR = getResources().getColor(R.color.text_gray_999999);
        final int LABEL_TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.text_size_16sp);
        float density = AppUtils.getScreenDensity(this);
        int len = grades.size();
        for (int i = 0; i < len; i++) {
            LinearLayout tabLayout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tabLayout.setOrientation(LinearLayout.VERTICAL);
            tabLayout.setLayoutParams(params);
            tabLayout.setTag(i);
            tabLayout.setOnClickListener(new AllBookTabClickListener(this));

            TextView t = new TextView(this);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,TAB_HEIGHT);
            params.gravity = Gravity.CENTER_VERTICAL;
            t.setLayoutParams(params);
            t.setGravity(Gravity.CENTER);
            t.setPadding(INTERVAL, 0, INTERVAL, 0);
            t.setSingleLine();
            t.setTextColor(NORMAL_COLOR);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, LABEL_TEXT_SIZE);
            t.setText(grades.get(i).name);
            tabLayout.addView(t);
            
            ImageView splitView = new ImageView(this);
            // The underline is 2 dp high, so density 3 gives 6 px.
            splitView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(2 * density)));
            splitView.setBackgroundResource(R.drawable.slidebar);
            splitView.setVisibility(View.INVISIBLE);
            tabLayout.addView(splitView);
            
            tabContainer.addView(tabLayout);
        }
        // Posted to the current thread's handler, so the setup runs on a later turn of the looper,
        // after this callback has returned.
        new Handler().post(new AllBookSetupRunnable(this));
    }

    /**
     * Returns the index of the press matching the cached user press id, or 0 when none matches.
     * For press ids 5, 8 and 11 and a cached id of 8, the result is 1.
     */
    final int findCurrentGradeIndex() {
        int index = 0;
        int len = grades.size();
        for (int i = 0; i < len; i++) {
            if (grades.get(i).id == UserManager.getDbCache(this).pressId) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.slidebar_option:
            // The slidebar button toggles: passing true closes the popup and brings back the tab
            // row, while false opens the popup.
            if (gradePopup.isShowing()) {
                applyStatusBarStyle(true);
            } else {
                applyStatusBarStyle(false);
            }
            break;
        case R.id.back_btn:
            onBackPressed();
            break;
        case R.id.next_btn:
            // Guards against currentPage running past the press list, which is the case while the
            // list is still empty.
            if (currentPage < grades.size()) {
                PressRow grade = grades.get(currentPage);
                if (grade != null) {
                    Book book = chosenBooks.get(grade.id);
                    if (book == null){
                        Toast.makeText(this, R.string.pls_choose_book, Toast.LENGTH_SHORT).show();
                    } else {
                        // Check request 11003 is sent with a listener that receives the chosen
                        // book. The activity finishes right away without waiting for the answer.
                        AsyncDictDatabase.getInstance(this).requestCheckFlag(11003, this,
                                book.bookId, new AllBookSelectListener(this, book));
                        Toast.makeText(this, R.string.choose_book_toast_text, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
            break;
        case R.id.feed_btn:
            FeedbackManager.openFeedback();
            break;
        default:
            break;
        }
    }

    /**
     * With colose true the arrow points down, the prompt hides, the tab row shows and the popup is
     * dismissed. With false the popup drops down from the slidebar button and the tab row is
     * hidden.
     */
    private void applyStatusBarStyle(boolean colose) {
        if (colose) {
            slidebarOption.setBackgroundResource(R.drawable.arrow_down_all_book);
            slidebarPrompt.setVisibility(View.GONE);
            tabScrollView.setVisibility(View.VISIBLE);
            gradePopup.dismiss();
        } else {
            slidebarOption.setBackgroundResource(R.drawable.arrow_up_all_book);
            slidebarPrompt.setVisibility(View.VISIBLE);
            tabScrollView.setVisibility(View.GONE);
            gradePopup.showAsDropDown(slidebarOption);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the covers of every press whose cache is still held, meaning those whose pages
        // were not destroyed earlier.
        for (Integer key : bitmapCache.keySet()) {
            recycleBitmaps(bitmapCache, key);
        }
    }

    /**
     * Requires id to be a key of map, since the loop reads the inner map returned by get. Each
     * bitmap is recycled and its entry set to null. Putting on an existing key is not a structural
     * change, so the loop over entrySet stays valid.
     */
    private void recycleBitmaps(HashMap<Integer, HashMap<Integer, Bitmap>> map, int id) {
        HashMap<Integer, Bitmap> bitmaps = map.get(id);
        for (Map.Entry<Integer, Bitmap> entry : bitmaps.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if (bitmap != null) {
                bitmap.recycle();
                bitmaps.put(entry.getKey(), null);
            }
        }
    }

    /**
     * Tags the view with the book id first, so a task already running for this view can tell its
     * result is stale. A cached, unrecycled bitmap is shown at once. Otherwise a BitmapLoadTask
     * runs on the thread pool executor, so several covers can load in parallel.
     */
    public void loadBitmap(int gradeId, int bookId, MyImageView imageView) {
        imageView.setTag(R.id.book_cover, bookId);
        HashMap<Integer, Bitmap> cache = bitmapCache.get(gradeId);
        if (cache != null && cache.size() != 0) {
            Bitmap bitmap = cache.get(bookId);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(cache.get(bookId));
                return;
            }
        }
        BitmapLoadTask task = new BitmapLoadTask(gradeId, bookId, imageView);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class GradePageClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // The popup index is the press index, which is also the pager page and the tab index.
            currentPage = index;
            bookViewPager.setCurrentItem(currentPage, true);
            gradePopup.dismiss();
        }

    }

    private class GradePopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            applyStatusBarStyle(true);
        }

    }

    private class GradePopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return grades.size();
        }

        @Override
        public Object getItem(int position) {
            return grades.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.all_book_popupwindow_item, null, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.all_book_poppupwindow_button_id);
            PressRow grade = grades.get(position);
            // Gives the press at currentPage the main color and the rest gray. getCount is 0 while
            // grades is empty, so this lookup only runs once presses are present.
            int selection = grades.get(currentPage).id;
            if (grade.id == selection){
                text.setTextColor(getResources().getColor(R.color.app_main_color));
            } else {
                text.setTextColor(getResources().getColor(R.color.text_gray_999999));
            }
            text.setText(grade.name);
            return convertView;
        }

    }

    private class BookGridItemClickListener implements AdapterView.OnItemClickListener {
        private int gradeId;
        private BookGridAdapter adapter;

        public BookGridItemClickListener(int gradeId, BookGridAdapter adapter) {
            this.gradeId = gradeId;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // The grid has items only when bookLists holds a list for this press, so the lookup
            // returns a list here. The tapped book replaces any earlier choice for the press, and
            // the grid then redraws its check marks.
            Book book = bookLists.get(gradeId).get(index);
            chosenBooks.put(gradeId, book);
            adapter.notifyDataSetChanged();
        }

    }

    private class BookGridAdapter extends BaseAdapter {
        private List<Book> books;
        private int gradeId;

        public BookGridAdapter(List<Book> books, int gradeId) {
            this.books = books;
            this.gradeId = gradeId;
        }

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.allbook_grid_item, null, false);
            }
            MyImageView cover = (MyImageView) convertView.findViewById(R.id.book_cover);
            ImageView check = (ImageView) convertView.findViewById(R.id.book_cover_choose);
            Book book = books.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.bookname);
            name.setText(AppUtils.getBookTitle(AllBookActivity.this, book.gradeId, book.term));
            loadBitmap(gradeId, book.bookId, cover);
            Book chosen = chosenBooks.get(gradeId);
            // A book counts as chosen only when both its book id and its press id match the stored
            // choice.
            if (chosen != null && chosen.bookId == book.bookId && chosen.pressId == book.pressId) {
                check.setVisibility(View.VISIBLE);
                name.setTextColor(getResources().getColor(R.color.choose_allbook_select));
            } else {
                check.setVisibility(View.GONE);
                name.setTextColor(getResources().getColor(R.color.choose_grade_txt_color_normal));
            }
            
            // Sizes scale a 720 px wide layout to the screen. The card is 312/720 of the width and
            // 432/312 as tall, and the remaining width becomes three equal gaps. At a width of
            // 1080 this gives 468 by 648 px cards and a 48 px gap.
            int chooseLine = (312 * screenWidth) / 720;
            int chooseLineHeight = (432 * chooseLine) / 312;
            int imageMargin = (screenWidth - 2 * chooseLine) / 3;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    chooseLine, chooseLineHeight);
            // Even positions get the full gap on the left and half on the right, and odd positions
            // the reverse. With two columns at width 1080 this makes outer gaps of 48 and a middle
            // gap of 24 + 24.
            if (position % 2 == 0) {
                params.setMargins(imageMargin, params.topMargin, imageMargin / 2, params.bottomMargin);
            } else {
                params.setMargins(imageMargin / 2, params.topMargin, imageMargin, params.bottomMargin);
            }
            View parentView = (convertView.findViewById(R.id.book_cover_line));
            parentView.setLayoutParams(params);
            
            // The cover keeps the card width at a 548:540 height ratio; for a 468 px card that is
            // 474 px after integer division.
            params = new LinearLayout.LayoutParams(
                    chooseLine, chooseLine * 548 / 540);
            cover.setLayoutParams(params);
            
            return convertView;
        }

    }

    private class BookPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is enough here.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // One page per press of grades, as the tabs and the popup.
            return grades.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing a page also recycles and drops its press's covers, which frees their memory
            // once the page leaves the pager's range.
            container.removeView(pageViews.get(position));
            recycleBitmaps(bitmapCache, grades.get(position).id);
            bitmapCache.remove(grades.get(position).id);
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default answers POSITION_UNCHANGED, so existing pages are kept when
            // the data changes.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int gradeId = grades.get(position).id;
            // Each new page starts with an empty cover cache for its press.
            bitmapCache.put(gradeId, new HashMap<Integer, Bitmap>());
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View pageView = inflater.inflate(R.layout.allbook_item, null, false);
            GridView gv = (GridView) pageView.findViewById(R.id.book_grid);
            gv.setSelector(new ColorDrawable(0));
            // A press with no book list gets an empty grid rather than a null list.
            BookGridAdapter adapter = new BookGridAdapter(bookLists.get(gradeId, new ArrayList<Book>()), gradeId);
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new BookGridItemClickListener(gradeId, adapter));
            Book chosen = chosenBooks.get(gradeId);
            if (chosen != null) {
                // Scrolls the grid to position chosen.gradeId * 2 - 1; a chosen book with gradeId
                // 3 gives position 5.
                gv.setSelection(chosen.gradeId * 2 - 1);
            }
            // Kept by position so destroyItem can later remove this same view.
            pageViews.put(position, pageView);
            container.addView(pageView);
            return pageView;
        }

    }
}
