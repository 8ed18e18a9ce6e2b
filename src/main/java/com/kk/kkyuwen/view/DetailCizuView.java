/*
 * Shows the detail page for one entry of a dictation list: a header, the pinyin with an optional
 * voice button, wrapped rows of synonym and antonym buttons, and an HTML annotation from a
 * separately downloaded detail package. setData starts two asynchronous queries whose results come
 * back to WordDetailCallback, keyed by cookie 3015 for the entry record and 13001 for the
 * annotation. The entry result then starts a check with cookie 9000 that comes back to this
 * class's own onResult. When the detail database is missing or needs an update, a download or
 * update panel replaces the annotation. A local broadcast receiver tracks that download and, on
 * success, queries the annotation again. refresh() blanks the page and unregisters the receiver,
 * and the next setData registers it again.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.DictationActivity;
import com.kk.kkyuwen.db.DataQueryManager;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.HtmlStyleProvider;
import com.kk.kkyuwen.db.SentenceQueryClient;
import com.kk.kkyuwen.db.WordQueryClient;
import com.kk.kkyuwen.db.cache.CiziQuery;
import com.kk.kkyuwen.db.detail.DetailDatabase;
import com.kk.kkyuwen.db.detail.WordDetailDao;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.DictationUtil;
import com.kk.kkyuwen.util.FontUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.Transliterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback for cookie 9000, the pinyin audio check, and as the load listener of each
 * content view it creates.
 */
public class DetailCizuView extends DetailBaseView implements View.OnClickListener, BookDataManager.DataCallback,
        CizuDetailContentView.OnWebViewLoadFinishedListener {

    /**
     * The entry being shown, taken from the list in setData; the header, the queries, the
     * empty-annotation view and the dictionary lookup all read it.
     */
    Word word;
    /**
     * Holds the entries from the chosen index to the end of the list. It gathers across setData
     * calls until refresh() clears it; a size of exactly 1 makes the dictation button ask for
     * confirmation first.
     */
    ArrayList<Dictation> dictationList;
    /**
     * Assigned by the cookie 3015 result and read by fillWordDetail; refresh() sets it to null
     * until the next result arrives.
     */
    private CiziQuery.CiziInfo wordDetail;
    private DetailNullView nullView;
    /**
     * Annotation record from the cookie 13001 result; setPosition reads its zhujie text to rebuild
     * the content view.
     */
    private WordDetailDao.WordDetail detailInfo;
    private LinearLayout contentContainer;
    private CizuDetailContentView contentView;
    /**
     * Child position of the content view inside contentContainer, recorded in init before the
     * inflated one is removed, so every replacement is inserted in the same slot.
     */
    private int contentIndex;
    private CizuHeaderView headerView;

    private LinearLayout pinyinLayout, synonymLayout, antonymLayout;
    private TextView pinyinText;
    private LinearLayout synonymContainer, antonymContainer;
    private Typeface typeface;
    /**
     * Transliterated pinyin syllables; the same list is sent to the audio check and later to
     * playVoice.
     */
    private List<String> pinyinList;
    private TextView startDictationButton;

    private LinearLayout emptyPromptLayout;
    private LinearLayout emptyOperateLayout;
    private TextView emptyPromptText;
    private Button downloadButton;
    private Button updateButton;
    private ProgressBar stepProgressBar;
    private TextView downloadingText;
    private TextView goKkdictText;

    private DownloadStatusReceiver downloadReceiver;

    /**
     * True only when setData found an existing package that needs updating; a paused or failed
     * download uses it to choose between the update panel and the not-downloaded panel.
     */
    private boolean hasLocalPackage;
    /**
     * While true, the dictionary link shows a "downloading" toast instead of the install prompt.
     */
    boolean packageDownloading;
    /**
     * Set when a synonym or antonym click starts a query; while it is true, further clicks are
     * ignored.
     */
    boolean wordQueryPending;

    public DetailCizuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before release(), because release() uses the nullView that init looks up.
        init(context);
        release();
    }

    public DetailCizuView(Context context) {
        super(context);
        init(context);
        release();
    }

    /**
     * Inflates the layout, looks up the child views, detaches the placeholder content view,
     * applies the pinyin font, and wires clicks and the download receiver.
     */
    private void init(Context context) {
        this.context = context;
        this.resources = getResources();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is attached to this view, so the findViewById calls below search its
        // children.
        inflater.inflate(R.layout.cizu, this, true);

        wordDetail = new CiziQuery.CiziInfo();

        detailInfo = new WordDetailDao.WordDetail();
        pinyinList = new ArrayList<String>();
        dictationList = new ArrayList<Dictation>();

        contentContainer = (LinearLayout) findViewById(R.id.cizu_linear_content);
        headerView = (CizuHeaderView) findViewById(R.id.header_view);
        pinyinLayout = (LinearLayout) findViewById(R.id.linear_pinyin);
        synonymLayout = (LinearLayout) findViewById(R.id.linear_tongyici);
        antonymLayout = (LinearLayout) findViewById(R.id.linear_fanyici);
        pinyinText = (TextView) findViewById(R.id.text_pinyin);
        synonymContainer = (LinearLayout) findViewById(R.id.linearLayout_tongyici_id);
        antonymContainer = (LinearLayout) findViewById(R.id.linearLayout_fanyici_id);

        contentView = (CizuDetailContentView) findViewById(R.id.detail_content);
        startDictationButton = (TextView) findViewById(R.id.cizu_detail_start_dictation);

        emptyPromptLayout = (LinearLayout) findViewById(R.id.detail_cizu_impty_prompt_linearlayout_id);
        emptyOperateLayout = (LinearLayout) findViewById(R.id.detail_cizu_impty_operate_linearlayout_id);
        emptyPromptText = (TextView) findViewById(R.id.detail_cizu_impty_prompt_shiyi_textview_id);
        downloadButton = (Button) findViewById(R.id.detail_cizu_impty_action_shiyi_download_button_id);
        updateButton = (Button) findViewById(R.id.detail_cizu_impty_action_shiyi_update_button_id);
        stepProgressBar = (ProgressBar) findViewById(R.id.detail_cizu_impty_action_shiyi_step_progressbar_id);
        downloadingText = (TextView) findViewById(R.id.detail_cizu_impty_action_shiyi_downloading_button_id);
        goKkdictText = (TextView) findViewById(R.id.cizu_go_kkdict);

        nullView = (DetailNullView) findViewById(R.id.cizu_detail_null_view);

        // The index is recorded before the removal; setData later adds a fresh content view at
        // this index.
        contentIndex = contentContainer.indexOfChild(contentView);
        contentContainer.removeView(contentView);
        typeface = FontUtils.getTypeface(this.context, FontUtils.TYPE_PINYIN);
        pinyinText.setTypeface(typeface);

        startDictationButton.setOnClickListener(this);

        downloadButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        goKkdictText.setOnClickListener(this);

        // The receiver is registered at construction; refresh() unregisters it and setData
        // registers it again when the field is null.
        registerDownloadReceiver();
    }

    @Override
    public void release() {
        // Delegates to the null view so its buttons show their current state.
        nullView.refreshButtonState();
    }

    @Override
    public void setData(ArrayList<Dictation> list, int index, boolean isCanDictation, boolean theLastOne) {
        // Example: a list of 5 with index 2 and dictation allowed puts entries 2, 3 and 4 into
        // dictationList.
        super.setData(list, index, isCanDictation, theLastOne);
        // A page reused after refresh() listens again.
        if (downloadReceiver == null) {
            registerDownloadReceiver();
        }
        this.word = list.get(index).mWordInfo;
        int len = list.size();
        if (isCanDictation) {
            for (int i = index; i < len; i++) {
                dictationList.add(list.get(i));
            }
            startDictationButton.setVisibility(View.VISIBLE);
        } else {
            startDictationButton.setVisibility(View.GONE);
            // With the dictation button gone, the divider's bottom padding is set to 0 and the
            // other three paddings are kept.
            View lineView = findViewById(R.id.cizu_line_id);
            lineView.setPadding(lineView.getPaddingLeft(), lineView.getPaddingTop(),
                    lineView.getPaddingRight(), 0);
        }

        // A new content view is needed each time because refresh() removed the previous one from
        // the container.
        contentView = new CizuDetailContentView(context);
        contentView.setOnWebViewLoadFinishedListener(this);
        contentContainer.addView(contentView, contentIndex);

        // The result arrives in WordDetailCallback under cookie 3015 and leads to fillWordDetail.
        DataQueryManager.getInstance().queryCiziByCi(3015, word.mWord, 231L,
                new WordDetailCallback());
        headerView.setShowContent(word);

        // There are three outcomes. An existing but outdated package shows the update panel. A
        // current package queries the annotation with cookie 13001 and hides the panels. A missing
        // package shows the download panel. The content view stays hidden in the first and last
        // cases until an annotation is loaded.
        if (DetailDatabase.getInstance().exists()) {
            if (DetailDatabase.getInstance().needsUpdate()) {
                hasLocalPackage = true;
                showUpdateState();
                contentView.setVisibility(View.GONE);
            } else {
                SentenceQueryClient.getInstance().querySentence(13001,
                        word.mWord, 4L, new WordDetailCallback());
                emptyPromptLayout.setVisibility(View.GONE);
                emptyOperateLayout.setVisibility(View.GONE);
            }
        } else {
            showNotDownloadedState();
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        headerView.clearContent();
        // pinyin
        pinyinLayout.setVisibility(View.GONE);
        pinyinText.setText("");
        // synonym
        synonymLayout.setVisibility(View.GONE);
        synonymContainer.removeAllViews();
        // antonym
        antonymLayout.setVisibility(View.GONE);
        antonymContainer.removeAllViews();
        contentContainer.removeView(contentView);

        wordDetail = null;
        detailInfo = new WordDetailDao.WordDetail();
        pinyinList.clear();
        // Removes the voice icon and touch listener that the 9000 result may have added, so the
        // next entry starts without them.
        pinyinText.setCompoundDrawables(null, null, null, null);
        pinyinText.setOnTouchListener(null);
        dictationList.clear();

        // The receiver stays unregistered until the next setData.
        unregisterDownloadReceiver();
    }

    @Override
    public boolean isLoaded(CizuDetailContentView webView) {
        return webView.isContentEmpty() || webView.getHeight() != 0;
    }

    /**
     * Fills the three optional sections from the 3015 record, hiding each one whose field is
     * empty.
     */
    private void fillWordDetail() {
        if (TextUtils.isEmpty(wordDetail.pinyin)) {
            pinyinLayout.setVisibility(View.GONE);
        } else {
            // Syllables are stored '#'-separated. Example: "ni#hao" is shown as "[ni hao]", and
            // pinyinList gets the transliteration of "ni" and of "hao". The list is only emptied
            // by refresh().
            String pinyin = wordDetail.pinyin.replace("#", " ");
            pinyinText.setText("[" + pinyin + "]");
            for (String str : pinyin.split(" ")) {
                pinyinList.add(Transliterator.transliterate(str));
            }

            // The Boolean result comes back to onResult under cookie 9000.
            WordQueryClient.getInstance().checkWordList(
                    9000, pinyinList, this);
            pinyinLayout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(wordDetail.tongyici)) {
            synonymLayout.setVisibility(View.GONE);
        } else {
            String[] synonyms = wordDetail.tongyici.split("#");
            addButtons(synonyms, synonymContainer);
            synonymLayout.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(wordDetail.fanyici)) {
            antonymLayout.setVisibility(View.GONE);
        } else {
            String[] antonyms = wordDetail.fanyici.split("#");
            addButtons(antonyms, antonymContainer);
            antonymLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays out one TextView button per word in horizontal rows, estimating widths instead of
     * measuring them. A button counts as textSize times its character count plus both paddings,
     * and each button is followed by a spacer of one margin. A new row starts when the running
     * width would pass the screen width minus two margins and four text sizes.
     */
    private void addButtons(String[] words, LinearLayout parent) {
        parent.removeAllViews();
        float textSize = resources.getDimension(R.dimen.text_size_16sp);
        int height = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_header_button_height);
        int paddingLeft = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int paddingRight = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int margin = resources.getDimensionPixelSize(R.dimen.margin);
        int textColor = resources.getColor(R.color.text_gray_333333);

        // Requires the view to have been created with an Activity context; any other context makes
        // this cast throw.
        Activity activity = (Activity) context;
        float maxLineWidth = AppUtils.getScreenWidth(activity) - ((margin * 2) + (textSize * 4));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, margin / 2, 0, margin / 2);
        LinearLayout l = new LinearLayout(context);
        float left = 0;
        for (String str : words) {
            // Example with textSize 48, padding 24, margin 30 and screen width 1080: the limit is
            // 1080 - (60 + 192) = 828. Each two-character button adds 144 + 30 = 174, so after
            // four buttons the total is 696, and the fifth reaches 840 > 828 and starts row two.
            left = left + (textSize * str.length() + paddingLeft + paddingRight);
            // start a new row when this button would overflow the current one
            if (left > maxLineWidth) {
                // Drops the trailing spacer of the finished row. If the first word alone
                // overflows, the row is still empty, nothing is removed and an empty row is added.
                int lastChildIndex = l.getChildCount() - 1;
                if (lastChildIndex > 0) {
                    l.removeViewAt(lastChildIndex);
                }

                parent.addView(l);
                l = new LinearLayout(context);
                // The running width restarts with just the button that moved down; its spacer is
                // added at the end of the loop.
                left = textSize * str.length() + paddingLeft + paddingRight;
            }

            // The params and orientation are reapplied on every word so that a newly created row
            // gets them too; the last row added after the loop keeps its trailing spacer.
            l.setLayoutParams(lp);
            l.setOrientation(LinearLayout.HORIZONTAL);
            // add button
            TextView text = new TextView(context);
            text.setText(str);
            text.setTextColor(textColor);
            text.setBackgroundResource(R.drawable.ciyu_button_gray_selector);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The left and right paddings come from the same dimension, so swapping them has no
            // effect.
            text.setPadding(paddingRight, 0, paddingLeft, 0);
            text.setOnClickListener(new WordClickListener(str));
            text.setHeight(height);
            l.addView(text);
            // add spacer
            TextView emptyText = new TextView(context);
            LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(margin,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            emptyText.setLayoutParams(ep);
            l.addView(emptyText);

            left = left + margin;
        }
        parent.addView(l);
    }

    @Override
    public int getViewId() {
        return R.id.cizu_line_id;
    }

    @Override
    public void setPosition(int position) {

        if (!TextUtils.isEmpty(detailInfo.zhujie)) {
            contentContainer.removeView(contentView);
            String html = HtmlStyleProvider.getHtmlStyleB(context) + detailInfo.zhujie;
            contentView = new CizuDetailContentView(context);
            contentView.setOnWebViewLoadFinishedListener(this);
            contentContainer.addView(contentView, contentIndex);
            contentView.setWebContent(html);
        }
    }

    @Override
    public void onResult(int cookie, Object result) {
        switch (cookie) {
            case 9000: {
                boolean pinyinMp3Exist = (Boolean) result;
                if (pinyinMp3Exist) {
                    Drawable drawable = getResources().getDrawable(R.drawable.detail_pinyin_voice);
                    // setCompoundDrawables draws only drawables whose bounds are set, so the
                    // bounds are taken from the drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    pinyinText.setCompoundDrawables(null, null, drawable, null);
                    pinyinText.setOnTouchListener(new PinyinTouchListener());
                }
            }
                break;
            default:
                DebugUtils.throwIfDebuggableWithCode(cookie);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(downloadButton)) {
            showDownloadPrompt(R.string.mobiledata_download_zici_detail_package);
        } else if (v.equals(updateButton)) {
            showDownloadPrompt(R.string.mobiledata_upgrade_zici_detail_package);
        } else if (v.equals(startDictationButton)) {
            if (dictationList.size() == 1) {
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setMessage(R.string.detail_dictation_only_one);
                dialog.setNegativeText(R.string.cancel);
                dialog.setPositiveText(R.string.ok);

                dialog.setNegativeListener(new DictationPromptCancelListener(this, dialog));
                dialog.setPositiveListener(new DictationPromptOkListener(this, dialog));

                dialog.show();
            } else if (DictationUtil.isVoiceEnabled(context)) {
                Intent intent = new Intent(context, DictationActivity.class);
                // The list goes through the Serializable overload of putExtra, since ArrayList
                // implements Serializable.
                intent.putExtra("words", dictationList);
                intent.putExtra("new_words", true);
                context.startActivity(intent);
            }
            Analytics.onEvent(context, "character_dictate_click");
        } else if (v.equals(goKkdictText)) {
            handleKkdictClick();
        }
    }

    /**
     * Gives the pinyin press feedback and plays the syllables on release.
     */
    private class PinyinTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.color.gray_f6f6f6);
                    // Returning true for ACTION_DOWN keeps the gesture with this view, so the
                    // matching ACTION_UP is delivered here.
                    return true;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundResource(android.R.color.transparent);
                    Analytics.onEvent(context, "detail_voice_click");
                    if (DictationUtil.isVoiceEnabled(context)) {
                        DictationUtil.playVoice(pinyinList);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Opens the external dictionary for the current entry when it is installed and its version is
     * supported. Otherwise it shows a toast while a download is flagged, or a confirm dialog whose
     * message depends on whether the connection is mobile.
     */
    private void handleKkdictClick() {
        boolean canLookup = AppUtils.isDictInstalled(context) && AppUtils.isDictVersionSupported(context);
        if (canLookup) {
            AppUtils.openDictActivity(context, word.mWord);
            return;
        }

        if (packageDownloading) {
            Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean isMobile = NetworkStateChecker.isMobile(context);
        int messageId = isMobile ? R.string.detail_download_kkdict_dialog_3g_text :
                R.string.detail_download_kkdict_dialog_wifi_text;
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(messageId);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.ok);

        dialog.setNegativeListener(new KkdictPromptCancelListener(this, dialog));
        dialog.setPositiveListener(new KkdictPromptOkListener(this, dialog));

        dialog.show();
    }

    /**
     * Three cases. On mobile data, the user confirms in a dialog showing the given message. On
     * another connected network, the download starts right away if the space check passes. With no
     * network, a toast is shown. In the first two cases a download already running only clears its
     * background flag and shows a toast; the receiver below reacts only to events whose background
     * extra is false.
     */
    private void showDownloadPrompt(int detail) {
        boolean isMobile = NetworkStateChecker.isMobile(context);
        if (isMobile) {
            boolean downloading = DownloadHelper.isDownloading("detail_yuwen");
            if (downloading) {
                DownloadHelper.clearBackgroundFlag("detail_yuwen");
                Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setMessage(detail);
                dialog.setNegativeText(R.string.no);
                dialog.setPositiveText(R.string.yes);
                dialog.setNegativeListener(new DownloadPromptCancelListener(this, dialog));
                dialog.setPositiveListener(new DownloadPromptOkListener(this, dialog));
                dialog.show();
            }
        } else if (NetworkStateChecker.isNetworkConnected(context)) {
            boolean downloading = DownloadHelper.isDownloading("detail_yuwen");
            if (downloading) {
                DownloadHelper.clearBackgroundFlag("detail_yuwen");
                Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            } else {
                Activity activity = (Activity) context;
                if (AppUtils.checkDownloadSpace(activity, "detail_yuwen")) {
                    DownloadHelper.download(context, "detail_yuwen", false);
                    Toast.makeText(context, R.string.package_download_start,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, R.string.without_network_to_download,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: step 42 shows "42%" and sets the bar to 42; a negative step blanks the text but is
     * still passed to the bar.
     */
    private void setDownloadProgress(int step) {

        String progressText = step >= 0 ? step + "%" : "";
        downloadingText.setText(progressText);
        stepProgressBar.setProgress(step);
    }

    /**
     * Each of the three panel states sets all the panel controls, so switching between them leaves
     * no control from the previous state visible.
     */
    private void showDownloadingState() {
        emptyPromptLayout.setVisibility(View.VISIBLE);
        emptyOperateLayout.setVisibility(View.VISIBLE);
        emptyPromptText.setVisibility(View.VISIBLE);
        emptyPromptText.setText(R.string.footer_zici_shiyi_operation_text_downloading);
        downloadButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        downloadingText.setVisibility(View.VISIBLE);
        stepProgressBar.setVisibility(View.VISIBLE);
    }

    private void showNotDownloadedState() {
        emptyPromptLayout.setVisibility(View.VISIBLE);
        emptyOperateLayout.setVisibility(View.VISIBLE);
        emptyPromptText.setVisibility(View.VISIBLE);
        emptyPromptText.setText(R.string.footer_zici_shiyi_operation_download_text);
        downloadButton.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);
        downloadingText.setVisibility(View.GONE);
        stepProgressBar.setVisibility(View.GONE);
    }

    private void showUpdateState() {
        emptyPromptLayout.setVisibility(View.VISIBLE);
        emptyOperateLayout.setVisibility(View.VISIBLE);
        emptyPromptText.setVisibility(View.VISIBLE);
        emptyPromptText.setText(R.string.footer_zici_detail_operation_update_text);
        downloadButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
        downloadingText.setVisibility(View.GONE);
        stepProgressBar.setVisibility(View.GONE);
    }

    /**
     * Runs after a successful download. It hides the panels and queries the annotation again; the
     * 13001 result makes the content view visible.
     */
    private void refreshDetail() {
        emptyPromptLayout.setVisibility(View.GONE);
        emptyOperateLayout.setVisibility(View.GONE);

        SentenceQueryClient.getInstance().querySentence(13001,
                word.mWord, 4L, new WordDetailCallback());
    }

    class WordClickListener implements View.OnClickListener {
        final DetailCizuView view = DetailCizuView.this;
        /**
         * Holds the synonym or antonym text of this button, hiding the outer field of the same
         * name inside this class.
         */
        private String word;

        public WordClickListener(String str) {
            word = str;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(word) && !wordQueryPending) {
                // WordQueryCallback receives this listener along with the cookie 3021 result.
                DataQueryManager.getInstance().queryCiziByCi(3021,
                        word, 230L, new WordQueryCallback(this));

                wordQueryPending = true;
            }
        }
    }

    public class WordDetailCallback implements BookDataManager.DataCallback {

        @Override
        public void onResult(int cookie, Object result) {
            switch (cookie) {
                case 13001: {
                    detailInfo = (WordDetailDao.WordDetail) result;
                    // With no annotation, the null view shows the entry text and the dictionary
                    // link is hidden; otherwise the reverse, and the styled HTML is loaded.
                    if (TextUtils.isEmpty(detailInfo.zhujie)) {
                        // show And Hide button
                        contentView.setVisibility(View.GONE);
                        nullView.setVisibility(View.VISIBLE);
                        goKkdictText.setVisibility(View.GONE);

                        nullView.setNeedQueryText(word.mWord);
                    } else {
                        nullView.setVisibility(View.GONE);
                        goKkdictText.setVisibility(View.VISIBLE);
                        // hidden while the package was missing or old
                        contentView.setVisibility(View.VISIBLE);

                        String html = HtmlStyleProvider.getHtmlStyleB(context) + detailInfo.zhujie;
                        // load html
                        contentView.setWebContent(html);
                    }
                }
                    break;
                case 3015:
                    wordDetail = (CiziQuery.CiziInfo) result;
                    // An id of 0 is treated as "no record": an analytics event is logged and the
                    // sections are left unfilled.
                    if (wordDetail.id == 0) {
                        Analytics.onEventWithOne(context,
                                "detail_query_word_info_is_null", "detail_query_word_info_is_null_wordid_key", word.mWord);
                        return;
                    }
                    fillWordDetail();
                    break;
                default:
                    DebugUtils.throwIfDebuggableWithCode(cookie);
            }
        }
    }

    /**
     * Follows the detail package download through four local broadcast actions. Each action is
     * acted on only when the background extra is false and the resource name is "detail_yuwen". A
     * missing background extra defaults to true, so such broadcasts are ignored.
     */
    private class DownloadStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.kkyuwen.action.broadcast_download_start")) {
                boolean fromBackground = intent.getBooleanExtra("param_download_background", true);
                String resName = intent.getStringExtra("param_download_resname");
                if (!fromBackground && resName.equals("detail_yuwen")) {
                    setDownloadProgress(0);
                    showDownloadingState();
                }
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_step")) {
                boolean fromBackground = intent.getBooleanExtra("param_download_background", true);
                String resName = intent.getStringExtra("param_download_resname");
                if (!fromBackground && resName.equals("detail_yuwen")) {
                    int step = intent.getIntExtra("param_download_step", 0);
                    setDownloadProgress(step);
                    showDownloadingState();
                }
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_paused")) {
                boolean fromBackground = intent.getBooleanExtra("param_download_background", true);
                String resName = intent.getStringExtra("param_download_resname");
                if (!fromBackground && resName.equals("detail_yuwen")) {
                    setDownloadProgress(0);
                    // A paused download returns to the panel that matches what setData found:
                    // update if a package exists, download otherwise.
                    if (hasLocalPackage) {
                        showUpdateState();
                    } else {
                        showNotDownloadedState();
                    }
                }
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_finished")) {
                boolean fromBackground = intent.getBooleanExtra("param_download_background", true);
                String resName = intent.getStringExtra("param_download_resname");
                if (!fromBackground && resName.equals("detail_yuwen")) {
                    boolean success = intent.getBooleanExtra("param_download_result", false);
                    // Success shows the final step and reloads the annotation. Failure resets the
                    // progress and returns to the update or download panel in the same way as a
                    // pause.
                    if (success) {
                        int step = intent.getIntExtra("param_download_step", 0);
                        setDownloadProgress(step);
                        refreshDetail();
                    } else {
                        setDownloadProgress(0);
                        if (hasLocalPackage) {
                            showUpdateState();
                        } else {
                            showNotDownloadedState();
                        }
                    }
                }
            }
        }
    }

    /**
     * The null check makes repeated calls harmless; leaving the field null is what tells setData
     * to register again.
     */
    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Creates and registers a new receiver on each call; setData calls it only when the field is
     * null.
     */
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.kkyuwen.action.broadcast_download_start");
        intentFilter.addAction("com.kk.kkyuwen.action.broadcast_download_step");
        intentFilter.addAction("com.kk.kkyuwen.action.broadcast_download_paused");
        intentFilter.addAction("com.kk.kkyuwen.action.broadcast_download_finished");
        downloadReceiver = new DownloadStatusReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, intentFilter);
    }

}
