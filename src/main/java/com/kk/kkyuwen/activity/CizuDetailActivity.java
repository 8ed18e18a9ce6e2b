/*
 * Shows the details of one Chinese word or phrase: its pinyin, its synonym and antonym buttons,
 * and an HTML explanation loaded from a detail database. onCreate reads the word from the intent,
 * fills the header views, and then does one of two things. If the database is present and current,
 * it queries the explanation, and WordQueryCallback puts the result in the web content view.
 * Otherwise it shows a download or update prompt that confirmDownload acts on.
 * DownloadStateReceiver listens for local download broadcasts, moves the progress bar, and
 * re-queries once the package finishes, so the receiver must be registered before the database
 * check.
 */
package com.kk.kkyuwen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataQueryManager;
import com.kk.kkyuwen.db.HtmlStyleProvider;
import com.kk.kkyuwen.db.SentenceQueryClient;
import com.kk.kkyuwen.db.WordQueryClient;
import com.kk.kkyuwen.db.cache.CiziQuery;
import com.kk.kkyuwen.db.detail.DetailDatabase;
import com.kk.kkyuwen.db.detail.WordDetailDao;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.DictationUtil;
import com.kk.kkyuwen.util.FontUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.Transliterator;
import com.kk.kkyuwen.view.CizuDetailContentView;
import com.kk.kkyuwen.view.CizuHeaderView;
import com.kk.kkyuwen.view.ConfirmDialog;
import com.kk.kkyuwen.view.DetailNullView;
import com.kk.kkyuwen.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

public class CizuDetailActivity extends BaseActivity
        implements View.OnClickListener, BookDataManager.DataCallback,
        CizuDetailContentView.OnWebViewLoadFinishedListener, HeaderView.HeaderButtonListener {

    /**
     * Reacts only to broadcasts for the "detail_yuwen" package whose background extra is
     * explicitly false, because a missing extra defaults to true and is ignored. Start and step
     * broadcasts show the progress bar. Pause and failure broadcasts reset progress to 0 and go
     * back to the update or download prompt that updateAvailable selects. A successful finish
     * hides the prompt and re-runs the explanation query.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.kkyuwen.action.broadcast_download_start")) {
                if (!intent.getBooleanExtra("param_download_background", true) &&
                        intent.getStringExtra("param_download_resname").equals("detail_yuwen")) {
                    updateDownloadProgress(0);
                    showDownloading();
                }
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_step")) {
                if (!intent.getBooleanExtra("param_download_background", true) &&
                        intent.getStringExtra("param_download_resname").equals("detail_yuwen")) {
                    int downloadStep = intent.getIntExtra("param_download_step", 0);
                    updateDownloadProgress(downloadStep);
                    showDownloading();
                }
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_paused")) {
                if (!intent.getBooleanExtra("param_download_background", true) &&
                        intent.getStringExtra("param_download_resname").equals("detail_yuwen")) {
                    updateDownloadProgress(0);
                    // updateAvailable is set only when onCreate found an outdated database, so the
                    // prompt offered again matches the one first shown.
                    if (updateAvailable) {
                        showUpdatePrompt();
                    } else {
                        showDownloadPrompt();
                    }
                }
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_finished")) {
                if (!intent.getBooleanExtra("param_download_background", true) &&
                        intent.getStringExtra("param_download_resname").equals("detail_yuwen")) {
                    boolean result = intent.getBooleanExtra("param_download_result", false);
                    if (result) {
                        // On success the final step value is shown before the prompt is hidden, so
                        // the bar ends at the reported value rather than at 0.
                        int downloadStep = intent.getIntExtra("param_download_step", 0);
                        updateDownloadProgress(downloadStep);
                        hidePromptAndRequery();
                    } else {
                        updateDownloadProgress(0);
                        if (updateAvailable) {
                            showUpdatePrompt();
                        } else {
                            showDownloadPrompt();
                        }
                    }
                }
            }
        }
    }
    /**
     * Parcelable word passed in through EXTRA_DICTATION; onCreate overwrites its text and pinyin
     * with the intent's own values before it is shown or saved as a favourite.
     */
    Word word;
    /**
     * Set by the first synonym or antonym tap; while it stays true, later taps start no further
     * query.
     */
    boolean queryStarted;
    boolean downloading;
    private boolean updateAvailable;
    /**
     * Starts as an empty record so onFontSizeSelected can test zhujie before the query has
     * returned.
     */
    private WordDetailDao.WordDetail detailRecord;
    private Button downloadButton;
    private Button updateButton;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView kkdictLink;
    private Typeface typeface;


    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_CIZU_TYPE = "cizu_type";
    public static final String EXTRA_TONGYICI = "tongyici";
    public static final String EXTRA_FANYICI = "fanyici";
    public static final String EXTRA_PINYIN = "pinyin";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_DICTATION = "dictation";
    public static final String PARAM_IS_SHIELD_FAVORITE = "param_is_shield_favorite";


    private HeaderView header;
    private DetailNullView nullView;
    private Resources resources;
    private CiziQuery.CiziInfo cizuInfo;
    /**
     * Holds the text-size setting read at creation, not a data version; onResume compares it with
     * the current setting to decide whether to redraw the explanation.
     */
    private int dataVersion;
    private CizuHeaderView cizuHeader;
    private LinearLayout pinyinLayout;
    private LinearLayout tongyiciLayout;
    private LinearLayout fanyiciLayout;
    private TextView pinyinText;
    private LinearLayout tongyiciContainer;
    private LinearLayout fanyiciContainer;
    private CizuDetailContentView contentView;
    private LinearLayout emptyPromptLayout;
    private LinearLayout emptyOperateLayout;
    private TextView emptyPromptText;
    private DownloadStateReceiver downloadReceiver;

    private String text;
    private boolean shieldFavorite;

    /**
     * Expected range 1 to 3; onResume maps 1 to favourite kind 1, and 2 or 3 to favourite kind 2.
     */
    private int cizuType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cizu_detail);
        resources = getResources();
        text = getIntent().getStringExtra(EXTRA_TEXT);
        cizuType = getIntent().getIntExtra(EXTRA_CIZU_TYPE, 0);
        word = getIntent().getParcelableExtra(EXTRA_DICTATION);
        shieldFavorite = getIntent().getBooleanExtra(PARAM_IS_SHIELD_FAVORITE, false);
        // Out-of-range types or a missing word only raise an error in debuggable builds; release
        // builds carry on.
        if (cizuType <= 0 || cizuType > 3
                || word == null) {
            DebugUtils.throwIfDebuggableWithMessage(" the params is no cizu type");
        }
        // Without the word text there is nothing to show or query, so the activity closes at once.
        if (TextUtils.isEmpty(text)) {
            finish();
        } else {
            cizuInfo = new CiziQuery.CiziInfo();
            detailRecord = new WordDetailDao.WordDetail();

            cizuInfo.ci = text;
            cizuInfo.tongyici = getIntent().getStringExtra(EXTRA_TONGYICI);
            cizuInfo.fanyici = getIntent().getStringExtra(EXTRA_FANYICI);
            cizuInfo.pinyin = getIntent().getStringExtra(EXTRA_PINYIN);
            // The list must exist before bindCizuInfo runs, because that method appends the
            // transliterated syllables to it.
            pinyinList = new ArrayList<>();

            word.mWord = text;
            if (!TextUtils.isEmpty(cizuInfo.pinyin)) {
                // The intent's pinyin separates syllables with '#'; the word object stores them
                // separated by '%', so "ni#hao" becomes "ni%hao".
                word.mWordPinyin = cizuInfo.pinyin.replaceAll("#", "%");
            }

            header = (HeaderView) findViewById(R.id.cizu_detail_header_id);
            cizuHeader = (CizuHeaderView)findViewById(R.id.header_view);
            pinyinLayout = (LinearLayout) findViewById(R.id.linear_pinyin);
            tongyiciLayout = (LinearLayout) findViewById(R.id.linear_tongyici);
            fanyiciLayout = (LinearLayout) findViewById(R.id.linear_fanyici);
            pinyinText = (TextView) findViewById(R.id.text_pinyin);
            tongyiciContainer = (LinearLayout) findViewById(R.id.linearLayout_tongyici_id);
            fanyiciContainer = (LinearLayout) findViewById(R.id.linearLayout_fanyici_id);
            contentView = (CizuDetailContentView) findViewById(R.id.detail_content);
            emptyPromptLayout = (LinearLayout) findViewById(R.id.cizu_detail_impty_prompt_linearlayout_id);
            emptyOperateLayout = (LinearLayout) findViewById(R.id.cizu_detail_impty_operate_linearlayout_id);
            emptyPromptText = (TextView) findViewById(R.id.cizu_detail_impty_prompt_shiyi_textview_id);
            downloadButton = (Button) findViewById(R.id.cizu_detail_impty_action_shiyi_download_button_id);
            updateButton = (Button) findViewById(R.id.cizu_detail_impty_action_shiyi_update_button_id);
            progressBar = (ProgressBar) findViewById(R.id.cizu_detail_impty_action_shiyi_step_progressbar_id);
            progressText = (TextView) findViewById(R.id.cizu_detail_impty_action_shiyi_downloading_button_id);
            kkdictLink = (TextView) findViewById(R.id.cizu_detail_go_kkdict);

            nullView = (DetailNullView) findViewById(R.id.detail_null_view);

            typeface = FontUtils.getTypeface(this, FontUtils.TYPE_PINYIN);
            pinyinText.setTypeface(typeface);

            contentView.setOnWebViewLoadFinishedListener(this);
            header.setOnHeaderButtonClickListener(this);
            downloadButton.setOnClickListener(this);
            updateButton.setOnClickListener(this);
            kkdictLink.setOnClickListener(this);

            header.setTitleText(R.string.ciyu_detail);
            cizuHeader.setShowContent(word);

            bindCizuInfo();
            // Captures the text size now so that a change made elsewhere is detected in onResume.
            dataVersion = SettingDao.getTextSize(this);

            // With no pinyin the favourite buttons are always hidden; otherwise
            // PARAM_IS_SHIELD_FAVORITE decides.
            if (TextUtils.isEmpty(cizuInfo.pinyin)) {
                header.hideCollectionButtons(true);
            } else {
                header.hideCollectionButtons(shieldFavorite);
            }

            // Registered before the database check so that broadcasts from a download started from
            // the prompt are not missed.
            registerDownloadReceiver();

            // Three outcomes follow: a missing database shows the download prompt, an outdated one
            // shows the update prompt, and a current one queries the explanation with request code
            // 13002 and hides the prompt.
            if (DetailDatabase.getInstance().exists()) {
                if (DetailDatabase.getInstance().needsUpdate()) {
                    updateAvailable = true;
                    showUpdatePrompt();
                } else {
                    SentenceQueryClient.getInstance().querySentence(13002,
                            text, 4L, new WordQueryCallback());
                    emptyPromptLayout.setVisibility(View.GONE);
                    emptyOperateLayout.setVisibility(View.GONE);
                }
            } else {
                showDownloadPrompt();
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the user changed the text size on another screen, the explanation is rebuilt with the
        // new style before the screen is seen again.
        int currentTextSize = SettingDao.getTextSize(CizuDetailActivity.this);
        if (dataVersion != currentTextSize) {
            onFontSizeSelected(currentTextSize);
        }

        // The favourite entry is rebuilt on every resume with a fresh timestamp, so the header
        // always reflects the current word and kind.
        if (cizuType == 1) {
            FavoriteData.WordEntry wordEntry = new FavoriteData.WordEntry(word, 1, System.currentTimeMillis());
            header.setWordInfo(wordEntry);
        }else if (cizuType == 2
                || cizuType == 3) {

            FavoriteData.WordEntry wordEntry = new FavoriteData.WordEntry(word, 2, System.currentTimeMillis());
            header.setWordInfo(wordEntry);
        }

        nullView.refreshButtonState();
        Analytics.onEvent(this, "words_resume");
    }

    /**
     * Receives the explanation query result; an empty zhujie swaps the web view for the null view
     * and hides the external dictionary link, and a non-empty one is wrapped in the shared HTML
     * style and loaded.
     */
    public class WordQueryCallback implements BookDataManager.DataCallback {
        @Override
        public void onResult(int code, Object result) {
            switch (code) {

                case 13002:
                    // detailRecord is replaced here, so later font-size changes redraw from this
                    // result.
                    detailRecord = (WordDetailDao.WordDetail) result;
                    if (TextUtils.isEmpty(detailRecord.zhujie)) {
                        contentView.setVisibility(View.GONE);
                        nullView.setVisibility(View.VISIBLE);
                        kkdictLink.setVisibility(View.GONE);

                        // The null view is given the text so its own buttons can look the word up
                        // elsewhere.
                        nullView.setNeedQueryText(text);
                    } else {
                        nullView.setVisibility(View.GONE);
                        kkdictLink.setVisibility(View.VISIBLE);
                        String html = HtmlStyleProvider.getHtmlStyleB(CizuDetailActivity.this) +
                                detailRecord.zhujie;
                        contentView.setWebContent(html);
                    }
                    break;

                default:
                    DebugUtils.throwIfDebuggableWithCode(code);
                    break;
            }
        }
    }

    private List<String> pinyinList;
    @Override
    public void onResult(int code, Object result) {
        // Handles the 9000 check started in bindCizuInfo, where the Boolean result tells whether
        // the pinyin syllables were all found. Only then does the pinyin get a speaker icon and a
        // touch handler for playing the sound.
        switch (code) {
            case 9000:
                boolean isWord = (Boolean) result;
                if (isWord) {
                    Drawable drawable = getResources().getDrawable(R.drawable.detail_pinyin_voice);
                    // setCompoundDrawables needs explicit bounds; they are set to the drawable's
                    // minimum size so the icon keeps its natural dimensions.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    pinyinText.setCompoundDrawables(null, null, drawable, null);
                    pinyinText.setOnTouchListener(new PinyinTouchListener());
                }
                break;
            default:
                DebugUtils.throwIfDebuggableWithCode(code);
                break;
        }
    }

    @Override
    public boolean isLoaded(CizuDetailContentView view) {
        // Counts the content as loaded when there is nothing to show, or when the view has been
        // laid out with a non-zero height.
        return view.isContentEmpty() || view.getHeight() != 0;
    }

    /**
     * Each of the three sections is hidden when its field is empty. Otherwise it is filled and
     * shown: pinyin as bracketed text, synonyms and antonyms as '#'-separated button rows.
     */
    private void bindCizuInfo() {
        if (TextUtils.isEmpty(cizuInfo.pinyin)) {
            pinyinLayout.setVisibility(View.GONE);
        } else {
            // For example, "ni#hao" is displayed as "[ni hao]" and split into two syllables, each
            // transliterated and appended to pinyinList for the word check and for voice playback.
            String pinyin = cizuInfo.pinyin.replace("#", " ");
            pinyinText.setText("[" + pinyin + "]");
            String[] pinyinStrings = pinyin.split(" ");
            for (String s : pinyinStrings) {
                pinyinList.add(Transliterator.transliterate(s));
            }
            WordQueryClient.getInstance().checkWordList(9000, pinyinList, CizuDetailActivity.this);

            pinyinLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(cizuInfo.tongyici)) {
            tongyiciLayout.setVisibility(View.GONE);
        } else {
            String[] tongyiciArray = cizuInfo.tongyici.split("#");
            addCizuButtons(tongyiciArray, tongyiciContainer);
            tongyiciLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(cizuInfo.fanyici)) {
            fanyiciLayout.setVisibility(View.GONE);
        } else {
            String[] fanyiciArray = cizuInfo.fanyici.split("#");
            addCizuButtons(fanyiciArray, fanyiciContainer);
            fanyiciLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays the words out in horizontal rows that wrap. Each word's width is estimated as character
     * count times text size plus both paddings, and a spacer of the margin width follows each
     * button. The usable width is the screen width minus four text sizes and two margins. For
     * example, with a 1080 px screen, a 48 px text size, a 30 px margin and 20 px paddings, the
     * width is 828. Each two-character word then takes 136 plus a 30 spacer, so five words fit
     * (the fifth ends at 800) and the sixth, at 966, starts a new row.
     */
    private void addCizuButtons(String[] array, LinearLayout container) {

        // Clears earlier rows so that calling this again does not add duplicate buttons.
        container.removeAllViews();
        float textSize = resources.getDimension(R.dimen.text_size_16sp);
        int buttonHeight = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_header_button_height);
        int buttonHorizontalPaddingLeft = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int buttonHorizontalPaddingRight = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int margin = resources.getDimensionPixelSize(R.dimen.margin);
        int textColor = resources.getColor(R.color.text_gray_333333);

        float width = AppUtils.getScreenWidth(this) - 4 * textSize - 2 * margin;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin / 2, 0, margin / 2);
        LinearLayout layout = new LinearLayout(this);
        float taken = 0;
        for (String t : array) {
            // taken already includes the spacers of earlier words in the row, so the test covers
            // the whole row up to and including this word.
            taken += t.length() * textSize + buttonHorizontalPaddingLeft + buttonHorizontalPaddingRight;
            if (taken <= width) {
            } else {
                // 当前行放不下时，去掉行尾的间隔并换行
                if (layout.getChildCount() > 1) {
                    layout.removeViewAt(layout.getChildCount() - 1);
                }
                container.addView(layout);
                layout = new LinearLayout(this);
                // The new row starts out holding only this word's width; its spacer is added at
                // the end of the loop as usual.
                taken = t.length() * textSize + buttonHorizontalPaddingLeft + buttonHorizontalPaddingRight;
            }
            // The shared params give each row full width and half a margin above and below.
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            TextView button = new TextView(this);
            button.setText(t);
            button.setTextColor(textColor);
            button.setBackgroundResource(R.drawable.ciyu_button_gray_selector);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Left and right paddings are passed in swapped order, but both come from the same
            // dimension, so the result is symmetric.
            button.setPadding(buttonHorizontalPaddingRight,0, buttonHorizontalPaddingLeft, 0);
            button.setOnClickListener(new CizuButtonClickListener(t));
            button.setHeight(buttonHeight);
            layout.addView(button);

            TextView textView = new TextView(this);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(margin, LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(tvParams);
            layout.addView(textView);
            taken += margin;
        }
        // The last row is never added inside the loop, so it is added here, including its trailing
        // spacer.
        container.addView(layout);
    }

    /**
     * Each button keeps its own word. A tap on a non-empty word starts a query for that word with
     * request code 3021 and category 230, handing the result to CizuDictationCallback.
     */
    class CizuButtonClickListener implements View.OnClickListener {

        final CizuDetailActivity activity = CizuDetailActivity.this;
        private String buttonText;

        public CizuButtonClickListener(String text) {
            buttonText = text;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(buttonText)) {
                if (!queryStarted) {
                    int requestCode = 3021;
                    long category = 230L;
                    DataQueryManager.getInstance().queryCiziByCi(requestCode, buttonText, category, new CizuDictationCallback(this));
                    queryStarted = true;
                }
            }
        }
    }

    private class PinyinTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking the action makes pointer events on multi-touch screens fall into the same
            // cases. DOWN returns true so the view keeps receiving events and gets the matching
            // UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.color.gray_f6f6f6);
                    return true;

                case MotionEvent.ACTION_UP:
                    v.setBackgroundResource(android.R.color.transparent);
                    Analytics.onEvent(CizuDetailActivity.this, "detail_voice_click");
                    // The tap is always logged, but the syllables are played only when voice is
                    // enabled in settings.
                    if (DictationUtil.isVoiceEnabled(CizuDetailActivity.this)) {
                        DictationUtil.playVoice(pinyinList);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    /**
     * The explanation is reloaded only when one exists; dataVersion is updated in every case, so
     * onResume will not repeat the change.
     */
    @Override
    public void onFontSizeSelected(int fontSize) {
        if (!TextUtils.isEmpty(detailRecord.zhujie)) {
            contentView.reloadContent();
            // The style prefix is requested again rather than reused, so the newly chosen text
            // size takes effect.
            String content = HtmlStyleProvider.getHtmlStyleB(CizuDetailActivity.this) +
                    detailRecord.zhujie;
            contentView.setWebContent(content);
        }
        dataVersion = fontSize;
    }

    @Override
    public void onClick(View v) {
        // Both the download and update buttons go through confirmDownload and differ only in the
        // dialog message.
        if (v.equals(downloadButton)) {
            confirmDownload(R.string.mobiledata_download_zici_detail_package);
        } else if (v.equals(updateButton)) {
            confirmDownload(R.string.mobiledata_upgrade_zici_detail_package);
        } else if (v.equals(kkdictLink)) {
            showKkdictDownloadDialog();
        }
    }

    /**
     * Opens the external dictionary app on the current text when it is installed and its version
     * is supported. Otherwise it shows a toast while the downloading flag is set, or asks for
     * confirmation with a message that depends on whether the connection is mobile data.
     */
    private void showKkdictDownloadDialog() {
        if (AppUtils.isDictInstalled(CizuDetailActivity.this)
                && AppUtils.isDictVersionSupported(CizuDetailActivity.this)) {
            AppUtils.openDictActivity(CizuDetailActivity.this, text);
        } else if (downloading) {
            Toast.makeText(CizuDetailActivity.this, R.string.package_downloading, Toast.LENGTH_SHORT).show();
        } else {
            int message = NetworkStateChecker.isMobile(CizuDetailActivity.this) ?
                    R.string.detail_download_kkdict_dialog_3g_text : R.string.detail_download_kkdict_dialog_wifi_text;
            ConfirmDialog dialog = new ConfirmDialog(CizuDetailActivity.this);
            dialog.setMessage(message);
            dialog.setNegativeText(R.string.cancel);
            dialog.setPositiveText(R.string.ok);
            dialog.setNegativeListener(new CizuDetailDialogCancelListener(CizuDetailActivity.this, dialog));
            dialog.setPositiveListener(new CizuDetailTradeListener(CizuDetailActivity.this, dialog));

            dialog.show();
        }
    }

    /**
     * On mobile data the download needs confirmation in a dialog; on any other connection it
     * starts at once after a storage-space check; with no connection only a toast is shown. On
     * both connected paths, a download of the package that is already running is not restarted.
     * Instead its background flag is cleared, since the receiver only reacts to broadcasts whose
     * background extra is false.
     */
    private void confirmDownload(int message) {
        if (NetworkStateChecker.isMobile(CizuDetailActivity.this)) {
            if (DownloadHelper.isDownloading("detail_yuwen")) {
                DownloadHelper.clearBackgroundFlag("detail_yuwen");
                Toast.makeText(CizuDetailActivity.this, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(CizuDetailActivity.this);
                dialog.setMessage(message);
                dialog.setNegativeText(R.string.no);
                dialog.setPositiveText(R.string.yes);
                dialog.setNegativeListener(new CizuDetailDialogDismissListener(CizuDetailActivity.this, dialog));
                dialog.setPositiveListener(new CizuDetailPackageDownloadListener(CizuDetailActivity.this, dialog));
                dialog.show();
            }
        } else if (NetworkStateChecker.isNetworkConnected(this)) {
            if (DownloadHelper.isDownloading("detail_yuwen")) {
                DownloadHelper.clearBackgroundFlag("detail_yuwen");
                Toast.makeText(CizuDetailActivity.this, R.string.package_downloading, Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (AppUtils.checkDownloadSpace(this, "detail_yuwen")) {
                    // The false argument marks this as a foreground download, so the receiver here
                    // will show its progress.
                    DownloadHelper.download(this, "detail_yuwen", false);
                    Toast.makeText(this, R.string.package_download_start, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(CizuDetailActivity.this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    public void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.kkyuwen.action.broadcast_download_start");
        intentFilter.addAction("com.kk.kkyuwen.action.broadcast_download_step");
        intentFilter.addAction("com.kk.kkyuwen.action.broadcast_download_paused");
        intentFilter.addAction("com.kk.kkyuwen.action.broadcast_download_finished");
        downloadReceiver = new DownloadStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * The null check lets this run safely when onCreate finished early for empty text and never
     * registered a receiver.
     */
    public void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * A non-negative value is shown as a percentage, such as 45 becoming "45%"; a negative value
     * leaves the text empty but is still passed to the bar.
     */
    private void updateDownloadProgress(int progress) {
        String progressString = "";
        if (progress >= 0) {
            progressString = progress + "%";
        }
        progressText.setText(progressString);
        progressBar.setProgress(progress);
    }

    /**
     * The three prompt methods below always set the same eight views, so each fully replaces
     * whatever state the others left behind.
     */
    private void showDownloading() {
        emptyPromptLayout.setVisibility(View.VISIBLE);
        emptyOperateLayout.setVisibility(View.VISIBLE);
        emptyPromptText.setVisibility(View.VISIBLE);
        emptyPromptText.setText(R.string.footer_zici_shiyi_operation_text_downloading);
        downloadButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showDownloadPrompt() {
        emptyPromptLayout.setVisibility(View.VISIBLE);
        emptyOperateLayout.setVisibility(View.VISIBLE);
        emptyPromptText.setVisibility(View.VISIBLE);
        emptyPromptText.setText(R.string.footer_zici_shiyi_operation_download_text);
        downloadButton.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void showUpdatePrompt() {
        emptyPromptLayout.setVisibility(View.VISIBLE);
        emptyOperateLayout.setVisibility(View.VISIBLE);
        emptyPromptText.setVisibility(View.VISIBLE);
        emptyPromptText.setText(R.string.footer_zici_detail_operation_update_text);
        downloadButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called after a successful download: the prompt is hidden and the same 13002 query as
     * onCreate runs against the new database.
     */
    private void hidePromptAndRequery() {
        emptyPromptLayout.setVisibility(View.GONE);
        emptyOperateLayout.setVisibility(View.GONE);

        SentenceQueryClient.getInstance().querySentence(13002,
                text, 4L, new WordQueryCallback());
    }

}
