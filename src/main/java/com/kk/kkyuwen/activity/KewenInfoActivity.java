/*
 * Pages through a list of lessons passed in the intent and keeps the bar (title, word list,
 * translation and detail buttons) in step with the lesson at kewenIndex. A selected lesson goes
 * through loadKewen, then the DataManager query (id QUERY_KEWEN plus its index), then onResult.
 * onResult either shows it or falls back to the network: a toast when offline, a direct fetch once
 * onlineChosen is set, otherwise an OnlineDialog for the current lesson. Server answers come back
 * on the main thread as handler messages 102 (lesson) and 103 (explanations). Message 104 defers
 * showing a lesson whose page was just built. The pages map, kewenIndex, onlineChosen and
 * isPendingLoad are shared by the activity, the pager adapter, the page listener and the helper
 * listeners.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.ExplainDao;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.ExplainInfoRequest;
import com.kk.kkyuwen.net.request.KewenInfoRequest;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.ApiSigner;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.ActionDialog;
import com.kk.kkyuwen.view.KewenZhengwenView;
import com.kk.kkyuwen.view.ListenPrepareDialog;
import com.kk.kkyuwen.view.OnlineDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The lesson screen: one page per lesson of the list (swipe to move), each a KewenZhengwenView
 * with the lesson read from its book package or, when the package is absent, from the server.
 * Its bar opens the lesson's words, the poem translation and the explanations.
 */
public class KewenInfoActivity extends BaseActivity implements View.OnClickListener, BookDataManager.DataCallback {
    static final String TAG = "KewenInfoActivity";
    /**
     * Base of the lesson request ids: each lesson's query uses QUERY_KEWEN plus its list index, so
     * onResult recovers the index (id 100003 is lesson 3). QUERY_EXPLAINS, 11008, lies below this
     * base and can never pass the lesson range check.
     */
    private static final int QUERY_KEWEN = 100000;
    private static final int QUERY_EXPLAINS = 11008;

    KewenZhengwenView zhengwenView;
    Context activityContext;
    /**
     * Index of the lesson on screen. onCreate clamps it into the list, and PageChangeListener sets
     * it before calling loadKewen, so showKewen can compare against the new value.
     */
    int kewenIndex;
    ArrayList<Kewen> kewenList;
    String unitName;
    /** True while the lesson shown is the one StudyTimeRecorder was started for. */
    boolean isPendingLoad;
    ListenPrepareDialog listenDialog;
    SharedPreferences listenConfigPrefs;
    Handler messageHandler;
    View firstNoteGuideView;

    private ViewPager viewPager;
    /**
     * Pages the pager has built, keyed by position: instantiateItem adds them and destroyItem
     * removes them. A lesson whose page is not in this map is skipped by showKewen until its page
     * is built again.
     */
    private final SparseArray<KewenZhengwenView> pages = new SparseArray<KewenZhengwenView>();
    private ListView wordListView;
    private View translationButton;
    private View detailButton;
    private TextView titleText;
    private KewenInfoBackgroundReceiver backgroundReceiver;
    /** The user chose to read online; later lessons of the list go online without asking. */
    private boolean onlineChosen;
    private PageChangeListener pageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kewen_info);
        activityContext = this;
        showVolumeDialog();
        Intent intent = getIntent();
        kewenList = intent.getParcelableArrayListExtra("kewen_list");
        if (kewenList == null) {
            kewenList = new ArrayList<Kewen>();
        }
        // Clamps the extra into [0, size - 1]: index 7 on a 5-lesson list gives 4, and -2 gives 0.
        // An empty list gives max(0, -1) = 0, and then no lesson is loaded at the end of onCreate.
        kewenIndex = Math.max(0, Math.min(intent.getIntExtra("kewen_list_index", 0), kewenList.size() - 1));
        unitName = intent.getStringExtra("unit_name");
        // Built before the pager's adapter is set, because instantiateItem may post message 104
        // through it.
        messageHandler = new KewenMessageHandler(this);
        listenConfigPrefs = getSharedPreferences("listen_config", MODE_PRIVATE);

        titleText = (TextView) findViewById(R.id.kewen_info_title);
        findViewById(R.id.kewen_info_back_btn).setOnClickListener(this);
        findViewById(R.id.kewen_info_words_btn).setOnClickListener(this);
        translationButton = findViewById(R.id.kewen_translation_btn);
        translationButton.setOnClickListener(this);
        detailButton = findViewById(R.id.kewen_detail_btn);
        detailButton.setOnClickListener(this);
        wordListView = (ListView) findViewById(R.id.kewen_info_word_list);
        firstNoteGuideView = findViewById(R.id.kewen_info_first_guide);
        firstNoteGuideView.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.kewen_info_viewpager);
        viewPager.setAdapter(new KewenPagerAdapter());
        viewPager.setCurrentItem(kewenIndex, false);
        // Set after the first page is chosen: onCreate's end loads that lesson once.
        pageChangeListener = new PageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);

        backgroundReceiver = new KewenInfoBackgroundReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(backgroundReceiver, filter);

        // The listen-preparation dialog shows unless the stored flag (key spelled as it stands) is
        // true.
        if (!listenConfigPrefs.getBoolean("is_nenver_show", false)) {
            listenDialog = new ListenPrepareDialog(this, new KewenInfoDialogListener(this));
            listenDialog.show();
        }
        if (SettingDao.isKewenFirstPrompt(this)) {
            // The delayed guide runnable is dropped by removeCallbacksAndMessages in onDestroy if
            // the screen closes within the 500 ms.
            messageHandler.postDelayed(new KewenInfoShowViewRunnable(this), 500);
        }
        if (!kewenList.isEmpty()) {
            loadKewen(kewenIndex);
        }
    }

    @Override
    protected boolean isVolumeDialogEnabled() {
        // zhengwenView is null until showKewen has bound the current lesson once, so the volume
        // dialog stays disabled until then.
        return zhengwenView != null && zhengwenView.isPlaying();
    }

    /** The lesson audio started or stopped (KewenZhengwenView): the volume tip shows while it plays low. */
    public void onPlayingChanged(boolean playing) {
        volumeDialog.update(playing);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(backgroundReceiver);
        // Releases every page the pager still holds, since those have not gone through
        // destroyItem.
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).release();
        }
        // Clears the pending guide runnable and any queued 102–104 messages, so none of them runs
        // against a destroyed activity.
        messageHandler.removeCallbacksAndMessages(null);
        isPendingLoad = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.kewen_info_back_btn) {
            finish();
        } else if (id == R.id.kewen_info_words_btn) {
            // Toggles the word list; PageChangeListener hides it again on every page change.
            wordListView.setVisibility(wordListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.kewen_translation_btn) {
            openLessonScreen(KewenPoemTranslationActivity.class);
            Analytics.onEvent(this, "kewen_poem_translation_click");
        } else if (id == R.id.kewen_detail_btn) {
            openLessonScreen(KewenExplainInfoActivity.class);
            Analytics.onEvent(this, "kewen_detail_click");
        } else if (id == R.id.kewen_info_first_guide) {
            pageChangeListener.hideGuide();
        }
    }

    private void openLessonScreen(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // Sends the list entry at kewenIndex; after a server fetch this is the fetched lesson that
        // onKewenFetched stored in the list.
        intent.putExtra("kewen", kewenList.get(kewenIndex));
        startActivity(intent);
    }

    /** The lesson's book package name, "book" + its key (the current book's when it names none). */
    String bookName(Kewen kewen) {
        BookDao.Book book = new BookDao.Book();
        // A non-zero mBookId wins. Only a lesson with book id 0 takes the cached current book, and
        // if there is no cached book the id stays 0.
        BookDao.Book current = kewen.mBookId != 0 ? null : UserManager.getDbCache(this);
        book.bookId = current != null ? current.bookId : kewen.mBookId;
        return "book" + AppUtils.getBookKey(this, book);
    }

    /** Shows the lesson at index: its text from the package, else from the server. */
    void loadKewen(int index) {
        // Lowered first: the lesson the study-time recorder was started for is no longer the one
        // shown; showKewen raises it again.
        isPendingLoad = false;
        Kewen kewen = kewenList.get(index);
        // The unit name from the intent, when present, overrides each lesson's own unit name for
        // the title.
        titleText.setText(TextUtils.isEmpty(unitName) ? kewen.mUnitName : unitName);
        if (!TextUtils.isEmpty(kewen.mKewenText)) {
            showKewen(index);
        } else {
            // The Parcel drops the text: refill it from the lesson's book database.
            DataManager.getInstance().queryKewen(QUERY_KEWEN + index, this, kewen, -1L, this);
        }
    }

    @Override
    public void onResult(int requestId, Object result) {
        if (isFinishing()) {
            return;
        }
        // Only ids in [QUERY_KEWEN, QUERY_KEWEN + size) are lesson answers; for a 5-lesson list
        // that is 100000 to 100004.
        if (requestId >= QUERY_KEWEN && requestId - QUERY_KEWEN < kewenList.size()) {
            int index = requestId - QUERY_KEWEN;
            Kewen local = (Kewen) result;
            if (local != null && !TextUtils.isEmpty(local.mKewenText)) {
                showKewen(index);
            } else if (!NetworkStateChecker.isNetworkConnected(this)) {
                Toast.makeText(this, R.string.without_network_toast_text, Toast.LENGTH_SHORT).show();
            } else if (onlineChosen) {
                fetchKewenInfo(this, index);
            } else if (index == kewenIndex) {
                OnlineDialog dialog = new OnlineDialog(this);
                dialog.setListener(new KewenInfoBookCallback(this));
                dialog.show();
            }
        } else if (requestId == QUERY_EXPLAINS) {
            // The detail button shows only for a non-null, non-empty list, whether it comes from
            // the local query or from message 103.
            detailButton.setVisibility(result != null && !((List<?>) result).isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Offers the book package's download (ActionDialog) while the lesson is read online. */
    static void downloadKewenPackage(KewenInfoActivity activity, String bookPrefix) {
        ActionDialog dialog = new ActionDialog(activity);
        dialog.setMessage(R.string.kewen_download_package_prompt);
        dialog.setPositiveListener(new NoteSaveClickListener(activity, bookPrefix, dialog));
        dialog.setNegativeListener(new DismissOnClickListener(activity, dialog));
        dialog.show();
    }

    /** Asks api/kewen/get.do for the lesson at index; the answer comes as message 102. */
    static void fetchKewenInfo(KewenInfoActivity activity, int index) {
        // Set before the request so that later lessons of the list skip the OnlineDialog, even if
        // this request fails.
        activity.onlineChosen = true;
        Kewen k = activity.kewenList.get(index);
        String url = ApiSigner.signedUrl(ApiSigner.KEWEN_GET_PATH, ApiSigner.TEXT_ID_PARAM, k.mKewenId);
        RequestQueueManager.getQueue(activity).add(new KewenInfoRequest(url,
                new KewenInfoSuccessListener(activity, k.mUnitNumber, k.mUnitName),
                new KewenInfoErrorListener(activity)));
    }

    /** A lesson from the server (102) replaces its entry of the list and shows. */
    void onKewenFetched(Kewen fetched) {
        for (int i = 0; i < kewenList.size(); i++) {
            Kewen k = kewenList.get(i);
            // Lessons are matched by id. The fetched copy keeps the list entry's study time, and
            // its lesson number too when the server sent none. If no entry matches, the answer is
            // dropped.
            if (k.mKewenId == fetched.mKewenId) {
                fetched.mStudyTime = k.mStudyTime;
                if (TextUtils.isEmpty(fetched.mKewenNumber)) {
                    fetched.mKewenNumber = k.mKewenNumber;
                }
                kewenList.set(i, fetched);
                showKewen(i);
                // The explanations are requested only after a server fetch; their list arrives as
                // message 103 and sets the detail button.
                String url = ApiSigner.signedUrl(ApiSigner.KEWEN_EXPLAIN_PATH, ApiSigner.EXPLAIN_KEWEN_ID_PARAM,
                        fetched.mKewenId);
                RequestQueueManager.getQueue(this).add(new ExplainInfoRequest(url,
                        new KewenInfoExplainListener(this), new KewenInfoExplainErrorListener(this)));
                return;
            }
        }
    }

    private void showKewen(int index) {
        Kewen kewen = kewenList.get(index);
        KewenZhengwenView page = pages.get(index);
        if (page == null) {
            // No page yet: instantiateItem shows this lesson once its page is built, because the
            // lesson then has text.
            return;
        }
        page.setKewen(kewen, bookName(kewen));
        // A lesson other than the current one only fills its page; the bar and study tracking stay
        // with the current lesson.
        if (index != kewenIndex) {
            return;
        }
        zhengwenView = page;
        // The translation button is offered only for typography 5, the verse-by-verse form parsed
        // by KewenPoemTranslationActivity.
        translationButton.setVisibility(kewen.mTypography == 5 ? View.VISIBLE : View.GONE);
        List<String> words = new ArrayList<String>();
        // Lessons without a word list get an empty adapter, which replaces the previous lesson's
        // words.
        if (kewen.mKewenListCizus != null) {
            for (Dictation d : kewen.mKewenListCizus) {
                words.add(d.mWordInfo.mWord);
            }
        }
        wordListView.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_item_kewen_name,
                R.id.kewen_name_item_text, words));
        wordListView.setOnItemClickListener(new KewenInfoItemClickListener(this, kewen));
        // The local explanations query runs only when the lesson has no voice URL; its list
        // returns to onResult as QUERY_EXPLAINS.
        if (TextUtils.isEmpty(kewen.mVoiceUrl)) {
            DataManager.getInstance().queryCizus(QUERY_EXPLAINS, this, kewen.mKewenId, -1L, this);
        }
        // Raised before the recorder thread starts; loadKewen and onDestroy lower it when this
        // lesson stops being shown.
        isPendingLoad = true;
        new Thread(new StudyTimeRecorder(this)).start();
    }

    /**
     * 102: a lesson from the server; 103: its explanations (the detail button shows if any); 104: a lesson whose
     * page was made in the pager's measure pass shows after it, so that the bar lays its buttons out.
     */
    private static class KewenMessageHandler extends Handler {
        /**
         * Holds the activity directly; onDestroy clears the queue so that no message is handled
         * after destruction.
         */
        final KewenInfoActivity activity;

        KewenMessageHandler(KewenInfoActivity activity) {
            // Bound to the main looper, so messages posted from network callbacks are handled on
            // the UI thread, where views may be touched.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 102) {
                activity.onKewenFetched((Kewen) msg.obj);
            } else if (msg.what == 103) {
                activity.onResult(QUERY_EXPLAINS, msg.obj);
            } else if (msg.what == 104) {
                activity.showKewen(msg.arg1);
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The old page is released while kewenIndex still points at it; updating the index
            // first would release the new page instead.
            KewenZhengwenView old = pages.get(kewenIndex);
            if (old != null) {
                old.release();
            }
            kewenIndex = position;
            // The open word list belongs to the previous lesson, so it is hidden before the new
            // lesson loads.
            wordListView.setVisibility(View.GONE);
            loadKewen(position);
            // A swipe is learned: the first-use guide is done.
            if (firstNoteGuideView.getVisibility() == View.VISIBLE) {
                hideGuide();
            }
        }

        /** Hides the first-use guide for good (setting kewen_first_prompt off). */
        void hideGuide() {
            firstNoteGuideView.setVisibility(View.GONE);
            AsyncDictDatabase.getInstance(activityContext).requestSetFlagH(0, activityContext, false,
                    new EmptyStateListener(this));
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class KewenPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return kewenList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            KewenZhengwenView page = new KewenZhengwenView(KewenInfoActivity.this);
            // Registered before any showing, so a 104 message or a later showKewen finds the page.
            pages.put(position, page);
            container.addView(page);
            Kewen kewen = kewenList.get(position);
            // A lesson whose text came before its page shows now; the current one once this measure pass is over.
            if (!TextUtils.isEmpty(kewen.mKewenText)) {
                if (position == kewenIndex) {
                    // arg1 carries the position; the handler calls showKewen with it, which also
                    // binds the bar because the position is current.
                    messageHandler.obtainMessage(104, position, 0).sendToTarget();
                } else {
                    page.setKewen(kewen, bookName(kewen));
                }
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            KewenZhengwenView page = (KewenZhengwenView) object;
            // Released and removed from the map, so showKewen skips this lesson until the pager
            // builds its page again.
            page.release();
            pages.remove(position);
            container.removeView(page);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view is itself the key object returned by instantiateItem.
            return view == object;
        }
    }
}
