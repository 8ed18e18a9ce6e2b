/*
 * Drives the home screen's grid of feature buttons and its search bar. onClick checks through
 * checkBookSelected that a book is chosen, opening ConfigureBookActivity if not, then starts an
 * activity or calls loadBook. The book query answers through BookLoadCallback, or through this
 * fragment's onResult on a retry; both fill currentBook and kewenList and post to
 * HomeMessageHandler, which opens the catalog. Focus changes on the search box, including those
 * caused when HomeTouchListener clears focus, call switchSearchPanel to swap the grid, history
 * list and search columns. Dictionary and poem searches open confirm dialogs whose listeners set
 * dictDownloading or poemDownloading.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.ConfigureBookActivity;
import com.kk.kkyuwen.activity.FavoritesActivity;
import com.kk.kkyuwen.activity.HistoryKewenActivity;
import com.kk.kkyuwen.activity.KewenPoemListActivity;
import com.kk.kkyuwen.activity.SearchActivity;
import com.kk.kkyuwen.activity.SettingActivity;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.SearchHistoryTable;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.UserManager;

import java.util.ArrayList;

/**
 * 主页中上部的功能部分
 *
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BookDataManager.DataCallback {

    /**
     * Request code for ConfigureBookActivity; the poem and read codes are sent as a "requestcode"
     * extra rather than as the request code.
     */
    public static final int REQUEST_CONFIGURE_BOOK = 200;
    public static final int REQUEST_CONFIGURE_POEM = 201;
    public static final int REQUEST_CONFIGURE_READ = 202;
    public static final int REQUEST_CONFIGURE_REVIEW = 203;
    public static final int INVALID_ID = -1;

    /**
     * what values for messageHandler: the three load messages all open the catalog, FAILED
     * schedules RETRY_LOAD, and RETRY_LOAD queries the book again.
     */
    protected static final int MSG_LOAD_SUCCESS = 100;
    protected static final int MSG_LOAD_POEM = 101;
    protected static final int MSG_LOAD_READ = 102;
    protected static final int MSG_LOAD_FAILED = 103;
    protected static final int MSG_RETRY_LOAD = 104;
    /**
     * Compared with requestMode, which holds MODE_* values; MODE_READ is also 1, so loads started
     * from the listen button match it.
     */
    public static final int FROM_SEARCH = 1;
    /**
     * Modes passed to checkBookSelected; only MODE_KEWEN and MODE_READ also reach loadBook from
     * this class.
     */
    private static final int MODE_KEWEN = 0;
    private static final int MODE_READ = 1;
    private static final int MODE_POEM = 3;
    private static final int MODE_REVIEW = 4;

    /**
     * Used as the position argument of switchSearchPanel: 0 shows the grid, 1 the history list and
     * 2 the search columns.
     */
    private static final int SEARCH_KEWEN = 0;
    private static final int SEARCH_DICT = 1;
    private static final int SEARCH_POEM = 2;
    private static final String TAG = HomeFragment.class.getSimpleName();

    ImageView searchClearButton;
    EditText searchEditText;

    /**
     * Set in onCreate from getActivity; the listener classes in this package also use it for
     * toasts, intents and analytics.
     */
    Context context;

    private ImageView kewenGridButton;
    private ImageView listenGridButton;
    private ImageView reviewGridButton;
    private ImageView poemGridButton;
    private ImageView historyButton;
    private ImageView settingButton;
    private ImageView searchButton;
    private ImageView shareButton;
    private TextView kewenSearchText;
    private TextView dictSearchText;
    private TextView poemSearchText;
    private ListView historyListView;
    private LinearLayout historyPromptLayout;
    private View homeScrollView;
    private LinearLayout historyContainer;
    private LinearLayout searchContainer;
    private LinearLayout gridMainContainer;
    private FrameLayout bottomContainer;
    private RelativeLayout dictSearchContainer;
    private RelativeLayout kewenSearchContainer;
    private RelativeLayout poemSearchContainer;
    /**
     * Refreshed from UserManager's cached book on each checkBookSelected call and also written by
     * setBookId and updateBook; 0 means no book.
     */
    private int bookId;
    /**
     * Package-visible so that BookLoadCallback, onResult and HomeMessageHandler can share it;
     * checkBookSelected fills it before loadBook queries with it.
     */
    BookDao.Book currentBook;
    /**
     * Catalog lessons without nulls, rebuilt on each load and sent to BookCatalogActivity as a
     * parcelable list.
     */
    ArrayList<Kewen> kewenList;
    private HistoryAdapter historyAdapter;
    /**
     * Last mode given to loadBook; onResult reads it, so a retried load keeps the mode of the load
     * that failed.
     */
    private int requestMode;
    /**
     * Read by switchSearchPanel for the search column labels, and by showDictDownloadDialog as the
     * word to open in the dictionary.
     */
    String hintText;
    private ArrayList<SearchHistoryTable.SearchHistoryItem> searchHistory;
    /**
     * These listener objects receive this fragment and work through its package-visible fields, so
     * those fields are the state they share.
     */
    private View.OnFocusChangeListener focusChangeListener = new SearchFocusChangeListener(this);
    private Handler messageHandler = new HomeMessageHandler(this);
    private View.OnTouchListener touchListener = new HomeTouchListener(this);
    /**
     * Filled in by HomeTouchListener on each touch, not here.
     */
    InputMethodManager inputMethodManager;
    private TextWatcher textWatcher = new SearchTextWatcher(this);
    /**
     * Set by the confirm listeners when a download starts; while a flag is true, the matching
     * search column shows a downloading toast instead of the dialog.
     */
    boolean dictDownloading, poemDownloading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews reads the current book id through context, so context must be set here, and
        // the fragment lifecycle runs onCreate before onCreateView.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.home_grid_view, null);
        initViews(rootView);
        // The adapter is created after initViews so that historyListView exists;
        // refreshSearchHistory then loads the rows and notifies it.
        historyAdapter = new HistoryAdapter();
        historyListView.setDivider(null);
        historyListView.setAdapter(historyAdapter);
        refreshSearchHistory();
        return rootView;
    }

    private void initViews(View rootView) {
        settingButton = (ImageView) rootView
                .findViewById(R.id.main_setting_btn_id);
        historyButton = (ImageView) rootView
                .findViewById(R.id.main_history_button_id);
        shareButton = (ImageView) rootView.findViewById(R.id.main_share_btn_id);
        kewenGridButton = (ImageView) rootView
                .findViewById(R.id.main_grid_kewen);
        listenGridButton = (ImageView) rootView
                .findViewById(R.id.main_grid_listen);
        poemGridButton = (ImageView) rootView
                .findViewById(R.id.main_grid_poem);
        reviewGridButton = (ImageView) rootView
                .findViewById(R.id.main_grid_review);
        searchButton = (ImageView) rootView.findViewById(R.id.main_search_btn_id);
        searchClearButton = (ImageView) rootView
                .findViewById(R.id.main_search_clean_button);
        historyListView = (ListView) rootView.findViewById(R.id.home_search_history_list);
        historyPromptLayout = (LinearLayout) rootView.findViewById(R.id.text_history_prompt);
        searchEditText = (EditText) rootView.findViewById(R.id.main_search_btn);
        homeScrollView = rootView.findViewById(R.id.sv_home_container);
        historyContainer = (LinearLayout) rootView.findViewById(R.id.home_history_container);
        gridMainContainer = (LinearLayout) rootView.findViewById(R.id.home_grid_main_container);
        searchContainer = (LinearLayout) rootView.findViewById(R.id.home_grid_search);
        kewenSearchContainer = (RelativeLayout) rootView.findViewById(R.id.home_grid_search_kewen_container);
        dictSearchContainer = (RelativeLayout) rootView.findViewById(R.id.home_grid_search_dict_container);
        poemSearchContainer = (RelativeLayout) rootView.findViewById(R.id.home_grid_search_poem_container);

        kewenSearchText = (TextView) rootView.findViewById(R.id.home_grid_search_kewen);
        dictSearchText = (TextView) rootView.findViewById(R.id.home_grid_search_dict);
        poemSearchText = (TextView) rootView.findViewById(R.id.home_grid_search_poem);

        bottomContainer = (FrameLayout) rootView.findViewById(R.id.home_bottom_container);
        int horizontalMarginValue = getResources().getDimensionPixelSize(R.dimen.dimens_main_button_margin);
        // Each grid button's height is half the screen width left after six margins; for example,
        // width 1080 px and margin 20 px give (1080 - 120) / 2 = 480 px.
        int gridHeight = (AppUtils.getScreenWidth(getActivity()) - horizontalMarginValue * 6) / 2;
        // The same LayoutParams instance is set on all four grid buttons, which gives them one
        // shared height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) kewenGridButton.getLayoutParams();
        layoutParams.height = gridHeight;

        kewenGridButton.setLayoutParams(layoutParams);
        listenGridButton.setLayoutParams(layoutParams);
        poemGridButton.setLayoutParams(layoutParams);
        reviewGridButton.setLayoutParams(layoutParams);
        settingButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        kewenGridButton.setOnClickListener(this);
        listenGridButton.setOnClickListener(this);
        poemGridButton.setOnClickListener(this);
        reviewGridButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchClearButton.setOnClickListener(this);
        historyPromptLayout.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        kewenSearchContainer.setOnClickListener(this);
        dictSearchContainer.setOnClickListener(this);
        poemSearchContainer.setOnClickListener(this);
        historyListView.setOnItemClickListener(this);
        searchEditText.setOnFocusChangeListener(focusChangeListener);
        searchEditText.clearFocus();
        searchEditText.addTextChangedListener(textWatcher);
        gridMainContainer.setOnTouchListener(touchListener);
        bottomContainer.setOnTouchListener(touchListener);
        // With no book configured (id 0) the history button starts hidden; updateBook shows it
        // again once a non-zero id arrives.
        if (SettingDao.getCurrentBookId(context) == 0) {
            historyButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by equality, one branch per button. Kewen and listen go through
        // loadBook, while poem and review start their activities directly; each of these four
        // proceeds only when checkBookSelected finds a book.
        if (v.equals(settingButton)) {
            Intent intent = new Intent(context, SettingActivity.class);
            context.startActivity(intent);
            Analytics.onEvent(context, "main_setting_click");
        } else if (v.equals(historyButton)) {
            Intent intent = new Intent(context, HistoryKewenActivity.class);
            intent.putExtra("book_id", bookId);
            context.startActivity(intent);
            Analytics.onEvent(context, "main_history_click");
        } else if (v.equals(shareButton)) {
            AppUtils.shareApp(getActivity());
            Analytics.onEvent(context, "main_share_click");
        } else if (v.equals(kewenGridButton)) {
            Analytics.onEvent(context, "main_search_kewen_click");
            if (checkBookSelected(MODE_KEWEN)) {
                loadBook(MODE_KEWEN);
            }
        } else if (v.equals(listenGridButton)) {
            Analytics.onEvent(context, "main_search_read_click");
            if (checkBookSelected(MODE_READ)) {
                loadBook(MODE_READ);
            }
        } else if (v.equals(poemGridButton)) {
            Analytics.onEvent(context, "main_search_poem_click");
            if (checkBookSelected(MODE_POEM)) {
                Intent intent = new Intent(context, KewenPoemListActivity.class);
                context.startActivity(intent);
            }
        } else if (v.equals(reviewGridButton)) {
            Analytics.onEvent(context, "main_review_click");
            if(checkBookSelected(MODE_REVIEW)){
                Intent intent=new Intent(context, FavoritesActivity.class);
                intent.putExtra("param_book_id",bookId);
                context.startActivity(intent);
            }
        } else if (v.equals(searchClearButton)) {
            searchEditText.setText("");
            searchEditText.clearFocus();
            // Also called directly because clearFocus only triggers the focus listener when the
            // box actually had focus.
            switchSearchPanel(0);
        } else if (v.equals(searchButton)) {
            startSearch(searchEditText.getText().toString());
        } else if (v.equals(kewenSearchContainer)) {
            Analytics.onEvent(context, "main_search_search_in_kewen");
            startSearch(searchEditText.getText().toString());
        } else if (v.equals(dictSearchContainer)) {
            Analytics.onEvent(context, "main_search_search_in_dict");
            showDictDownloadDialog();

        } else if (v.equals(poemSearchContainer)) {
            Analytics.onEvent(context, "main_search_search_in_poem");
            showPoemDownloadDialog();
        } else if (v.equals(historyPromptLayout)) {
            // Clears both the stored table and the in-memory list, so the adapter shows no rows
            // without a reload.
            SearchHistoryTable.clear(context);
            searchHistory.clear();
            historyAdapter.notifyDataSetChanged();
            Analytics.onEvent(context, "main_search_history_clear_click");
        }
    }

    /**
     * 搜索栏为空时的搜索记录被点击后产生搜索
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        // The size check ignores clicks on positions that the list no longer holds.
        if (searchHistory.size() > position) {
            startSearch(searchHistory.get(position).keyword);
        }
    }

    /**
     * Callback used by HomeMessageHandler's retry. It builds kewenList the way BookLoadCallback
     * does, but without the isValid check or the UserManager cache write, and it takes the mode
     * from requestMode.
     */
    @Override
    public void onResult(int mode, Object param) {
        // 11000: 教材数据加载完成
        if (11000 == mode) {
            Message msg = new Message();
            currentBook = (BookDao.Book) param;
            int catalog = currentBook.catalog.size();
            currentBook.catalog.add(null);
            kewenList = new ArrayList<Kewen>();
            for (int i = 0; i < currentBook.catalog.size(); i++) {
                Kewen mKewen = currentBook.catalog.get(i);
                if (null == mKewen) {
                    continue;
                }
                kewenList.add(currentBook.catalog.get(i));
            }
            msg.what = MSG_LOAD_SUCCESS;
            // requestMode is written only by loadBook, so a retry reuses the mode of the load that
            // failed.
            if (requestMode == FROM_SEARCH) {
                msg.what = MSG_LOAD_READ;
            }
            getMessageHandler().sendMessage(msg);
        } else {
            DebugUtils.throwIfDebuggableWithMessage(" My error:book is no valid。");
        }
    }

    /**
     * The field is replaced by the list from SearchHistoryTable.getAll after the old list is
     * emptied in place. HistoryAdapter reads the field on each call, so notifying it is enough.
     * Before onCreateView the adapter is null and only the field is filled.
     */
    final void refreshSearchHistory() {
        if (searchHistory != null) {
            searchHistory.clear();
        } else {
            searchHistory = new ArrayList<SearchHistoryTable.SearchHistoryItem>();
        }
        searchHistory = SearchHistoryTable.getAll(context);
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 是否设置了默认教材，如果没有设置，则进入选择教材界面
     */
    private boolean checkBookSelected(int mode) {
        boolean isBookSelected = true;
        // Both the id and currentBook come from UserManager's cached book, which BookLoadCallback
        // overwrites after each valid load.
        bookId = UserManager.getDbCache(context).bookId;
        currentBook=UserManager.getDbCache(context);
        if (bookId == 0) {
            Intent intent = new Intent(context, ConfigureBookActivity.class);
            intent.putExtra("from", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Only poem and read add a requestcode extra; kewen and review send none, and all four
            // use REQUEST_CONFIGURE_BOOK as the request code.
            if (mode == MODE_POEM) {
                intent.putExtra("requestcode", REQUEST_CONFIGURE_POEM);
            }
            if (mode == MODE_READ) {
                intent.putExtra("requestcode", REQUEST_CONFIGURE_READ);
            }
            startActivityForResult(intent, REQUEST_CONFIGURE_BOOK);
            isBookSelected = false;
        }
        return isBookSelected;
    }

    /**
     * Queries the detail of currentBook with request id 11000; the answer goes to a new
     * BookLoadCallback that keeps this requestMode. currentBook must already be set, which
     * checkBookSelected does before each call in onClick.
     */
    public void loadBook(int requestMode) {
        this.requestMode = requestMode;
        DataManager.getInstance().queryBookDetail(11000, context,
                currentBook,
                31L, new BookLoadCallback(this, requestMode));
    }

    private void startSearch(String keyword) {
        // With an empty book key the name stays exactly "book", which the check below treats like
        // a missing dictionary file.
        String targetDown = "book" + AppUtils.getBookKey(context, UserManager.getDbCache(context));
        // Search is refused only when the device is offline and there is no local file for the
        // book. When a file is present, or a network is available, SearchActivity opens.
        if ((!DownloadHelper.isDictFilePresent(targetDown) || targetDown.equals("book"))
                && !NetworkStateChecker.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.search_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, SearchActivity.class);
        // An empty keyword opens SearchActivity with no extras and adds no history row.
        if (!keyword.isEmpty()) {
            intent.putExtra("key", keyword);
            intent.putExtra("current_book", bookId);
            boolean isEnglish = AppUtils.isEnglish(keyword);
            // The history row records type 1 for English keywords and 2 for everything else.
            SearchHistoryTable.insert(context, keyword, isEnglish ? 1 : 2);
        }

        context.startActivity(intent);
    }

    public int getBookId() {
        return bookId;
    }

    /**
     * Unlike updateBook, this leaves the history button's visibility unchanged.
     */
    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /** The current book, read or chosen: the history button shows only with a book (id 0 is none). */
    public void updateBook(int bookId) {
        this.bookId = bookId;
        // Null before onCreateView; until then initViews sets the button's visibility itself from
        // SettingDao.
        if (historyButton != null) {
            historyButton.setVisibility(bookId == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * One handler per fragment, shared by BookLoadCallback, onResult and HomeMessageHandler's own
     * retry step.
     */
    public Handler getMessageHandler() {
        return messageHandler;
    }

    // 处理搜索模式的切换,共有如下方式 :1: 应用首次开启，显示首页表格
    // 2:点击搜索框，显示搜索页，显示历史搜索记录
    // 3:点击搜索页外区域，返回1.2
    // 4:输入关键字，切换到只有搜索专栏的搜索页
    final void switchSearchPanel(int position) {
        // Only position 2 refreshes the column labels from hintText, so they show the latest text
        // each time that panel opens; any other value leaves the panels as they are.
        switch (position) {
            case SEARCH_KEWEN:
                homeScrollView.setVisibility(View.VISIBLE);
                historyContainer.setVisibility(View.GONE);
                searchContainer.setVisibility(View.GONE);
                break;
            case SEARCH_DICT:
                homeScrollView.setVisibility(View.GONE);
                historyContainer.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.GONE);
                break;
            case SEARCH_POEM:
                homeScrollView.setVisibility(View.GONE);
                historyContainer.setVisibility(View.GONE);
                dictSearchText.setText(hintText);
                kewenSearchText.setText(hintText);
                poemSearchText.setText(hintText);
                searchContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Reads searchHistory directly on each call, so the row count follows whichever list the field
     * currently holds.
     */
    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (searchHistory == null || searchHistory.size() == 0) {
                return 0;
            } else {
                return searchHistory.size();
            }
        }

        @Override
        public Object getItem(int position) {

            if (searchHistory != null) {
                return searchHistory.get(position);
            }
            // With no list, the position itself is returned as the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View resultBookView = inflater.inflate(
                    R.layout.home_grid_history_item_layout, parent, false);
            if (searchHistory == null || searchHistory.size() <= position) {
                return null;
            }
            TextView resultText = (TextView) resultBookView
                    .findViewById(R.id.search_history_primary);
            resultText.setText(searchHistory.get(position).keyword);
            return resultBookView;
        }
    }

    /**
     * Opens the dictionary at hintText when it is installed and its version is supported.
     * Otherwise, unless a download is already running, it shows a confirm dialog. The dialog's
     * listeners dismiss it and, on confirm, set dictDownloading.
     */
    private void showDictDownloadDialog() {
        if (AppUtils.isDictInstalled(context) && AppUtils.isDictVersionSupported(context)) {
            AppUtils.openDictActivity(context, hintText);
            return;
        }
        if (dictDownloading) {
            Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            return;
        }
        int contentId;
        // Mobile and other connections get different message strings; no connection is required
        // here, because the confirm listener checks for one.
        if (NetworkStateChecker.isMobile(context)) {
            contentId = R.string.detail_download_kkdict_dialog_3g_text_home;
        } else {
            contentId = R.string.detail_download_kkdict_dialog_wifi_text_home;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessage(contentId);
        confirmDialog.setNegativeText(R.string.cancel);
        confirmDialog.setPositiveText(R.string.ok);
        confirmDialog.setNegativeListener(new DictDownloadCancelListener(this, confirmDialog));
        confirmDialog.setPositiveListener(new DictDownloadConfirmListener(this,confirmDialog));
        confirmDialog.show();
    }

    /**
     * Same flow as the dictionary dialog but for the poem app: installation alone is enough to
     * open it, and it opens without a word.
     */
    private void showPoemDownloadDialog() {
        if (AppUtils.isPoemInstalled(context)) {
            AppUtils.openPoem(context);
            return;
        }
        if (poemDownloading) {
            Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            return;
        }
        int contentId;
        if (NetworkStateChecker.isMobile(context)) {
            contentId = R.string.detail_download_kkpoem_dialog_3g_text_home;
        } else {
            contentId = R.string.detail_download_kkpoem_dialog_wifi_text_home;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessage(contentId);
        confirmDialog.setNegativeText(R.string.cancel);
        confirmDialog.setPositiveText(R.string.ok);
        confirmDialog.setNegativeListener(new PoemDownloadCancelListener(this, confirmDialog));
        confirmDialog.setPositiveListener(new PoemDownloadConfirmListener(this, confirmDialog));

        confirmDialog.show();
    }
}
