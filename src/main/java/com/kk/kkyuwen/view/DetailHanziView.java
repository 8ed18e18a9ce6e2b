/*
 * Shows the detail page for one Chinese character from a dictation list: a large character box, up
 * to eight pinyin buttons, radical, structure and stroke text, two collapsible HTML sections, and
 * lists of ordinary words and idioms. setData picks the character, inserts fresh content views and
 * starts several asynchronous queries. Their results all come back through one
 * QueryResultCallback, routed by the type code passed with each request. Toggle buttons hide or
 * show each section. Two local broadcast receivers follow the stroke-movie package and the detail
 * package download, updating the character background and the download or update prompt. refresh
 * clears the page and unregisters the receivers, and setData registers them again when the page is
 * reused.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.BiShunActivity;
import com.kk.kkyuwen.activity.CizuDetailActivity;
import com.kk.kkyuwen.activity.CizuResultActivity;
import com.kk.kkyuwen.activity.DictationActivity;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.CharQueryClient;
import com.kk.kkyuwen.db.DataQueryManager;
import com.kk.kkyuwen.db.HtmlStyleProvider;
import com.kk.kkyuwen.db.SentenceQueryClient;
import com.kk.kkyuwen.db.ZiDictionaryClient;
import com.kk.kkyuwen.db.cache.CiziQuery;
import com.kk.kkyuwen.db.cache.ZiQuery;
import com.kk.kkyuwen.db.detail.DetailDatabase;
import com.kk.kkyuwen.db.detail.WordDetailDao;
import com.kk.kkyuwen.db.zidian.ZiTable;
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

public class DetailHanziView extends DetailBaseView implements View.OnClickListener,
        DetailContentView.PageLoadFinishedListener {

    /**
     * Clicking this box opens the stroke-order activity or offers a movie download;
     * updateBigWordBackground sets its background from hasMovie and movieReady.
     */
    private TianZiView bigWordView;
    /**
     * Filled in order from the '#'-separated pinyin string; each button's tag holds the bare
     * reading, which PinyinTouchListener transliterates and plays.
     */
    private Button[] pinyinButtons;
    private TextView bushouText;
    private TextView jiegouText;
    private TextView bihuaText;
    private TextView buwaiText;
    private LinearLayout contentLayout;
    /**
     * Visible only when setData is called with showDictation true.
     */
    private TextView startDictationView;

    /**
     * A checked toggle means its section is collapsed: updateToggleVisibility hides the content
     * and its dotted line when checked and shows them when unchecked.
     */
    private ToggleButton zhujieToggle, wysToggle;
    private DetailContentView zhujieContent, wysContent;
    private View zhujieLine, wysLine;
    /**
     * Child positions recorded in bindViews before the layout's placeholder views are removed;
     * setData inserts newly created DetailContentView instances at these positions.
     */
    private int wysIndex, zhujieIndex;

    /**
     * These follow the same checked-means-hidden rule; resetToggles starts the idiom list
     * collapsed and the word list expanded.
     */
    private ToggleButton ciyuToggle, chengyuToggle;

    private View ciyuLine, chengyuLine;
    private CizuContentView ciyuContent;
    /**
     * Shown only while the word list is expanded and more than 10 ordinary words were found.
     */
    private View ciyuMoreButton;
    private CizuContentView chengyuContent;

    private Word word;
    /**
     * Holds the case 3018 result; its character field is what the "more" button sends to
     * CizuResultActivity.
     */
    private ZiTable.Info zidianInfo;
    /**
     * Holds the case 13000 result; setPosition renders its zhujie and wys HTML again.
     */
    private WordDetailDao.WordDetail contentInfo;
    /**
     * Code of the first character of word.mWord; it is cast back to char whenever a query needs
     * the character as a string.
     */
    private int hanziCode;

    /**
     * hasMovie records whether the movie package file is present; movieReady is the Boolean that
     * checkChar returns in case 36 for this character.
     */
    private boolean movieReady, hasMovie;
    /**
     * Set when the detail database is outdated, so a paused or failed download returns to the
     * update prompt instead of the download prompt.
     */
    private boolean hasUpdate;
    private Typeface typeface;

    /**
     * Entries from the shown position to the end of the list, passed to DictationActivity; emptied
     * in refresh.
     */
    ArrayList<Dictation> dictations;
    /**
     * When true, handleDownloadClick shows a toast instead of the download confirmation dialog.
     */
    boolean downloading;

    private QueryResultCallback queryCallback;

    /**
     * Starts empty so the word lists have a defined state before case 3000 replaces it.
     */
    private List<ZiQuery.ZiInfo> cizuList;

    /**
     * Worked out in updateCizuViews and read by updateToggleVisibility when the word list is
     * expanded again.
     */
    private boolean hasMoreCizu;

    private PinyinTouchListener pinyinTouchListener;
    private ToggleCheckedListener toggleListener;
    private CiyuClickListener ciyuClickListener;
    private ChengyuClickListener chengyuClickListener;
    /**
     * Lets only one word or idiom lookup be outstanding at a time, so repeated taps do not open
     * several detail screens; cases 3004 and 3005 clear it.
     */
    private boolean requesting;

    /**
     * These views show one of three states: download prompt, update prompt, or a downloading
     * message with progress.
     */
    private LinearLayout emptyPromptLayout, emptyOperateLayout;
    private TextView emptyPromptText;
    private Button downloadButton;
    private Button updateButton;
    private ProgressBar downloadProgressBar;
    private TextView downloadingText;
    private TextView goKkdictView;

    private MovieStateReceiver movieReceiver;
    private DownloadProgressReceiver downloadReceiver;
    /**
     * Copy of the active flag from setData, forwarded to DictationActivity as the "Distinguish"
     * extra.
     */
    boolean distinguish;

    /**
     * Both constructors delegate to init, so the layout, listeners and receivers are set up the
     * same way.
     */
    public DetailHanziView(Context context) {
        super(context);
        init(context);
    }

    public DetailHanziView(Context con, AttributeSet attrs) {
        super(con, attrs);
        init(con);
    }

    /**
     * Order matters: the layout must be inflated before bindViews looks up children, and
     * resetToggles runs after bindListeners so that its state changes reach ToggleCheckedListener
     * and update section visibility.
     */
    private void init(Context con) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.detail, this, true);

        zidianInfo = new ZiTable.Info();
        contentInfo = new WordDetailDao.WordDetail();

        // Read once here; MovieStateReceiver reads it again after a movie package delete or
        // download finishes.
        hasMovie = DownloadHelper.isDictFilePresent("movie");

        queryCallback = new QueryResultCallback();

        cizuList = new ArrayList<ZiQuery.ZiInfo>(0);

        dictations = new ArrayList<Dictation>();

        // Loaded before bindViews, which applies it to every pinyin button; swapping the two calls
        // would hand the buttons a null typeface.
        typeface = FontUtils.getTypeface(context, FontUtils.TYPE_PINYIN);

        bindViews();
        bindListeners();
        resetToggles();
        registerReceivers();
    }

    /**
     * Requests the words containing this character; type 3000 routes the result to case 3000 of
     * QueryResultCallback, which replaces cizuList and rebuilds both lists.
     */
    private void queryCizu() {
        String s = String.valueOf((char) hanziCode);
        DataQueryManager.getInstance().queryZi(3000, s, 26L, queryCallback);
    }

    /**
     * 注册接收器
     */
    private void registerReceivers() {
        // Both filters include download_finished, so a finished download reaches both receivers:
        // MovieStateReceiver acts on the "movie" resource and DownloadProgressReceiver on
        // "detail_yuwen". LocalBroadcastManager delivers only broadcasts sent inside this app
        // process.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.kkyuwen.action.broadcast_delete_finished");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_finished");
        movieReceiver = new MovieStateReceiver();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(movieReceiver, filter);

        IntentFilter downlfilter = new IntentFilter();
        downlfilter.addAction("com.kk.kkyuwen.action.broadcast_download_start");
        downlfilter.addAction("com.kk.kkyuwen.action.broadcast_download_step");
        downlfilter.addAction("com.kk.kkyuwen.action.broadcast_download_paused");
        downlfilter.addAction("com.kk.kkyuwen.action.broadcast_download_finished");
        downloadReceiver = new DownloadProgressReceiver();
        lbm.registerReceiver(downloadReceiver, downlfilter);
    }

    /**
     * 反注册接收器
     */
    private void unregisterReceivers() {
        LocalBroadcastManager lbm;
        if (movieReceiver != null) {
            lbm = LocalBroadcastManager.getInstance(context);
            lbm.unregisterReceiver(movieReceiver);
        }
        if (downloadReceiver != null) {
            lbm = LocalBroadcastManager.getInstance(context);
            lbm.unregisterReceiver(downloadReceiver);
        }
        // The fields are nulled so setData can treat a null downloadReceiver as the sign that it
        // must register again.
        movieReceiver = null;
        downloadReceiver = null;
    }

    @Override
    public void setData(ArrayList<Dictation> list, int position, boolean showDictation,
            boolean active) {
        distinguish = active;
        super.setData(list, position, showDictation, active);
        // A page reused after refresh() listens again.
        if (downloadReceiver == null) {
            registerReceivers();
        }

        // Only the entry at position is displayed. With showDictation, that entry and every later
        // one are queued: a list of 5 with position 2 adds entries 2, 3 and 4. dictations is
        // cleared only in refresh, so calling setData twice without refresh appends again.
        Dictation d = list.get(position);
        word = d.mWordInfo;
        hanziCode = AppUtils.firstCharCode(word.mWord);
        bigWordView.setHanziText(word.mWord);

        final int len = list.size();
        if (showDictation) {
            for (int i = position; i < len; i++) {
                d = list.get(i);
                dictations.add(d);
            }
            startDictationView.setVisibility(View.VISIBLE);
        } else {
            startDictationView.setVisibility(View.GONE);
             // Without the dictation entry the bottom padding of the line view is removed.
             View lineView =  findViewById(R.id.detail_line_id);
             lineView.setPadding(lineView.getPaddingLeft(), lineView.getPaddingTop(),
                     lineView.getPaddingRight(), 0);
        }

        // Each call creates new content views instead of reusing old ones, inserted at the
        // positions recorded in bindViews and removed again in refresh. They must exist before
        // loadHanziInfo, because setWysContent and setZhujieContent act on these fields.
        wysContent = new DetailContentView(context);
        contentLayout.addView(wysContent, wysIndex);

        zhujieContent = new DetailContentView(context);
        contentLayout.addView(zhujieContent, zhujieIndex);

        // Starts the dictionary, detail-text and word queries, whose results arrive later through
        // queryCallback; checkChar with type 36 reports whether the stroke movie for this
        // character is ready.
        loadHanziInfo();
        queryCizu();
        resetToggles();
        CharQueryClient.getInstance().checkChar(36, hanziCode, queryCallback);
    }

    @Override
    public void refresh() {
        // Undoes what setData filled so the view can show another character: pinyin tags are
        // cleared so a stale reading cannot be played, and zidianInfo is replaced so the "more"
        // button cannot send the previous character.
        bigWordView.setHanziText("");
        for (int i = 0; i < 8; i++) {
            pinyinButtons[i].setTag(null);
            pinyinButtons[i].setText("");
            pinyinButtons[i].setVisibility(View.GONE);
        }
        bushouText.setText("");
        jiegouText.setText("");
        bihuaText.setText("");
        buwaiText.setText("");

        contentLayout.removeView(wysContent);
        contentLayout.removeView(zhujieContent);

        zidianInfo = new ZiTable.Info();
        dictations.clear();
        // Receivers stop here; setData registers them again because downloadReceiver is then null.
        unregisterReceivers();
    }

    @Override
    public void onClick(View v) {
        // One listener serves several views and dispatches by identity.
        if (v.equals(bigWordView)) {
            onBigWordClick();
            Analytics.onEvent(context, "detail_movie_click");
        } else if (v.equals(ciyuMoreButton)) {
            // Opens the full word list for the character, with type 1 and the current word passed
            // as "cizu_array".
            Intent intent = new Intent(context , CizuResultActivity.class);
            intent.putExtra("input", zidianInfo.character);
            intent.putExtra("type", 1);
            intent.putExtra("cizu_array", word);
            context.startActivity(intent);
        } else if (v.equals(startDictationView)) {
            onDictationClick();
            Analytics.onEvent(context, "character_dictate_click");
        } else if (v.equals(downloadButton)){
            onDownloadPackageClick(R.string.mobiledata_download_zici_detail_package);
        } else if (v.equals(updateButton)){
            onDownloadPackageClick(R.string.mobiledata_upgrade_zici_detail_package);
        } else if (v.equals(goKkdictView)){
            handleDownloadClick();
        }
    }

    /**
     * Opens the external dictionary on the word when it is installed and its version is supported.
     * Otherwise it shows a toast while downloading, or a confirmation dialog whose message depends
     * on whether the connection is mobile data; the dialog's button handlers receive this view and
     * the dialog.
     */
    private void handleDownloadClick() {
        if (AppUtils.isDictInstalled(context) && AppUtils.isDictVersionSupported(context)){
            AppUtils.openDictActivity(context, word.mWord);
        } else {
            if (downloading) {
                Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            } else {
                boolean network = NetworkStateChecker.isMobile(context);
                int msgId = network ? R.string.detail_download_kkdict_dialog_3g_text :
                        R.string.detail_download_kkdict_dialog_wifi_text;

                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setMessage(msgId);
                dialog.setNegativeText(R.string.cancel);
                dialog.setPositiveText(R.string.ok);
                dialog.setNegativeListener(new DownloadCancelListener(this, dialog));
                dialog.setPositiveListener(new DownloadOkListener(this, dialog));
                dialog.show();
            }
        }
    }

    /**
     * With exactly one queued entry the user is asked to confirm first. Otherwise
     * DictationActivity starts only when voice is enabled, with the queued words, the distinguish
     * flag and "new_words" set to true.
     */
    private void onDictationClick() {
        if (dictations.size() == 1) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setMessage(R.string.detail_dictation_only_one);
            dialog.setNegativeText(R.string.cancel);
            dialog.setPositiveText(R.string.ok);
            dialog.setNegativeListener(new DictationCancelListener(this, dialog));
            dialog.setPositiveListener(new DictationOkListener(this, dialog));
            dialog.show();
        } else {
            if (DictationUtil.isVoiceEnabled(context)) {
                Intent intent = new Intent(context, DictationActivity.class);
                intent.putExtra("words", dictations);
                intent.putExtra("Distinguish", distinguish);
                intent.putExtra("new_words", true);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public boolean isLoadFinished(DetailContentView view) {
        if (view.equals(zhujieContent)) {
            if (!zhujieToggle.isChecked()) {
                return isContentShown(view);
            }
        } else if (view.equals(wysContent)) {
            if (!wysToggle.isChecked()) {
                return isContentShown(view);
            }
        }
        return true;
    }

    /**
     * The XML placeholders for the two web sections are looked up only to record their child
     * indices, then removed at the end; setData supplies new instances at those indices.
     */
    private void bindViews() {
        bigWordView = (TianZiView) findViewById(R.id.detail_text_big_word);

        pinyinButtons = new Button[8];
        pinyinButtons[0] = (Button) findViewById(R.id.detail_button_pinyin_0);
        pinyinButtons[1] = (Button) findViewById(R.id.detail_button_pinyin_1);
        pinyinButtons[2] = (Button) findViewById(R.id.detail_button_pinyin_2);
        pinyinButtons[3] = (Button) findViewById(R.id.detail_button_pinyin_3);
        pinyinButtons[4] = (Button) findViewById(R.id.detail_button_pinyin_4);
        pinyinButtons[5] = (Button) findViewById(R.id.detail_button_pinyin_5);
        pinyinButtons[6] = (Button) findViewById(R.id.detail_button_pinyin_6);
        pinyinButtons[7] = (Button) findViewById(R.id.detail_button_pinyin_7);

        for (Button button : pinyinButtons) {
            button.setTypeface(typeface);
        }

        bushouText = (TextView) findViewById(R.id.detail_text_bushou);
        jiegouText = (TextView) findViewById(R.id.detail_text_jiegou);
        bihuaText = (TextView) findViewById(R.id.detail_text_bihua);
        buwaiText = (TextView) findViewById(R.id.detail_text_buwai);
        contentLayout = (LinearLayout) findViewById(R.id.detail_linear_content);
        zhujieToggle = (ToggleButton) findViewById(R.id.detail_togglebutton_header_zhujie_id);
        wysToggle = (ToggleButton) findViewById(R.id.detail_togglebutton_header_wys_id);
        zhujieLine = findViewById(R.id.detail_line_dot_zhujie_id);
        wysLine = findViewById(R.id.detail_line_dot_wys_id);
        zhujieContent = (DetailContentView) findViewById(R.id.detail_detail_zhujie_id);
        wysContent = (DetailContentView) findViewById(R.id.detail_detail_wys_id);

        wysIndex = contentLayout.indexOfChild(wysContent);
        zhujieIndex = contentLayout.indexOfChild(zhujieContent);

        ciyuToggle = (ToggleButton) findViewById(R.id.detail_ciyu_togglebutton_header_ciyu_id);
        chengyuToggle = (ToggleButton) findViewById(R.id.detail_ciyu_togglebutton_header_chengyu_id);
        ciyuContent = (CizuContentView) findViewById(R.id.cizu_ciyu);
        ciyuMoreButton = findViewById(R.id.detail_ciyu_more_ciyu_button_id);
        chengyuContent = (CizuContentView) findViewById(R.id.cizu_chengyu);
        ciyuLine = findViewById(R.id.detail_ciyu_line_dot_ciyu_id);
        chengyuLine = findViewById(R.id.detail_ciyu_line_dot_chengyu_id);
        startDictationView = (TextView) findViewById(R.id.detail_start_dictation) ;

        emptyPromptLayout = (LinearLayout)findViewById(R.id.detail_hanzi_impty_prompt_linearlayout_id);
        emptyOperateLayout = (LinearLayout)findViewById(R.id.detail_hanzi_impty_operate_linearlayout_id);
        emptyPromptText = (TextView)findViewById(R.id.detail_hanzi_impty_prompt_shiyi_textview_id);
        downloadButton = (Button)findViewById(R.id.detail_hanzi_impty_action_shiyi_download_button_id);
        updateButton = (Button)findViewById(R.id.detail_hanzi_impty_action_shiyi_update_button_id);
        downloadProgressBar = (ProgressBar)findViewById(R.id.detail_hanzi_impty_action_shiyi_step_progressbar_id);
        downloadingText = (TextView)findViewById(R.id.detail_hanzi_impty_action_shiyi_downloading_button_id);

        goKkdictView = (TextView)findViewById(R.id.go_kkdict);

        contentLayout.removeView(wysContent);
        contentLayout.removeView(zhujieContent);
    }

    /**
     * One ToggleCheckedListener serves all four toggles; the word and idiom lists get separate
     * listeners because they request different result types.
     */
    private void bindListeners() {
        bigWordView.setOnClickListener(this);
        ciyuMoreButton.setOnClickListener(this);
        startDictationView.setOnClickListener(this);

        pinyinTouchListener = new PinyinTouchListener();
        for (Button button : pinyinButtons) {
            button.setOnTouchListener(pinyinTouchListener);
        }

        toggleListener = new ToggleCheckedListener();
        zhujieToggle.setOnCheckedChangeListener(toggleListener);
        wysToggle.setOnCheckedChangeListener(toggleListener);
        ciyuToggle.setOnCheckedChangeListener(toggleListener);
        chengyuToggle.setOnCheckedChangeListener(toggleListener);

        ciyuClickListener = new CiyuClickListener();
        chengyuClickListener = new ChengyuClickListener();

        ciyuContent.setOnButtonClickListener(ciyuClickListener);
        chengyuContent.setOnButtonClickListener(chengyuClickListener);

        downloadButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        goKkdictView.setOnClickListener(this);
    }

    /**
     * Cases: a movie delete in progress gives the plain background; package present but this
     * character's movie not ready gives plain; package present and ready gives the play selector;
     * package absent also gives the play selector, since tapping then offers a download.
     */
    private void updateBigWordBackground() {
        if (DownloadHelper.isDeleteRunning("movie")) {
            bigWordView.setBackgroundResource(R.drawable.detail_word_bg);
        } else {
            if (hasMovie) {
                if (!movieReady) {
                    bigWordView.setBackgroundResource(R.drawable.detail_word_bg);
                } else {
                    bigWordView.setBackgroundResource(R.drawable.detail_word_play_selector);
                }
            } else {
                bigWordView.setBackgroundResource(R.drawable.detail_word_play_selector);
            }
        }
    }

    /**
     * Empty content counts as shown; otherwise a nonzero height is taken to mean the page has been
     * laid out.
     */
    private boolean isContentShown(DetailContentView view) {
        return view.isContentEmpty() || view.getHeight() != 0;
    }

    private void loadHanziInfo() {
            // The dictionary info is requested whatever the database state (type 3018 to case
            // 3018). Then: database present and current, query the detail text (type 13000) and
            // hide the prompt; present but outdated, set hasUpdate, show the update prompt and
            // empty both sections; absent, show the download prompt and empty both sections.
            ZiDictionaryClient.getInstance().queryZi(3018,
                    hanziCode, 15478L, queryCallback);
            if (DetailDatabase.getInstance().exists()) {
                if (DetailDatabase.getInstance().needsUpdate()){
                    hasUpdate = true;
                    showUpdatePrompt();
                    // Empty content makes the setters hide the toggles and collapse the sections.
                    setWysContent("");
                    setZhujieContent("");
                } else {
                    SentenceQueryClient.getInstance().querySentence(13000, String.valueOf((char)hanziCode), 12L, queryCallback);
                    emptyPromptLayout.setVisibility(View.GONE);
                    emptyOperateLayout.setVisibility(View.GONE);
                }
            } else {
                showDownloadPrompt();
                setWysContent("");
                setZhujieContent("");
            }
    }

    private void fillInfo() {
        // 填拼音
        if (!TextUtils.isEmpty(zidianInfo.pinyin)) {
            // Readings are separated by '#': "x#y" fills two buttons with text "[x]" and "[y]" and
            // tags "x" and "y"; buttons past the last reading keep the state refresh left them in.
            String[] pinyins = zidianInfo.pinyin.split("#");
            for (int i = 0; i < pinyins.length; i++) {
                String text = "[" + pinyins[i] + "]";
                pinyinButtons[i].setTag(pinyins[i]);
                pinyinButtons[i].setText(text);
                pinyinButtons[i].setVisibility(View.VISIBLE);
            }
        }

        bushouText.setText(zidianInfo.bushou);
        jiegouText.setText(getJiegouName(zidianInfo.jiegou));
        // The same R.string.bihua format string is used for the total stroke count and the strokes
        // outside the radical.
        String bihua = resources.getString(R.string.bihua);
        bihuaText.setText(String.format(bihua, zidianInfo.strokeCount));
        buwaiText.setText(String.format(bihua, zidianInfo.extraStrokeCount));
    }

    private void setZhujieContent(String content) {
        // The listener is attached on every call because setData creates a new content view each
        // time.
        zhujieContent.setOnWebViewLoadFinishedListener(this);
        if (TextUtils.isEmpty(content)) {
            // Empty content hides the toggle and checks it, which collapses the section; setShow
            // receives 1 for empty and 2 for filled content.
            zhujieToggle.setVisibility(View.GONE);
            zhujieToggle.setChecked(true);
            zhujieContent.setShow(1);
        } else {
            zhujieToggle.setVisibility(View.VISIBLE);
            zhujieToggle.setChecked(false);
            // The HTML from HtmlStyleProvider is put before the content so the text is rendered
            // with the shared style.
            String html = HtmlStyleProvider.getHtmlStyleA(context) + content;
            zhujieContent.setWebContent(html);
            zhujieContent.setShow(2);
        }

        // Called directly because setChecked notifies the listener only when the state actually
        // changes, so an unchanged toggle would otherwise leave visibility as it was.
        updateToggleVisibility(zhujieToggle);
    }

    /**
     * Works like setZhujieContent, except that empty content also hides wysContent itself.
     */
    private void setWysContent(String content) {
        wysContent.setOnWebViewLoadFinishedListener(this);
        if (TextUtils.isEmpty(content)) {
            wysToggle.setVisibility(View.GONE);
            wysToggle.setChecked(true);
            wysContent.setShow(1);
            wysContent.setVisibility(View.GONE);
        } else {
            wysToggle.setVisibility(View.VISIBLE);
            wysToggle.setChecked(false);
            String html = HtmlStyleProvider.getHtmlStyleA(context) + content;
            wysContent.setWebContent(html);
            wysContent.setShow(2);
        }

        updateToggleVisibility(wysToggle);
    }

    /**
     * Maps structure codes 1 to 9 to string resources; any other value yields an empty string and
     * is reported through DebugUtils.throwIfDebuggableWithCode.
     */
    private String getJiegouName(int jiegou) {
        String name = "";
        switch (jiegou) {
            case 1:
                name = getResources().getString(R.string.jiegou_single);
                break;
            case 2:
                name = getResources().getString(R.string.jiegou_up_down);
                break;
            case 3:
                name = getResources().getString(R.string.jiegou_up_middle_down);
                break;
            case 4:
                name = getResources().getString(R.string.jiegou_left_right);
                break;
            case 5:
                name = getResources().getString(R.string.jiegou_left_and_right);
                break;
            case 6:
                name = getResources().getString(R.string.jiegou_half_rounded);
                break;
            case 7:
                name = getResources().getString(R.string.jiegou_all_rounded);
                break;
            case 8:
                name = getResources().getString(R.string.jiegou_nest);
                break;
            case 9:
                name = getResources().getString(R.string.jiegou_grade);
                break;
            default:
                DebugUtils.throwIfDebuggableWithCode(jiegou);
                break;
        }

        return name;
    }

    /**
     * Word list, zhujie and wys start expanded, idioms collapsed; a toggle that already has the
     * target state fires no listener and keeps its current visibility.
     */
    private void resetToggles() {
        wysToggle.setChecked(false);
        zhujieToggle.setChecked(false);
        ciyuToggle.setChecked(false);
        chengyuToggle.setChecked(true);
    }

    /**
     * A checked toggle hides its content and dotted line; unchecking shows them again. The "more"
     * button reappears only when hasMoreCizu is true.
     */
    private void updateToggleVisibility(ToggleButton toggle) {
        if (toggle.isChecked()) {
            if (toggle.equals(zhujieToggle)) {
                zhujieContent.setVisibility(View.GONE);
                zhujieLine.setVisibility(View.GONE);
            } else if (toggle.equals(wysToggle)) {
                wysContent.setVisibility(View.GONE);
                wysLine.setVisibility(View.GONE);
            } else if (toggle.equals(ciyuToggle)) {
                ciyuContent.setVisibility(View.GONE);
                ciyuLine.setVisibility(View.GONE);
                ciyuMoreButton.setVisibility(View.GONE);
            } else if (toggle.equals(chengyuToggle)) {
                chengyuContent.setVisibility(View.GONE);
                chengyuLine.setVisibility(View.GONE);
            }
        } else {
            if (toggle.equals(zhujieToggle)) {
                zhujieContent.setVisibility(View.VISIBLE);
                zhujieLine.setVisibility(View.VISIBLE);
            } else if (toggle.equals(wysToggle)) {
                wysContent.setVisibility(View.VISIBLE);
                wysLine.setVisibility(View.VISIBLE);
            } else if (toggle.equals(ciyuToggle)) {
                ciyuContent.setVisibility(View.VISIBLE);
                ciyuLine.setVisibility(View.VISIBLE);
                if (hasMoreCizu) {
                    ciyuMoreButton.setVisibility(View.VISIBLE);
                } else {
                    ciyuMoreButton.setVisibility(View.GONE);
                }
            } else if (toggle.equals(chengyuToggle)) {
                chengyuContent.setVisibility(View.VISIBLE);
                chengyuLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setPosition(int size) {
        // The stored zhujie and wys HTML is rendered again through setWebContentOfFontSizeChange.
        // Each section is made visible first, and updateToggleVisibility then hides it again if
        // its toggle is checked.
        if (!TextUtils.isEmpty(contentInfo.zhujie)) {
            String html1 = HtmlStyleProvider.getHtmlStyleA(context) + contentInfo.zhujie;
            zhujieContent.setWebContentOfFontSizeChange(html1);
            zhujieContent.setVisibility(View.VISIBLE);
            updateToggleVisibility(zhujieToggle);
        }

        if (!TextUtils.isEmpty(contentInfo.wys)) {
            String html2 = HtmlStyleProvider.getHtmlStyleA(context) + contentInfo.wys;
            wysContent.setWebContentOfFontSizeChange(html2);
            wysContent.setVisibility(View.VISIBLE);
            updateToggleVisibility(wysToggle);
        }
    }

    @Override
    public int getViewId() {
        return R.id.detail_line_id;
    }

    /**
     * 播放电影
     */
    private void onBigWordClick() {
        // Taps are ignored while the movie package is being deleted.
        if (DownloadHelper.isDeleteRunning("movie")) {
            return;
        }

        // Package present: open BiShunActivity with the character code if the movie is ready,
        // otherwise toast. Package absent: toast if it is already downloading, else ask before
        // downloading.
        if (hasMovie) {
            if (movieReady) {
                Intent intent = new Intent(context, BiShunActivity.class);
                intent.putExtra(BiShunActivity.EXTRA_ID, hanziCode);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.without_movie,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (DownloadHelper
                    .isDownloading("movie")) {
                Toast.makeText(context,
                        R.string.package_downloading_before_dialog,
                        Toast.LENGTH_SHORT).show();
            } else {
                int id = 0;
                // Mobile data is tested before general connectivity so a mobile connection gets
                // the data-usage message; with no connection the method returns after a toast.
                if (NetworkStateChecker.isMobile(context)) {
                    id = R.string.mobiledata_download_movie;
                } else if (NetworkStateChecker.isNetworkConnected(context)) {
                    id = R.string.wifi_download_movie;
                } else {
                    Toast.makeText(context, R.string.without_network_to_download,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setMessage(id);
                dialog.setNegativeText(R.string.no);
                dialog.setPositiveText(R.string.yes);
                dialog.setNegativeListener(new MovieNoListener(this, dialog));
                dialog.setPositiveListener(new MovieYesListener(this, dialog));
                dialog.show();
            }
        }
    }

    private void updateCizuViews() {
        // With no word entries at all, both lists, their toggles, lines and the "more" button are
        // hidden.
        int count = cizuList.size();
        if (count == 0) {
            ciyuToggle.setVisibility(View.GONE);
            ciyuMoreButton.setVisibility(View.GONE);
            ciyuLine.setVisibility(View.GONE);
            ciyuContent.setVisibility(View.GONE);

            chengyuToggle.setVisibility(View.GONE);
            chengyuContent.setVisibility(View.GONE);
            chengyuLine.setVisibility(View.GONE);
        } else {
            List<CizuContentView.CiyuItem> ciyuItems = new ArrayList<CizuContentView.CiyuItem>();
            List<CizuContentView.CiyuItem> chengyuItems = new ArrayList<CizuContentView.CiyuItem>();

            boolean hasCiyu = false;
            boolean hasChengyu = false;
            // Entries without items are skipped. Each kept entry adds one word item titled with
            // its reading and one idiom item, so the two lists stay parallel even when one is
            // empty for that reading.
            for (ZiQuery.ZiInfo zi : cizuList) {
                if (zi.ciZus != null && zi.ciZus.length > 0) {
                    CizuContentView.CiyuItem ciyuItem = new CizuContentView.CiyuItem();
                    CizuContentView.CiyuItem chengyuItem = new CizuContentView.CiyuItem();
                    ciyuItem.words = new ArrayList<String>();
                    chengyuItem.words = new ArrayList<String>();

                    ciyuItem.title = zi.zi_pinyin;
                    for (ZiQuery.CiZuItem cizu : zi.ciZus) {
                        // 以@开头的是成语
                        if (cizu.text.startsWith("@")) {
                            chengyuItem.words.add(cizu.text.substring(1));
                            hasChengyu = true;
                        } else {
                            ciyuItem.words.add(cizu.text);
                            hasCiyu = true;
                        }
                    }

                    ciyuItems.add(ciyuItem);
                    chengyuItems.add(chengyuItem);
                }
            }

            // Totals across all readings: readings with 6 and 7 words give 13, which is above 10,
            // so hasMoreCizu is set and the "more" button appears.
            int ciyuCount = 0;
            for (CizuContentView.CiyuItem item : ciyuItems) {
                ciyuCount += item.words.size();
            }

            int chengyuCount = 0;
            for (CizuContentView.CiyuItem item : chengyuItems) {
                chengyuCount += item.words.size();
            }

            if (hasCiyu) {
                ciyuToggle.setVisibility(View.VISIBLE);
                ciyuContent.populateCiyu(ciyuItems, ciyuCount);
                ciyuContent.setVisibility(View.VISIBLE);
                ciyuLine.setVisibility(View.VISIBLE);

                if (ciyuCount > 10) {
                    hasMoreCizu = true;
                    ciyuMoreButton.setVisibility(View.VISIBLE);
                } else {
                    hasMoreCizu = false;
                    ciyuMoreButton.setVisibility(View.GONE);
                }
            } else {
                ciyuToggle.setVisibility(View.GONE);
                ciyuMoreButton.setVisibility(View.GONE);
                ciyuLine.setVisibility(View.GONE);
                ciyuContent.setVisibility(View.GONE);
            }

            // When idioms exist, only the toggle is shown here; chengyuToggle's checked state
            // decides whether their content is visible.
            if (hasChengyu) {
                chengyuToggle.setVisibility(View.VISIBLE);
                chengyuContent.populateCiyu(chengyuItems, chengyuCount);
            } else {
                chengyuToggle.setVisibility(View.GONE);
                chengyuContent.setVisibility(View.GONE);
                chengyuLine.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * On mobile data or another connection, a download already running for "detail_yuwen" only
     * clears its background flag and shows a toast. Mobile data asks for confirmation; another
     * connection checks free space and starts the download directly; no connection gives a toast.
     */
    private void onDownloadPackageClick(int messageResourceId) {
        if (NetworkStateChecker.isMobile(context)) {
            if (DownloadHelper
                    .isDownloading("detail_yuwen")) {
                DownloadHelper.clearBackgroundFlag("detail_yuwen");
                Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setMessage(messageResourceId);
                dialog.setNegativeText(R.string.no);
                dialog.setPositiveText(R.string.yes);
                dialog.setNegativeListener(new PackageNoListener(this, dialog));
                dialog.setPositiveListener(new PackageYesListener(this, dialog));
                dialog.show();
            }
        } else if (NetworkStateChecker.isNetworkConnected(context)) {
            if (DownloadHelper
                    .isDownloading("detail_yuwen")) {
                DownloadHelper.clearBackgroundFlag("detail_yuwen");
                Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            } else {
                // The cast requires the view's context to be an Activity; any other context throws
                // ClassCastException here.
                if (AppUtils.checkDownloadSpace((Activity)context, "detail_yuwen")) {
                    DownloadHelper.download(context, "detail_yuwen", false);
                    Toast.makeText(context, R.string.package_download_start, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }        
    }

    /**
     * Reacts only to "detail_yuwen" broadcasts whose param_download_background extra is false; a
     * missing extra defaults to true and is ignored. Start shows 0%, step shows the progress,
     * pause returns to the update or download prompt by hasUpdate, and finish either hides the
     * prompt on success or returns to that prompt on failure.
     */
    private class DownloadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.kkyuwen.action.broadcast_download_start")){
                if (!intent.getBooleanExtra("param_download_background", true)){
                    String name = intent.getStringExtra("param_download_resname");
                    if (name.equals("detail_yuwen")){
                        updateDownloadProgress(0);
                        showDownloading();
                    }
                }
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_step")){
                if (!intent.getBooleanExtra("param_download_background", true)){
                    String name = intent.getStringExtra("param_download_resname");
                    if (name.equals("detail_yuwen")){
                        int progress = intent.getIntExtra("param_download_step", 0);
                        updateDownloadProgress(progress);
                        showDownloading();
                    }
                }
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_paused")){
                if (!intent.getBooleanExtra("param_download_background", true)){
                    String name = intent.getStringExtra("param_download_resname");
                    if (name.equals("detail_yuwen")){
                        if(hasUpdate){
                            updateDownloadProgress(0);
                            showUpdatePrompt();
                        } else {
                            updateDownloadProgress(0);
                            showDownloadPrompt();
                        }
                    }
                }
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_finished")){
                if (!intent.getBooleanExtra("param_download_background", true)){
                    String name = intent.getStringExtra("param_download_resname");
                    if (name.equals("detail_yuwen")){
                        boolean result = intent.getBooleanExtra("param_download_result", false);
                        if (result){
                            int progress = intent.getIntExtra("param_download_step", 0);
                            updateDownloadProgress(progress);
                            hideDownloadPrompt();
                        } else {
                            if(hasUpdate){
                                updateDownloadProgress(0);
                                showUpdatePrompt();
                            } else {
                                updateDownloadProgress(0);
                                showDownloadPrompt();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The tapped button's tag holds the idiom text; type 3005 leads to case 3005, which opens the
     * detail screen with cizu_type 2.
     */
    private class ChengyuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String cizu = (String) v.getTag();
            if (!TextUtils.isEmpty(cizu)) {
                if (!requesting) {
                    DataQueryManager.getInstance().queryCiziByCi(
                            3005, cizu,
                            230L,
                            queryCallback);
                    requesting = true;
                }
            }
        }
    }

    /**
     * Same as the idiom listener but with type 3004, leading to case 3004 and cizu_type 1.
     */
    private class CiyuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String cizu = (String) v.getTag();
            if (!TextUtils.isEmpty(cizu)) {
                if (!requesting) {
                    DataQueryManager.getInstance().queryCiziByCi(
                            3004, cizu,
                            230L,
                            queryCallback);
                    requesting = true;
                }
            }
        }
    }

    /**
     * After a successful delete or download of the "movie" resource, re-reads hasMovie and checks
     * the character again, so case 36 updates movieReady and the background; other resources are
     * ignored.
     */
    private class MovieStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.kkyuwen.action.broadcast_delete_finished")) {
                boolean result =
                        intent.getBooleanExtra("param_delete_result", false);
                String param = intent.getStringExtra("param_delete_param");
                if (result && param.equals("movie")) {
                    hasMovie = DownloadHelper.isDictFilePresent("movie");
                    CharQueryClient.getInstance().checkChar(36, hanziCode, queryCallback);
                }
            } else if (action.equals("com.kk.kkyuwen.action.broadcast_download_finished")) {
                boolean result =
                        intent.getBooleanExtra("param_download_result", false);
                String param = intent.getStringExtra("param_download_resname");
                if (result && param.equals("movie")) {
                    hasMovie = DownloadHelper.isDictFilePresent("movie");
                    CharQueryClient.getInstance().checkChar(36, hanziCode, queryCallback);
                }
            }
        }

    }

    /**
     * Any toggle change simply reapplies that toggle's visibility rule.
     */
    private class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ToggleButton toggle = (ToggleButton) buttonView;
            updateToggleVisibility(toggle);
        }

    }

    private class PinyinTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK removes pointer-index bits so multi-touch events still match ACTION_DOWN
            // and ACTION_UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundResource(R.color.gray_f6f6f6);
                // Returning true for ACTION_DOWN is what lets the later ACTION_UP reach this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
                v.setBackgroundResource(android.R.color.transparent);
                Analytics.onEvent(context, "detail_voice_click");
                // The tag holds the bare reading set in fillInfo; it is transliterated before
                // being played.
                if (DictationUtil.isVoiceEnabled(context)) {
                    String pinyin = (String) v.getTag();
                    String ci = Transliterator.transliterate(pinyin);
                    DictationUtil.playVoice(ci);
                }
                break;
            }

            return false;
        }

    }

    /**
     * 数据查询结果回调
     */
    private class QueryResultCallback implements BookDataManager.DataCallback {

        /**
         * Routes each result by the type code given with its request. Case 36 accepts only a
         * Boolean; 3000 replaces the word list; 3004 and 3005 open the word or idiom detail and
         * clear requesting; 3018 fills the header; 13000 fills both sections; unknown types are
         * reported through DebugUtils.
         */
        @Override
        public void onResult(int type, Object object) {
            switch (type) {
            case 36:
            	if (object instanceof Boolean) {
            		movieReady = (Boolean) object;
            		updateBigWordBackground();
            	}
                break;
            case 3000:
                cizuList = (List<ZiQuery.ZiInfo>) object;
                updateCizuViews();
                break;
            case 3004:
                CiziQuery.CiziInfo ciziInfo = (CiziQuery.CiziInfo) object;
                Intent intent = new Intent(context, CizuDetailActivity.class);
                intent.putExtra("dictation", word);
                intent.putExtra("text", ciziInfo.ci);
                intent.putExtra("tongyici", ciziInfo.tongyici);
                intent.putExtra("fanyici", ciziInfo.fanyici);
                intent.putExtra("pinyin", ciziInfo.pinyin);
                intent.putExtra("cizu_type", 1);
                // The active flag is forwarded as "param_is_shield_favorite" to the detail screen.
                intent.putExtra("param_is_shield_favorite", active);
                context.startActivity(intent);
                requesting = false;
                break;
            case 3005:
                CiziQuery.CiziInfo cyInfo = (CiziQuery.CiziInfo) object;
                Intent intent2 = new Intent(context, CizuDetailActivity.class);
                intent2.putExtra("dictation", word);
                intent2.putExtra("text", cyInfo.ci);
                intent2.putExtra("tongyici", cyInfo.tongyici);
                intent2.putExtra("fanyici", cyInfo.fanyici);
                intent2.putExtra("pinyin", cyInfo.pinyin);
                intent2.putExtra("cizu_type", 2);
                intent2.putExtra("param_is_shield_favorite", active);
                context.startActivity(intent2);
                requesting = false;
                break;
            case 3018:
                ZiTable.Info info = (ZiTable.Info) object;
                // A rowId of 0 means the dictionary has no row for the character: the miss is
                // logged with the word and reported, and zidianInfo and the header stay unchanged.
                if (info.rowId == 0) {
                    Analytics.onEventWithOne(context,
                            "detail_query_word_info_is_null",
                            "detail_query_word_info_is_null_wordid_key",
                            word.mWord);
                    DebugUtils.throwIfDebuggableWithMessage(" zidian.db is no this word:"
                            + word.mWord);
                } else {
                    zidianInfo = info;
                    fillInfo();
                }
                break;
            case 13000:
                // wys and zhujie are set together; an empty value collapses and hides its section.
                contentInfo = (WordDetailDao.WordDetail) object;
                setWysContent(contentInfo.wys);
                setZhujieContent(contentInfo.zhujie);
                break;
            default:
                DebugUtils.throwIfDebuggableWithCode(type);
                break;
            }
        }
    }
    
    /**
     * A negative value leaves the label empty but is still passed to the progress bar; 42 gives
     * the label "42%".
     */
    private void updateDownloadProgress(int progress){
        String progressText = "";
        if (progress >= 0){
            progressText = progress + "%";
        }
        downloadingText.setText(progressText);
        downloadProgressBar.setProgress(progress);
    }
    
    /**
     * Downloading state: message and progress visible, both action buttons hidden.
     */
    private void showDownloading(){
        emptyPromptLayout.setVisibility(View.VISIBLE);
        emptyOperateLayout.setVisibility(View.VISIBLE);
        emptyPromptText.setVisibility(View.VISIBLE);
        emptyPromptText.setText(R.string.footer_zici_shiyi_operation_text_downloading);
        downloadButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        downloadingText.setVisibility(View.VISIBLE);
        downloadProgressBar.setVisibility(View.VISIBLE);        
    }
    
    /**
     * Download state: only the download button among the actions is visible.
     */
    private void showDownloadPrompt(){
        emptyPromptLayout.setVisibility(View.VISIBLE);
        emptyOperateLayout.setVisibility(View.VISIBLE);
        emptyPromptText.setVisibility(View.VISIBLE);
        emptyPromptText.setText(R.string.footer_zici_shiyi_operation_download_text);
        downloadButton.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);
        downloadingText.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);    
    }
    
    /**
     * Update state: only the update button among the actions is visible.
     */
    private void showUpdatePrompt(){
        emptyPromptLayout.setVisibility(View.VISIBLE);
        emptyOperateLayout.setVisibility(View.VISIBLE);
        emptyPromptText.setVisibility(View.VISIBLE);
        emptyPromptText.setText(R.string.footer_zici_detail_operation_update_text);
        downloadButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
        downloadingText.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);    
    }
    
    /**
     * After a successful download the prompt is hidden and the detail text is requested again
     * (type 13000), so the sections fill in without reopening the page.
     */
    private void hideDownloadPrompt(){
        emptyPromptLayout.setVisibility(View.GONE);
        emptyOperateLayout.setVisibility(View.GONE); 
        SentenceQueryClient.getInstance().querySentence(13000, String.valueOf((char)hanziCode), 12L, queryCallback);
    }

}
