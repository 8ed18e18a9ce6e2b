/*
 * Runs a timed dictation session. The word list from the launching intent goes to an asynchronous
 * query, and buildSteps expands the returned dictations into a flat list of slots. Each slot holds
 * one pinyin syllable and a wait, and slots come in groups of four padded with nulls. The UI
 * thread keeps a state machine in mainState and posts play, stop and end messages to the looper of
 * PlaybackThread. That thread plays clips through the shared MediaPlayer and posts back to
 * MainHandler, which advances currentIndex. Pause, continue, previous/next, settings and exit
 * record clickedBeforeState and pendingPause so a later resume knows where to pick up.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataQueryManager;
import com.kk.kkyuwen.db.voice.VoiceDatabase;
import com.kk.kkyuwen.db.voice.VoiceTable;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.FontUtils;
import com.kk.kkyuwen.util.ScreenKeepAwake;
import com.kk.kkyuwen.util.Transliterator;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.ConfirmDialog;
import com.kk.kkyuwen.view.DictationResultDialog;
import com.kk.kkyuwen.view.DictationSettingDialog;
import com.kk.kkyuwen.view.TianZiView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity also receives the query result through BookDataManager.DataCallback.onResult and
 * handles every clickable view through onClick.
 */
public class DictationActivity extends BaseActivity implements OnClickListener, BookDataManager.DataCallback {
    /**
     * Key of the parcelable ArrayList of Dictation read in onCreate; a missing or empty list
     * finishes the activity at once.
     */
    public static final String EXTRA_WORDS = "words";
    /**
     * When true, buildSteps replaces spaces in each word's pinyin with "%" so it splits into
     * syllables, and the setting dialog is told to hide its extra settings.
     */
    public static final String EXTRA_NEW_WORDS = "new_words";
    /**
     * Read with a default of true and passed unchanged to the dictation query.
     */
    public static final String EXTRA_DISTINGUISH = "Distinguish";
    private static final String TAG = "DictationActivity";
    private static final boolean DEBUG = true;
    /**
     * Subdirectory of the application cache directory where playVoice writes each clip before
     * handing it to the MediaPlayer.
     */
    private static final String VOICE_DIR = "/voice/";
    /**
     * Bundle keys used by sendPlayMessage for the syllable, its wait in milliseconds and the send
     * time.
     */
    private static final String KEY_VOICE_NAME = "voice_name";
    private static final String KEY_INTERVAL = "Interval";
    private static final String KEY_TIME = "time";
    /**
     * Current dictation settings: buildSteps uses repeatNumber, expressionCount, type and
     * interval, and repeatNumber also fixes getStepGroupSize.
     */
    SettingDao.DictationSettings settings;
    private Handler mainHandler;
    /**
     * Set when settings are confirmed during a session; showResult then reloads the words instead
     * of only resetting progress.
     */
    boolean settingsChanged;
    private Typeface hanziTypeface;
    private Typeface pinyinTypeface;
    private boolean distinguish;
    /**
     * Trace appended by lifecycle callbacks, click handlers and the playback thread; onStop
     * reports it when an unexpected-state branch wrote to it.
     */
    String debugLog = "";
    private ScreenKeepAwake screenLock;
    private Button backButton;
    private TextView lengthText;
    private TextView startText;
    private TextView pauseText;
    private TextView settingText;
    private TextView kewenNameText;
    private TextView continueText;
    private TextView showResultText;
    private ImageView lastButton;
    private ImageView nextButton;
    private LinearLayout centerLine;
    private LinearLayout wordLine;
    private LinearLayout expressionLine;
    private ImageView pinyinCutLine;
    private ProgressBar stepBar;
    /**
     * Index into steps of the slot being shown or played; findStepFrom moves it forward to the
     * next non-null slot.
     */
    private int currentIndex;
    /**
     * Created on the UI thread and released in onDestroy, but reset, prepared and started on the
     * playback thread.
     */
    private MediaPlayer mediaPlayer;
    private DictationResultDialog resultView;
    private View endPrompt;
    /**
     * Side in pixels of the square centre area, five sixths of the screen width; every width and
     * text size in showStep and showStepBlank scales from it.
     */
    private int layoutSize;
    /**
     * Set when onStop pauses running playback, so onRestart resumes only that case.
     */
    private boolean pausedByStop;
    /**
     * Drops clicks that arrive while onClick is still handling an earlier one.
     */
    private boolean clickBusy;
    private boolean newWordsMode;
    private PlaybackThread speechThread;
    /**
     * Query result: buildSteps reads it and the result dialog shows it.
     */
    private ArrayList<Dictation> loadedWords;
    /**
     * The intent's word list, kept so loadWords can send it again after a settings change.
     */
    ArrayList<Dictation> words;
    /**
     * Count of numbered steps, one per word group that produces audio; it is the progress bar
     * maximum and the number of the last step.
     */
    private int stepCount;
    private String progressFormat;
    RelativeLayout firstPromptLine;
    /**
     * Built by buildSteps in fixed blocks of four slots, with null where a word has fewer
     * syllables or a block is left blank, so index arithmetic by groups stays aligned.
     */
    private List<DictationStep> steps;
    /**
     * Makes the back key and back button start the exit flow only once.
     */
    boolean exitRequested = false;
    private boolean destroyed;
    /**
     * UI-side states kept in mainState; stateName turns each into a log label. Playback runs
     * DEFAULT/IDLE, then PREFIX_IDLE while the prefix tone plays, then PLAYING_IDLE, with
     * PAUSED_IDLE, PAUSE_PREFIX_COMPLETE and END as side states.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREFIX_IDLE = 2;
    private static final int STATE_PREFIX_DONE = 3;
    private static final int STATE_PLAYING_IDLE = 4;
    private static final int STATE_PAUSED_IDLE = 5;
    private static final int STATE_END = 6;
    private static final int STATE_PLAY_SUFFIX = 7;
    private static final int STATE_END_SUFFIX = 8;
    private static final int STATE_PAUSE_PREFIX_COMPLETE = 9;
    private int mainState = 0;
    /**
     * State saved when pause, settings or exit interrupts the session; continue and cancel paths
     * read it to choose how to resume.
     */
    private int clickedBeforeState;
    /**
     * Floor of the last-repeat wait in computeLastDelay, and the wait after the single-word lead
     * slot in type 1.
     */
    private static final int PREFIX_DURATION = 2000;
    /**
     * Wait in milliseconds after each syllable that is not the last of its word.
     */
    private static final int CHAR_INTERVAL = 400;
    /**
     * Size factors: LARGE widens the area used for measuring, SMALL shrinks the expression line
     * against the main word line, and MEDIUM shrinks both.
     */
    private static final float LARGE_SCALE = 1.2f;
    private static final float SMALL_SCALE = 0.8f;
    private static final float MEDIUM_SCALE = 0.9f;
    /**
     * Message codes shared by the messages posted to the playback thread and those posted back to
     * MainHandler.
     */
    private static final int MESSAGE_TYPE_PLAY = 1;
    private static final int MESSAGE_TYPE_STOP = 2;
    private static final int MESSAGE_TYPE_PREFIX_COMPLETE = 3;
    private static final int MESSAGE_TYPE_END = 4;
    private static final int MESSAGE_TYPE_SUFFIX_END = 5;
    /**
     * Set when previous or next is pressed while paused: the stop request abandons the paused
     * clip, so a resume must replay from currentIndex instead of calling continueSpeech.
     */
    private boolean pendingPause;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debugLog += "\n" + System.currentTimeMillis() + "  " + "onCreate";

        setContentView(R.layout.dictation);

        screenLock = new ScreenKeepAwake(getWindow());
        // 30 * 60 * 1000 = 1,800,000 ms, so the screen is held awake for at most thirty minutes.
        screenLock.acquire(30 * 60 * 1000L);
        words = getIntent().getParcelableArrayListExtra(EXTRA_WORDS);
        newWordsMode = getIntent().getBooleanExtra(EXTRA_NEW_WORDS, false);
        distinguish = getIntent().getBooleanExtra(EXTRA_DISTINGUISH, true);
        // With no words, no views, settings or threads are set up; every later method assumes the
        // fields assigned in this branch.
        if (words != null && words.size() > 0) {
            backButton = (Button) findViewById(R.id.dictation_title_back_button);
            startText = (TextView) findViewById(R.id.dictation_start_text);
            pauseText = (TextView) findViewById(R.id.dictation_pause_text);
            kewenNameText = (TextView) findViewById(R.id.dictation_kewen_name);
            continueText = (TextView) findViewById(R.id.dictation_continue_text);
            centerLine = (LinearLayout) findViewById(R.id.dictation_center_line);
            wordLine = (LinearLayout) findViewById(R.id.dictation_word_line);
            pinyinCutLine = (ImageView) findViewById(R.id.dictation_pinyin_cut_line);
            expressionLine = (LinearLayout) findViewById(R.id.dictation_expression_line);
            stepBar = (ProgressBar) findViewById(R.id.dictation_step_bar);
            lengthText = (TextView) findViewById(R.id.dictation_length_text);
            settingText = (TextView) findViewById(R.id.dictation_setting);
            endPrompt = findViewById(R.id.dictation_end_prompt);
            showResultText = (TextView) findViewById(R.id.dictation_show_result);
            lastButton = (ImageView) findViewById(R.id.dictation_the_last);
            nextButton = (ImageView) findViewById(R.id.dictation_the_next);
            firstPromptLine = (RelativeLayout) findViewById(R.id.dictation_first_prompt_line);

            steps = new ArrayList<DictationStep>();
            progressFormat = getResources().getString(R.string.dictation_progress_text);
            hanziTypeface = FontUtils.getTypeface(this, FontUtils.TYPE_HANZI);
            pinyinTypeface = FontUtils.getTypeface(this, FontUtils.TYPE_PINYIN);
            settings = SettingDao.getDictationSettings(this);

            // The title comes from the first word's info.
            kewenNameText.setText(words.get(0).mWordInfo.mKewenName);
            // Only starts the asynchronous load; steps stays empty until onResult arrives.
            loadWords(words, settings.expressionCount);

            // 设置控件的监听
            backButton.setOnClickListener(this);
            settingText.setOnClickListener(this);
            startText.setOnClickListener(this);
            pauseText.setOnClickListener(this);
            continueText.setOnClickListener(this);
            showResultText.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            lastButton.setOnClickListener(this);

            // For example, a 1080 px wide screen gives a 900 px square.
            layoutSize = AppUtils.getScreenWidth(this) * 5 / 6;
            LayoutParams layoutParams = (LayoutParams) centerLine.getLayoutParams();
            layoutParams.width = layoutSize;
            layoutParams.height = layoutSize;
            centerLine.setLayoutParams(layoutParams);

            // The thread assigns its handler inside run, so the handler can still be null just
            // after start; sendStopMessage checks for that.
            speechThread = getSpeechThread();
            mainHandler = new MainHandler();
            mediaPlayer = new MediaPlayer();
            getSpeechThread();
            showVolumeDialog();
        } else {
            finish();
        }
    }

    @Override
    protected boolean isVolumeDialogEnabled() {
        // The base class's volume dialog is allowed only in the idle state, before dictation
        // starts or after a reset.
        return mainState == STATE_IDLE;
    }

    /**
     * Scans from startIndex, with negatives clamped to 0, for the first non-null slot, moves
     * currentIndex there and returns it. When only nulls remain, it returns null and leaves
     * currentIndex unchanged. For example, slots [null, A, …] searched from 0 set currentIndex to
     * 1.
     */
    private DictationStep findStepFrom(int startIndex) {
        DictationStep step = null;
        final int len = steps.size();
        if (startIndex < 0) startIndex = 0;
        for (int i = startIndex; i < len; i++) {
            if (steps.get(i) != null) {
                currentIndex = i;
                step = steps.get(currentIndex);
                break;
            }
        }
        return step;
    }

    /**
     * Creates and starts the playback thread on the first call; later calls return the same
     * instance.
     */
    public PlaybackThread getSpeechThread() {
        if (speechThread == null) {
            speechThread = new PlaybackThread();
            speechThread.start();
        }
        return speechThread;
    }

    // 显示开始听写的提示
    private void showFirstPrompt() {
        firstPromptLine.setVisibility(View.VISIBLE);
        final int count = firstPromptLine.getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child of the prompt overlay gets its own start listener, so tapping any part of
            // it starts dictation.
            firstPromptLine.getChildAt(i).setOnClickListener(new DictationStartClickListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        debugLog += "\n" + System.currentTimeMillis() + "  " + "onResume";
        // Lets an open result dialog update itself when the activity comes back to the front.
        if (resultView != null) {
            resultView.refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        debugLog += "\n" + System.currentTimeMillis() + "  " + "onPause";
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        debugLog += "\n" + System.currentTimeMillis() + "  " + "onRestart";
        // Resumes only the playback that onStop paused; a session the user paused stays paused.
        if (pausedByStop) {
            pausedByStop = false;
            continuePlay();
        }
    }

    @Override
    protected void onStop() {
        debugLog += "\n" + System.currentTimeMillis() + "  " + "onStop" + " \n\n";
        // Only traces that contain the marker written by the unexpected-state branches and by
        // stateName are thrown in debug builds and reported; the reported location is this method.
        if (debugLog.contains("错误")) {
            DebugUtils.throwIfDebuggableWithMessage(debugLog);
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), debugLog);
        }
        // Only clip playback is paused here; in any other state, including the prefix tone,
        // nothing changes.
        if (STATE_PLAYING_IDLE == mainState) {
            pausedByStop = true;
            pausePlayback();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set first so that query results arriving afterwards are dropped in onResult.
        destroyed = true;
        super.onDestroy();
        debugLog += "\n" + System.currentTimeMillis() + "  " + "onDestroy";
        // Quitting the looper ends the thread's run method; the handler is null if the thread
        // never got past Looper.prepare.
        if (speechThread != null && speechThread.handler != null) {
            speechThread.handler.getLooper().quit();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Releases the wake hold acquired in onCreate.
        screenLock.release();
    }

    // 加载听写的词语
    void loadWords(ArrayList<Dictation> words, int expressionCount) {
        // The result arrives asynchronously in onResult under token 3017, which must match
        // the case there.
        DataQueryManager queryManager = DataQueryManager.getInstance();
        queryManager.getDictations(
                3017,
                words,
                settings.expressionCount,
                // The word level: word groups up to the current book's grade (levels 1..6).
                UserManager.getDbCache(this).gradeId,
                distinguish,
                26L,
                this
        );
    }

    @Override
    public void onResult(int token, Object data) {
        if (destroyed) {
            return;
        }
        switch (token) {
            case 3017:
                // The result for this token is expected to be an ArrayList of Dictation.
                loadedWords = (ArrayList<Dictation>) data;
                // An empty or missing result ends the activity, because no steps could be built.
                if (loadedWords == null || loadedWords.size() == 0) {
                    finish();
                    return;
                }
                // Steps and progress are always rebuilt. While the result dialog is showing,
                // dictation does not start.
                buildSteps();
                resetProgress();
                if (resultView == null || !resultView.isShowing()) {
                    // On a first run the prompt overlay is shown and its children start dictation;
                    // otherwise dictation begins at once.
                    if (SettingDao.isDictationFirstPrompt(this)) {
                        showFirstPrompt();
                    } else {
                        startDictation();
                    }
                }
                break;
            default:
                // Any other token is a programming error, surfaced only in debug builds.
                DebugUtils.throwIfDebuggableWithCode(token);
        }
    }

    // 构建听写步骤
    private void buildSteps() {
        // 清除以前的步骤内容
        steps.clear();
        // stepCount restarts at 0 and rises once per word group that yields audio, on the group's
        // first repeat.
        stepCount = 0;

        // Each word with a non-null mWordInfo adds exactly eight slots (two blocks of four) for
        // every pair of group index i and repeat j. Each group therefore spans repeatNumber * 8
        // slots, which is getStepGroupSize. For example, repeatNumber 2 and expressionCount 2 give
        // 32 slots per word.
        for (Dictation dictation : loadedWords) {
            if (newWordsMode) {
                // Rewrites the stored pinyin in place; a later rebuild finds no spaces left, so
                // repeating it changes nothing.
                dictation.mWordInfo.mWordPinyin = dictation.mWordInfo.mWordPinyin.replace(" ", "%");
            }
            Word zi = dictation.mWordInfo;
            if (zi != null) {
                for (int i = 0; i < settings.expressionCount; i++) {
                    for (int j = 0; j < settings.repeatNumber; j++) {
                        // When the word has a group at index i, that group's syllables are
                        // dictated; when it has none, only i == 0 dictates the bare word and later
                        // indexes become blank groups.
                        if (dictation.mArrayCizus != null &&
                                dictation.mArrayCizus.length > i) {
                            Word Cizu = dictation.mArrayCizus[i];
                            if (i < dictation.mArrayCizus.length) {
                                // Counted only at j == 0, so all repeats of one group share the
                                // same step number.
                                if (j == 0) stepCount++;

                                // With type 1 the lead block reads the single word's syllables;
                                // any other type leaves the lead block empty.
                                if (settings.type == 1) {
                                    String ziPinyins[] = zi.mWordPinyin.split("%");
                                    addSteps(stepCount, ziPinyins, PREFIX_DURATION, zi, Cizu);
                                } else {
                                    // blank first step
                                    addEmptySteps();
                                }
                                // Only the final repeat gets the longer wait from
                                // computeLastDelay; earlier repeats wait getWordDelay.
                                if (j == settings.repeatNumber - 1) {
                                    String CizuPinyins[] = Cizu.mWordPinyin.split("%");
                                    addSteps(stepCount, CizuPinyins, computeLastDelay(Cizu, settings.repeatNumber), zi, Cizu);
                                } else {
                                    String CizuPinyins[] = Cizu.mWordPinyin.split("%");
                                    addSteps(stepCount, CizuPinyins, getWordDelay(dictation.mWordInfo), zi, Cizu);
                                }
                            } else {
                                addEmptySteps();
                                addEmptySteps();
                            }
                        } else {
                            // A word without groups dictates itself with a null Cizu, so showStep
                            // hides the expression line; here the audio block comes first and the
                            // empty block second.
                            if (i == 0) {
                                if (j == 0) stepCount++;
                                if (j == settings.repeatNumber - 1) {
                                    String ziPinyins[] = dictation.mWordInfo.mWordPinyin.split("%");
                                    addSteps(stepCount, ziPinyins, computeLastDelay(dictation.mWordInfo, settings.repeatNumber), zi, null);
                                } else {
                                    String ziPinyins[] = dictation.mWordInfo.mWordPinyin.split("%");
                                    addSteps(stepCount, ziPinyins, getWordDelay(dictation.mWordInfo), zi, null);
                                }
                                addEmptySteps();
                            } else {
                                // Indexes beyond 0 fill eight nulls so every group keeps the same
                                // width.
                                addEmptySteps();
                                addEmptySteps();
                            }
                        }
                    }
                }
            }
        }
    }

    // 添加听写步骤
    private void addSteps(int step, String[] pinyins, int sleep, Word zi, Word Cizu) {
        // Always appends exactly four slots: one per syllable up to four, then nulls; syllables
        // past the fourth are dropped. Inner syllables wait CHAR_INTERVAL and only the last
        // carries sleep. For example, ["ni","hao"] with 6000 gives [ni/400, hao/6000, null, null].
        for (int i = 0; i < 4; i++) {
            if (i < pinyins.length) {
                if (i == pinyins.length - 1) {
                    steps.add(new DictationStep(step, pinyins[i], sleep, zi, Cizu));
                } else {
                    steps.add(new DictationStep(step, pinyins[i], CHAR_INTERVAL, zi, Cizu));
                }
            } else {
                steps.add(null);
            }
        }
    }

    /**
     * Four nulls keep a block the same width as one filled by addSteps.
     */
    private void addEmptySteps() {
        for (int i = 0; i < 4; i++) {
            steps.add(null);
        }
    }

    /**
     * 获取听写的时长间隔
     */
    public int getWordDelay(Word zi) {
        // A fixed 6000 ms after each repeat except the last, whatever the word.
        return 6000;
    }

    // 计算最后一遍的听写时长间隔
    private int computeLastDelay(Word Cizu, int repeatNumber) {
        // The total time is interval multiplied by mBihuashu, minus the 6000 ms already spent on
        // each earlier repeat, with PREFIX_DURATION as the floor. For example, interval 1000 and
        // mBihuashu 15 give 9000 with two repeats and 3000 with three; with mBihuashu 5 and two
        // repeats the result becomes 2000.
        int delay = settings.interval * Cizu.mBihuashu - 6000 * (repeatNumber - 1);
        if (delay < PREFIX_DURATION) {
            delay = PREFIX_DURATION;
        }
        return delay;
    }

    // 显示听写
    private void showStep(DictationStep step) {
        // A null or incomplete step, or one numbered past stepCount, leaves the display as it was.
        if (step == null || !step.hasValidContent() || step.step > stepCount) return;
        // The divider is shown only in the blank view, so it is hidden here.
        pinyinCutLine.setVisibility(View.GONE);
        // 显示或隐藏词语行
        if (step.Cizu == null) {
            expressionLine.setVisibility(View.GONE);
            expressionLine.setOnClickListener(null);
            expressionLine.setEnabled(false);
        } else {
            expressionLine.setVisibility(View.VISIBLE);
            // Tapping the expression line opens its detail page; the listener is replaced on every
            // call.
            expressionLine.setOnClickListener(new WordClickListener(step.Cizu));
            expressionLine.setEnabled(true);
        }
        int ziCount = step.zi.mWord.length();
        String[] ziPinyins = step.zi.mWordPinyin.split("%");
        // Each character needs exactly one syllable; on a mismatch debug builds throw and other
        // builds return with the display as set so far.
        if (ziCount != ziPinyins.length) {
            DebugUtils.throwIfDebuggableWithMessage(step.zi.mWord + " pinyin length is not hanzi length");
            return;
        }
        wordLine.setOnClickListener(new WordClickListener(step.zi));
        wordLine.setEnabled(true);
        if (step.Cizu != null) {
            int CizuCount = step.Cizu.mWord.length();
            String[] CizuPinyins = step.Cizu.mWordPinyin.split("%");
            if (CizuCount != CizuPinyins.length) {
                DebugUtils.throwIfDebuggableWithMessage(step.Cizu.mWord + " pinyin length is not hanzi length");
                return;
            }
            // 计算词语汉字的宽度和字体大小
            float hanziWidth = getResources().getDimension(R.dimen.dictation_word_hanzi_max_length) * SMALL_SCALE;
            int hanziSize = (int) (calcHanziWidth(expressionLine, step.Cizu.mWord, hanziWidth) * SMALL_SCALE);
            float hanziMaxSize = getResources().getDimension(R.dimen.dictation_word_hanzi_text_max_size) * SMALL_SCALE;
            // The text size is 0.83 of the square cell, capped at the scaled maximum.
            float hanziTextSize = atLeast(hanziSize, hanziMaxSize);

            LayoutParams hanziLineParams = new LayoutParams(hanziSize, hanziSize);
            hanziLineParams.setMargins(0, 0, 0, 0);

            // 计算词语拼音的宽度
            float pinyinWidth = layoutSize * SMALL_SCALE * MEDIUM_SCALE;

            // 计算词语汉字拼音的字体尺寸
            float pinyinTextSize = calcPinyinTextSize(CizuPinyins, pinyinWidth, getResources().getDimension(R.dimen.dictation_word_pinyin_text_max_size) * SMALL_SCALE);

            int gap = calcInnerPadding(expressionLine, CizuPinyins, hanziSize, pinyinWidth, pinyinTextSize);
            int paddingBottom = calcPadding(false, CizuCount, gap);
            expressionLine.setPadding(gap, 0, gap, paddingBottom);
            expressionLine.setLayoutParams(new LinearLayout.LayoutParams((int) pinyinWidth, LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < CizuCount; i++) {
                expressionLine.setVisibility(View.VISIBLE);
                // The per-character child views come from the layout; characters beyond the number
                // of children are skipped.
                LinearLayout zivLine = (LinearLayout) expressionLine.getChildAt(i);
                if (zivLine == null) {
                    continue;
                }
                zivLine.setVisibility(View.VISIBLE);
                TextView pinyin = (TextView) zivLine.getChildAt(0);
                pinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinyinTextSize);
                pinyin.setText(CizuPinyins[i]);
                pinyin.setVisibility(View.VISIBLE);
                pinyin.setSingleLine();
                pinyin.setTypeface(pinyinTypeface);
                TextView hanzi = (TextView) zivLine.getChildAt(1);
                hanzi.setTextSize(TypedValue.COMPLEX_UNIT_PX, hanziTextSize);
                hanzi.setLayoutParams(hanziLineParams);
                hanzi.setPadding(0, 0, 0, 0);
                hanzi.setTypeface(hanziTypeface);
                hanzi.setText(step.Cizu.mWord.subSequence(i, i + 1));
                hanzi.setVisibility(View.VISIBLE);
            }
            // Clears children left over from a longer previous group.
            hideExtraChildren(expressionLine, CizuCount);
        }
        // 计算字的宽度和字体大小
        float hanziWidth = getResources().getDimension(R.dimen.dictation_word_hanzi_max_length) * MEDIUM_SCALE;
        int hanziSize = (int) (calcHanziWidth(wordLine, step.zi.mWord, hanziWidth) * MEDIUM_SCALE);
        float hanziMaxSize = getResources().getDimension(R.dimen.dictation_word_hanzi_text_max_size) * MEDIUM_SCALE;
        float hanziTextSize = atLeast(hanziSize, hanziMaxSize);

        LayoutParams hanziLineParams = new LayoutParams(hanziSize, hanziSize);
        // The two negations cancel, leaving a bottom margin of one twelfth of hanziMaxSize; for
        // example, 96 px gives 8 px.
        hanziLineParams.setMargins(0, 0, 0, -(-(int) (hanziMaxSize / 3 / 4)));

        // For example, 900 px gives 900 * 0.81 = 729 px.
        float pinyinWidth = layoutSize * MEDIUM_SCALE * MEDIUM_SCALE;
        float pinyinTextSize = calcPinyinTextSize(ziPinyins, pinyinWidth, getResources().getDimension(R.dimen.dictation_word_pinyin_text_max_size) * MEDIUM_SCALE);
        int gap = calcInnerPadding(wordLine, ziPinyins, hanziSize, pinyinWidth, pinyinTextSize);
        // calcPadding returns 0 for the word line, so only the left and right gap apply.
        int paddingBottom = calcPadding(true, ziCount, gap);
        wordLine.setPadding(gap, 0, gap, paddingBottom);
        wordLine.setLayoutParams(new LinearLayout.LayoutParams((int) pinyinWidth, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < ziCount; i++) {
            wordLine.setVisibility(View.VISIBLE);
            LinearLayout zivLine = (LinearLayout) wordLine.getChildAt(i);
            if (zivLine == null) {
                continue;
            }
            zivLine.setVisibility(View.VISIBLE);
            TextView pinyin = (TextView) zivLine.getChildAt(0);
            pinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinyinTextSize);
            pinyin.setText(ziPinyins[i]);
            pinyin.setVisibility(View.VISIBLE);
            pinyin.setSingleLine();
            pinyin.setTypeface(pinyinTypeface);
            // The second child of each word cell is a TianZiView, which takes an int text size.
            TianZiView hanzi = (TianZiView) zivLine.getChildAt(1);
            hanzi.setTextSize((int) hanziTextSize);
            hanzi.setHanziText(step.zi.mWord.subSequence(i, i + 1));
            hanzi.setVisibility(View.VISIBLE);
        }
        // Hides and clears cells past the current word's length.
        hideExtraWordViews(ziCount);
    }

    // 显示空白的听写
    private void showStepBlank(DictationStep step) {
        // Same guard as showStep; an invalid step leaves the display unchanged.
        if (step == null || !step.hasValidContent() || step.step > stepCount) return;

        // 显示或隐藏词语行和分割线
        if (step.Cizu == null) {
            expressionLine.setVisibility(View.GONE);
            pinyinCutLine.setVisibility(View.GONE);
            expressionLine.setOnClickListener(null);
        } else {
            expressionLine.setVisibility(View.VISIBLE);
            pinyinCutLine.setVisibility(View.VISIBLE);
            expressionLine.setOnClickListener(null);
        }
        int ziCount = step.zi.mWord.length();
        String[] Zipinyins = step.zi.mWordPinyin.split("%");
        if (ziCount != Zipinyins.length) {
            DebugUtils.throwIfDebuggableWithMessage(step.zi.mWord + " pinyin length is not hanzi length");
            return;
        }
        // Both lines are disabled while blank, so taps cannot open detail pages during playback.
        expressionLine.setEnabled(false);
        wordLine.setEnabled(false);
        if (step.Cizu != null) {
            int CizuCount = step.Cizu.mWord.length();
            String[] CizuPinyins = step.Cizu.mWordPinyin.split("%");
            if (CizuCount != CizuPinyins.length) {
                DebugUtils.throwIfDebuggableWithMessage(step.Cizu.mWord + " pinyin length is not hanzi length");
                return;
            }
            // 计算词语的宽度
            float pinyinWidth = layoutSize * SMALL_SCALE * MEDIUM_SCALE;
            // 计算词语拼音的字体尺寸
            float pinyinTextSize = calcPinyinTextSize(CizuPinyins, pinyinWidth, getResources().getDimension(R.dimen.dictation_word_pinyin_text_max_size) * SMALL_SCALE);
            // Uses calcSideMargin, which ignores the hanzi cell width and sets no minimum gap,
            // since the characters are hidden here.
            int gap = calcSideMargin(expressionLine, CizuPinyins, pinyinWidth, pinyinTextSize);
            int paddingBottom = calcGap(CizuCount, gap);
            expressionLine.setPadding(gap, 0, gap, paddingBottom);
            expressionLine.setLayoutParams(new LinearLayout.LayoutParams((int) pinyinWidth, LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < CizuCount; i++) {
                expressionLine.setVisibility(View.VISIBLE);
                LinearLayout zivLine = (LinearLayout) expressionLine.getChildAt(i);
                zivLine.setVisibility(View.VISIBLE);
                TextView pinyin = (TextView) zivLine.getChildAt(0);
                pinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinyinTextSize);
                pinyin.setText(CizuPinyins[i]);
                pinyin.setVisibility(View.VISIBLE);
                pinyin.setSingleLine();
                pinyin.setTypeface(pinyinTypeface);
                TextView hanzi = (TextView) zivLine.getChildAt(1);
                // The characters are hidden, so only the pinyin shows during playback.
                hanzi.setVisibility(ImageView.GONE);
            }
            hideExtraChildren(expressionLine, CizuCount);
        }
        // 计算字的宽度
        float pinyinWidth = layoutSize * MEDIUM_SCALE * MEDIUM_SCALE;
        float pinyinTextSize = calcPinyinTextSize(Zipinyins, pinyinWidth, getResources().getDimension(R.dimen.dictation_word_pinyin_text_max_size) * MEDIUM_SCALE);
        int gap = calcSideMargin(wordLine, Zipinyins, pinyinWidth, pinyinTextSize);
        int paddingBottom = calcGap(ziCount, gap);
        wordLine.setPadding(gap, 0, gap, paddingBottom);
        wordLine.setLayoutParams(new LinearLayout.LayoutParams((int) pinyinWidth, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < ziCount; i++) {
            wordLine.setVisibility(View.VISIBLE);
            LinearLayout zivLine = (LinearLayout) wordLine.getChildAt(i);
            // A missing cell ends the method here, so hideExtraWordViews is not reached in that
            // case.
            if (zivLine == null) {
                return;
            }
            zivLine.setVisibility(View.VISIBLE);
            TextView pinyin = (TextView) zivLine.getChildAt(0);
            pinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinyinTextSize);
            pinyin.setText(Zipinyins[i]);
            pinyin.setVisibility(View.VISIBLE);
            pinyin.setSingleLine();
            pinyin.setTypeface(pinyinTypeface);
            zivLine.getChildAt(1).setVisibility(ImageView.GONE);
        }
        hideExtraWordViews(ziCount);
    }

    // 隐藏多余的字的拼音和汉字
    private void hideExtraWordViews(int from) {
        // Cells from index from onward are hidden and emptied, so a shorter word shows nothing
        // left over from a longer one.
        if (wordLine.getChildCount() > from) {
            for (int i = from; i < wordLine.getChildCount(); i++) {
                LinearLayout zivLine = (LinearLayout) wordLine.getChildAt(i);
                zivLine.setVisibility(View.GONE);
                TextView pinyin = (TextView) zivLine.getChildAt(0);
                pinyin.setText("");
                TianZiView hanzi = (TianZiView) zivLine.getChildAt(1);
                hanzi.setHanziText("");
            }
        }
    }

    // 隐藏多余的词语汉字和拼音
    private void hideExtraChildren(LinearLayout line, int from) {
        // Same as hideExtraWordViews, for a line whose second cell child is a plain TextView.
        if (line.getChildCount() > from) {
            for (int i = from; i < line.getChildCount(); i++) {
                LinearLayout zivLine = (LinearLayout) line.getChildAt(i);
                zivLine.setVisibility(View.GONE);
                TextView pinyin = (TextView) zivLine.getChildAt(0);
                pinyin.setText("");
                TextView hanzi = (TextView) zivLine.getChildAt(1);
                hanzi.setText("");
            }
        }
    }

    private int calcGap(int ziCount, int gap) {
        // gap * count * 2/3, with 2/5 for two characters and 2/4 for three, using integer
        // division. For example, a gap of 30 gives 24 for two characters, 45 for three and 80 for
        // four.
        int paddingBottom = gap * ziCount * 2 / 3;
        if (ziCount == 2) paddingBottom = gap * ziCount * 2 / 5;
        else if (ziCount == 3) paddingBottom = gap * ziCount * 2 / 4;
        return paddingBottom;
    }

    /**
     * Returns 0 for the word line. For the expression line it is gap * count, or 2/5 of that for
     * two characters and 2/3 for three. For example, a gap of 30 gives 24, 60 and 120 for two,
     * three and four characters.
     */
    private int calcPadding(boolean isWord, int beforeLength, int gap) {
        int paddingBottom = 0;
        if (!isWord) {
            paddingBottom = gap * beforeLength;
            if (beforeLength == 2) paddingBottom = gap * beforeLength * 2 / 5;
            else if (beforeLength == 3) paddingBottom = gap * beforeLength * 2 / 3;
        }
        return paddingBottom;
    }

    private int calcSideMargin(LinearLayout line, String[] pinyins, float width, float textSize) {
        int pinyinWidth = calcPinyinWidth(line, pinyins, textSize);
        // Spreads the width left after all pinyin columns over count + 1 spaces, then halves it.
        // For example, width 648, column 40 and two syllables give (648 - 80) / 3 / 2 = 94.
        return (int) ((width - pinyinWidth * pinyins.length) / (pinyins.length + 1) / 2f);
    }

    // 计算内边距
    private int calcInnerPadding(LinearLayout line, String[] pinyins, int hanziWidth, float width, float textSize) {
        // Each column is as wide as the wider of the pinyin estimate and the hanzi cell; the width
        // left over is spread as in calcSideMargin.
        int pinyinWidth = calcPinyinWidth(line, pinyins, textSize);
        if (pinyinWidth > hanziWidth) {
            hanziWidth = pinyinWidth;
        }
        int gap = (int) ((width - hanziWidth * pinyins.length) / (pinyins.length + 1) / 2f);
        // The gap never falls below 5/720 of the screen width; for example, a 1080 px screen gives
        // 7 px.
        if (gap < AppUtils.getScreenWidth(this) * 5 / 720) {
            gap = AppUtils.getScreenWidth(this) * 5 / 720;
        }
        return gap;
    }

    // 计算拼音的尺寸
    private int calcPinyinWidth(LinearLayout line, String[] pinyins, float textSize) {
        float containWidth = layoutSize * LARGE_SCALE;
        // Starts from 1.2 * layoutSize, subtracts half of longest length * textSize * count, then
        // divides by count + 1 and by 2. For example, 1080 - 4 * 40 * 2 / 2 = 920, then 920 / 3 /
        // 2 = 153. The inner int cast truncates before dividing.
        return (int) ((float) (int) (containWidth - maxPinyinLength(pinyins) * textSize * pinyins.length / 2) / (pinyins.length + 1) / 2f);
    }

    private float atLeast(int hanziWidth, float minWidth) {
        // Returns the smaller of 0.83 * hanziWidth and minWidth; for example, 100 gives 83, but
        // with minWidth 80 it gives 80.
        float size = hanziWidth * 0.83f;
        if (size > minWidth) {
            size = minWidth;
        }
        return size;
    }

    // 计算汉字的宽度
    private int calcHanziWidth(LinearLayout line, String word, float maxWidth) {
        // Splits 1.2 * layoutSize into units, giving each character 2.5 units plus 1 unit of space
        // and adding one more unit; a character gets 2.5 units. For example, 1080 px and two
        // characters give 1080 / 8 * 2.5 = 337.5, then the cap at maxWidth applies.
        float hanziWidth = layoutSize * LARGE_SCALE / (word.length() * (2.5f + 1) + 1) * 2.5f;
        if (hanziWidth > maxWidth) {
            hanziWidth = maxWidth;
        }
        return (int) hanziWidth;
    }

    // 计算拼音的大小
    private float calcPinyinTextSize(String[] CizuPinyins, float pinyinWidth, float maxSize) {
        int length = maxPinyinLength(CizuPinyins);
        // The width per syllable divided by the longest syllable length, times 1.5, capped at
        // maxSize. For example, 648 / 2 / 4 * 1.5 = 121.5 before the cap.
        float pinyinTextSize = pinyinWidth / CizuPinyins.length / length * 1.5f;
        if (pinyinTextSize > maxSize) {
            pinyinTextSize = maxSize;
        }
        return pinyinTextSize;
    }

    private int maxPinyinLength(String[] pinyins) {
        // Longest syllable length in characters; 0 for an empty array.
        int maxLength = 0;
        for (String pinyin : pinyins) {
            if (pinyin.length() > maxLength) {
                maxLength = pinyin.length();
            }
        }
        return maxLength;
    }

    // 处理返回操作
    @Override
    public void onBackPressed() {
        // Later back presses do nothing once the exit flow has started.
        if (!exitRequested) {
            exitRequested = true;
            handleExit();
        }
    }

    private void handleExit() {
        // Before start or while idle the activity closes at once; otherwise a confirm dialog opens
        // and handleBackKey pauses playback and records clickedBeforeState for a later cancel.
        if (mainState == STATE_DEFAULT) {
            finish();
        } else {
            if (mainState == STATE_IDLE) {
                finish();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage(R.string.dictation_exit_dialog_prompt_text);
                dialog.setNegativeText(R.string.no);
                dialog.setPositiveText(R.string.yes);
                dialog.setNegativeListener(new DictationCancelClickListener(this, dialog));
                dialog.setPositiveListener(new DictationStopClickListener(this, dialog));
                dialog.show();
                // The cancel listener is attached after show; the dialog's own listeners are built
                // with this activity.
                dialog.setOnCancelListener(new DictationCancelListener(this));
                handleBackKey();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (!clickBusy) {
            // clickBusy is cleared at the end of this same call, so it only blocks clicks that
            // re-enter while a handler is running.
            clickBusy = true;
            if (view.equals(backButton)) {
                if (!exitRequested) {
                    exitRequested = true;
                    handleExit();
                }
            } else if (view.equals(startText)) {
                startDictation();
                // Each analytics event is sent after its action has run.
                Analytics.onEvent(this, "dictate_start_click");
            } else if (view.equals(settingText)) {
                showSetting();
                Analytics.onEvent(this, "dictate_setup_click");
            } else if (view.equals(pauseText)) {
                onPauseClick();
                Analytics.onEvent(this, "dictate_pause_click");
            } else if (view.equals(continueText)) {
                onContinueClick();
                Analytics.onEvent(this, "dictate_continue_click");
            } else if (view.equals(showResultText)) {
                showResult();
                Analytics.onEvent(this, "dictate_result_click");
            } else if (view.equals(lastButton)) {
                goPrevious();
                Analytics.onEvent(this, "dictate_last_click");
            } else if (view.equals(nextButton)) {
                goNext();
                Analytics.onEvent(this, "dictate_next_click");
            }
            clickBusy = false;
        }
    }

    // 去下一个词听写
    private void goNext() {
        // When paused, pendingPause makes the next continue replay the new position instead of
        // resuming the abandoned clip.
        if (mainState == STATE_PAUSED_IDLE || mainState == STATE_PAUSE_PREFIX_COMPLETE) {
            pendingPause = true;
        }
        // Stops any clip in flight; the playVoice loop then returns without posting a play
        // message.
        getSpeechThread().requestStop();
        // Jumps to the start of the next group of getStepGroupSize slots, skipping up to two empty
        // groups. For example, with repeatNumber 1 (groups of 8) and currentIndex 13, group 2
        // starts at 16; if slots 16–23 are null it tries 24, then 32.
        int next = currentIndex / getStepGroupSize() + 1;
        if (!hasStepsFrom(next * getStepGroupSize())) {
            next++;
            if (!hasStepsFrom(next * getStepGroupSize())) {
                next++;
            }
        }
        // Clamps to one past the last group; findStepFrom then finds nothing and the end branch
        // runs.
        if (next >= steps.size() / getStepGroupSize())
            next = steps.size() / getStepGroupSize();
        currentIndex = next * getStepGroupSize();
        DictationStep step = findStepFrom(currentIndex);
        if (step != null) {
            debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了下一个的按钮" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            updateCurrentStep();
            // While playing, the new step plays at once; right after the prefix the state also
            // switches to playing. While paused or during the prefix only the display moves, and
            // playback waits for continue or for the prefix to finish.
            if (mainState == STATE_PLAYING_IDLE) {
                getSpeechThread().markTime();
                sendPlayMessage(step);
            } else if (mainState == STATE_PREFIX_DONE) {
                getSpeechThread().markTime();
                mainState = STATE_PLAYING_IDLE;
                sendPlayMessage(step);
            } else if (mainState != STATE_PAUSED_IDLE && mainState != STATE_PREFIX_IDLE && mainState != STATE_PAUSE_PREFIX_COMPLETE) {
                debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了下一个的按钮—错误-2" + "  mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            }
        } else {
            // With no step left, a playing session is sent the end message.
            if (mainState == STATE_PLAYING_IDLE) {
                sendEndMessage();
            } else if (mainState == STATE_PREFIX_DONE) {
                sendEndMessage();
            } else if (mainState != STATE_PAUSED_IDLE && mainState != STATE_PREFIX_IDLE && mainState != STATE_PAUSE_PREFIX_COMPLETE) {
                debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了下一个的按钮—错误-3" + "  mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            }
        }
    }

    public boolean hasStepsFrom(int startIndex) {
        boolean hasStep = false;
        // A start index that is negative, or that leaves fewer than a full group of slots, gives
        // false.
        if (startIndex < 0 || startIndex > steps.size() - getStepGroupSize()) {
            return hasStep;
        }
        for (int i = startIndex; i < startIndex + getStepGroupSize(); i++) {
            DictationStep step = steps.get(i);
            if (step != null) {
                hasStep = true;
                break;
            }
        }
        return hasStep;
    }

    // 去上一个词听写
    private void goPrevious() {
        if (mainState == STATE_PAUSED_IDLE || mainState == STATE_PAUSE_PREFIX_COMPLETE) {
            pendingPause = true;
        }
        getSpeechThread().requestStop();
        // Mirror of goNext: moves back one group, skips up to two empty groups and stops at group
        // 0.
        int previous = currentIndex / getStepGroupSize() - 1;
        if (!hasStepsFrom(previous * getStepGroupSize())) {
            previous--;
            if (!hasStepsFrom(previous * getStepGroupSize())) {
                previous--;
            }
        }
        if (previous < 0) previous = 0;
        currentIndex = previous * getStepGroupSize();
        DictationStep step = findStepFrom(currentIndex);
        if (step != null) {
            debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了上一个" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            updateCurrentStep();
            if (mainState == STATE_PLAYING_IDLE) {
                getSpeechThread().markTime();
                sendPlayMessage(step);
            } else if (mainState == STATE_PREFIX_DONE) {
                getSpeechThread().markTime();
                mainState = STATE_PLAYING_IDLE;
                sendPlayMessage(step);
            } else if (mainState != STATE_PAUSED_IDLE && mainState != STATE_PREFIX_IDLE && mainState != STATE_PAUSE_PREFIX_COMPLETE) {
                debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了上一个-错误-2" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            }
        } else {
            // If no slot is found even from group 0, only the trace records it.
            debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了上一个-错误-3" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        }
    }

    // 显示听写批改结果
    private void showResult() {
        // A new result dialog is built each time; its continue button resets progress and restarts
        // through ReplayListener.
        resultView = new DictationResultDialog(this);
        resultView.setContinueListener(new ReplayListener());
        resultView.showResults(loadedWords);
        endPrompt.setVisibility(View.GONE);
        settingText.setClickable(true);
        // After confirmed settings the words are queried again and onResult rebuilds the steps;
        // otherwise the current steps are only reset to idle.
        if (settingsChanged) {
            settingsChanged = false;
            loadWords(words, settings.expressionCount);
        } else {
            resetProgress();
        }
    }

    // 处理继续按钮操作
    private void onContinueClick() {
        debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了继续按钮" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        // Paused during the prefix: if the prefix has finished meanwhile, clips start at
        // currentIndex; otherwise the state goes back to the prefix, so the prefix-complete
        // message starts playback.
        if (clickedBeforeState == STATE_PREFIX_IDLE) { // 播放提示音时候
            if (mainState == STATE_PAUSE_PREFIX_COMPLETE) {
                mainState = STATE_PLAYING_IDLE;
                getSpeechThread().markTime();
                playStepAt(currentIndex);
            } else if (mainState == STATE_PAUSED_IDLE) {
                mainState = STATE_PREFIX_IDLE;
                updateCurrentStep();
            } else {
                debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了继续按钮- 错误-1" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            }
        } else if (clickedBeforeState == STATE_PLAYING_IDLE) { // 播放听写时候
            // Paused during a clip: after previous or next the new position is replayed; otherwise
            // continuePlay lets the thread carry on.
            if (mainState == STATE_PAUSED_IDLE) {
                if (pendingPause) {
                    pendingPause = false;
                    mainState = STATE_PLAYING_IDLE;
                    getSpeechThread().markTime();
                    playStepAt(currentIndex);
                } else {
                    continuePlay();
                    updateCurrentStep();
                }
            } else {
                debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了继续按钮- 错误-2" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            }
        } else if (clickedBeforeState == STATE_PAUSED_IDLE) { // 播放暂停时候
            if (mainState == STATE_PAUSED_IDLE) {
                if (pendingPause) {
                    pendingPause = false;
                    mainState = STATE_PLAYING_IDLE;
                    getSpeechThread().markTime();
                    playStepAt(currentIndex);
                } else {
                    continuePlay();
                    updateCurrentStep();
                }
            } else if (mainState == STATE_PAUSE_PREFIX_COMPLETE) {
                if (pendingPause) {
                    pendingPause = false;
                    mainState = STATE_PLAYING_IDLE;
                    getSpeechThread().markTime();
                    playStepAt(currentIndex);
                } else {
                    mainState = STATE_PLAYING_IDLE;
                    getSpeechThread().markTime();
                    playStepAt(currentIndex);
                }
            } else {
                debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了继续按钮- 错误-4" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            }
        } else if (clickedBeforeState == STATE_PAUSE_PREFIX_COMPLETE) {
            // Both branches clear any pending flag and start playing from currentIndex.
            if (pendingPause) {
                pendingPause = false;
                mainState = STATE_PLAYING_IDLE;
                getSpeechThread().markTime();
                playStepAt(currentIndex);
            } else {
                mainState = STATE_PLAYING_IDLE;
                getSpeechThread().markTime();
                playStepAt(currentIndex);
            }
        } else {
            debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了继续按钮- 错误-5" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        }
    }

    // 处理暂停按钮的操作
    private void onPauseClick() {
        // Records the current state before pausing; pausing while already paused or after the end
        // changes nothing.
        clickedBeforeState = mainState;
        debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了暂停按钮" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        // Pausing refreshes the display, so the characters of the current step become visible.
        if (mainState == STATE_PLAYING_IDLE) {
            pausePlayback();
            updateCurrentStep();
        } else if (mainState == STATE_PREFIX_IDLE) {
            pausePlayback();
            updateCurrentStep();
        } else if (mainState != STATE_PAUSED_IDLE && mainState != STATE_END) {
            debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了暂停按钮 -错误" + "   mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        }
    }

    private void handleBackKey() {
        // Like onPauseClick but without the display refresh; the exit dialog covers the screen.
        clickedBeforeState = mainState;
        debugLog += "\n" + System.currentTimeMillis() + "  " + "点击返回键和返回按按钮" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        if (mainState == STATE_PLAYING_IDLE) {
            pausePlayback();
        } else if (mainState == STATE_PREFIX_IDLE) {
            pausePlayback();
        } else if (mainState != STATE_PAUSED_IDLE && mainState != STATE_PAUSE_PREFIX_COMPLETE && mainState != STATE_END) {
            debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了返回键和返回按按钮 -错误" + "   mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        }
    }

    /**
     * Called when the exit dialog is cancelled. It resumes the prefix and clip cases the same way
     * onContinueClick does, while sessions that were already paused or ended stay as they are.
     */
    final void onSettingCancelled() {
        debugLog += "\n" + System.currentTimeMillis() + "  " + "退出对话框取消" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        if (clickedBeforeState == STATE_PREFIX_IDLE) { // 播放提示音时候
            if (mainState == STATE_PAUSE_PREFIX_COMPLETE) {
                mainState = STATE_PLAYING_IDLE;
                getSpeechThread().markTime();
                playStepAt(currentIndex);
            } else if (mainState == STATE_PAUSED_IDLE) {
                mainState = STATE_PREFIX_IDLE;
                updateCurrentStep();
            } else {
                debugLog += "\n" + System.currentTimeMillis() + "  " + "退出对话框取消- 错误-1" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            }
        } else if (clickedBeforeState == STATE_PLAYING_IDLE) { // 播放听写时候
            if (mainState == STATE_PAUSED_IDLE) {
                if (pendingPause) {
                    pendingPause = false;
                    mainState = STATE_PLAYING_IDLE;
                    getSpeechThread().markTime();
                    playStepAt(currentIndex);
                } else {
                    continuePlay();
                    updateCurrentStep();
                }
            } else {
                debugLog += "\n" + System.currentTimeMillis() + "  " + "退出对话框取消- 错误-2" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            }
        } else if (clickedBeforeState != STATE_PAUSED_IDLE && clickedBeforeState != STATE_PAUSE_PREFIX_COMPLETE && clickedBeforeState != STATE_END) {
            debugLog += "\n" + System.currentTimeMillis() + "  " + "退出对话框取消- 错误-5" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        }
    }

    // 显示听写设置
    private void showSetting() {
        // Pauses playback before the dialog opens; SettingCallback resumes or restarts it once the
        // dialog answers.
        clickedBeforeState = mainState;
        debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了设置的按钮" + "   mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        if (mainState == STATE_PLAYING_IDLE) {
            pausePlayback();
        } else if (mainState == STATE_PREFIX_IDLE) {
            pausePlayback();
        } else if (mainState != STATE_PAUSED_IDLE && mainState != STATE_PAUSE_PREFIX_COMPLETE && mainState != STATE_IDLE) {
            debugLog += "\n" + System.currentTimeMillis() + "  " + "点击了设置的按钮-错误" + "    mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        }

        DictationSettingDialog settingDialog = new DictationSettingDialog(this);
        settingDialog.setListener(new SettingCallback());
        settingDialog.show(settings);
        // In new-words mode the dialog hides its extra settings.
        settingDialog.hideExtraSettings(newWordsMode);
    }

    private String stateName(int state) {
        String stateName;
        switch (state) {
            case STATE_DEFAULT:
                stateName = "MAIN_STATE_DEFAULT ";
                break;
            case STATE_IDLE:
                stateName = "MAIN_STATE_STOP ";
                break;
            case STATE_PREFIX_IDLE:
                stateName = "MAIN_STATE_PLAY_PREFIX ";
                break;
            case STATE_PREFIX_DONE:
                stateName = "MAIN_STATE_PLAY_PREFIX_COMPLETE ";
                break;
            case STATE_PLAYING_IDLE:
                stateName = "MAIN_STATE_PLAY ";
                break;
            case STATE_PAUSED_IDLE:
                stateName = "MAIN_STATE_PAUSE ";
                break;
            case STATE_END:
                stateName = "MAIN_STATE_END ";
                break;
            case STATE_PLAY_SUFFIX:
                stateName = "MAIN_STATE_PLAY_SUFFIX ";
                break;
            case STATE_END_SUFFIX:
                stateName = "MAIN_STATE_END_SUFFIX ";
                break;
            case STATE_PAUSE_PREFIX_COMPLETE:
                stateName = "MAIN_STATE_PAUSE_PREFIX_COMPLETE ";
                break;
            default:
                // Unknown values get the same marker that onStop searches the trace for, followed
                // by the number.
                stateName = "错误:" + state;
        }
        return stateName;
    }

    /**
     * Worker thread with its own Looper that plays audio. Its state field uses constants separate
     * from the activity's. The UI thread writes it through requestStop, requestPause and
     * continueSpeech, and the polling loops in playVoice read and reset it.
     */
    class PlaybackThread extends Thread {
        private static final int STATE_IDLE = 0;
        private static final int STATE_PLAYING = 1;
        private static final int STATE_PAUSE_REQUESTED = 2;
        private static final int STATE_DONE = 4;
        private static final int STATE_STOP_REQUESTED = 5;
        public Handler handler;
        int state;
        /**
         * Set by markTime and continueSpeech and cleared to 0 by requestStop and requestPause.
         */
        long startTime;

        private PlaybackThread() {
        }

        @Override
        public void run() {
            // Looper.prepare must come before the handler is created so the handler binds to this
            // thread's queue; loop blocks until onDestroy quits it.
            Looper.prepare();
            handler = new DictationMessageHandler(this);
            Looper.loop();
        }

        /**
         * Turns the syllable into a file name, writes the clip bytes from VoiceDatabase to the
         * cache, waits for the current sound, then plays the clip. It then waits for the clip's
         * duration plus sleep while polling for pause or stop. A full wait posts
         * MESSAGE_TYPE_PLAY, so MainHandler moves to the next slot.
         */
        void playVoice(String voiceName, int sleep, int step) {
            // 写文件
            String zhCnName = Transliterator.transliterate(voiceName);
            String dirPath = UserManager.application.getCacheDir().getAbsolutePath() + VOICE_DIR;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String filePath = dirPath + zhCnName;
            File file = new File(filePath);
            // An older copy is deleted so the file holds only the bytes read now.
            if (file.exists()) {
                file.delete();
            }
            VoiceTable.VoiceRecord voiceRecord = VoiceDatabase.getInstance().queryWord(zhCnName, 4L);
            // Without record data nothing is played or posted, and debug builds throw.
            if (voiceRecord.recordData != null) {
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(voiceRecord.recordData);
                    fileOutputStream.flush();
                } catch (Exception e) {
                    StackTraceElement ste = new Throwable().getStackTrace()[0];
                    Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
                } finally {
                    AppUtils.closeQuietly(fileOutputStream);
                }
                try {
                    // wait for the previous sound to finish.
                    while (mediaPlayer.isPlaying()) {
                        AppUtils.sleep(0);
                    }
                    // A stop that arrives during that wait abandons this clip before it starts.
                    if (state == STATE_STOP_REQUESTED) {
                        state = STATE_IDLE;
                        return;
                    }
                    // reset returns the player to idle so a new data source can be set.
                    mediaPlayer.reset();
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        mediaPlayer.setDataSource(fileInputStream.getFD());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } finally {
                        fileInputStream.close();
                    }
                    // For example, an 800 ms clip with a 6000 ms sleep holds this slot for 6800
                    // ms.
                    int timeout = mediaPlayer.getDuration() + sleep;
                    long startMills = SystemClock.uptimeMillis();
                    while ((SystemClock.uptimeMillis() - startMills) <= timeout) {
                        // Pause and stop both return without posting, so MainHandler does not
                        // advance; the player itself is not stopped here.
                        if (state == STATE_PAUSE_REQUESTED) {
                            state = STATE_IDLE;
                            return;
                        }
                        if (state == STATE_STOP_REQUESTED) {
                            state = STATE_IDLE;
                            return;
                        }
                        AppUtils.sleep(0);
                    }
                    // The slot index travels in obj, but MainHandler advances by incrementing
                    // currentIndex and does not read it.
                    sendToMain(MESSAGE_TYPE_PLAY, step, voiceName);
                    state = STATE_IDLE;
                } catch (Exception e) {
                    StackTraceElement ste = new Throwable().getStackTrace()[0];
                    Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
                    // After a failure the sequence still advances unless a pause or stop was
                    // requested.
                    if (state != STATE_PAUSE_REQUESTED && state != STATE_STOP_REQUESTED) {
                        sendToMain(MESSAGE_TYPE_PLAY, step, voiceName);
                    }
                    state = STATE_IDLE;
                }
            } else {
                DebugUtils.throwIfDebuggableWithMessage(zhCnName + " is not exist pinyin file. ");
            }
            // The cache file is also queued for deletion when the VM exits.
            file.deleteOnExit();
        }

        private void sendToMain(int messageType, int arg, String voiceName) {
            // voiceName is not put into the message; arg is boxed into obj.
            Message msg = new Message();
            msg.what = messageType;
            msg.obj = arg;
            mainHandler.sendMessage(msg);
        }

        public void requestStop() {
            startTime = 0;
            // Only a busy thread is switched to stop; an idle one stays idle, so the next play
            // request is not cancelled.
            if (state != STATE_IDLE) {
                state = STATE_STOP_REQUESTED;
            }
        }

        public void markTime() {
            startTime = System.currentTimeMillis();
        }

        public void requestPause() {
            startTime = 0;
            // Set whatever the current state is; playVoice notices it in its polling loop and
            // returns.
            state = STATE_PAUSE_REQUESTED;
        }

        /**
         * If the paused clip already ended, a play message makes MainHandler move to the next
         * slot. If the clip's wait has not yet seen the pause, the request becomes a stop so that
         * wait ends, and a play message with -2 is posted. Either way the interrupted slot is not
         * replayed.
         */
        public void continueSpeech() {
            startTime = System.currentTimeMillis();
            if (state == STATE_IDLE) {
                sendToMain(MESSAGE_TYPE_PLAY, -1, "");
            } else if (state == STATE_PAUSE_REQUESTED) {
                state = STATE_STOP_REQUESTED;
                sendToMain(MESSAGE_TYPE_PLAY, -2, "");
            } else {
                // Any other thread state is only recorded in the trace.
                debugLog += "\n" + System.currentTimeMillis() + "   子线程continuePlay()里-错误" + " mState:" + state;
            }
        }

        // 播放听写提示的前奏
        final void playPrefix() {
            // Plays the bundled prefix tone, blocks until it ends, then posts
            // MESSAGE_TYPE_PREFIX_COMPLETE. Pause requests are not checked, so a started prefix
            // always plays to the end. After an exception the error is reported and nothing is
            // posted.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(DictationActivity.this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.prefix));
                mediaPlayer.prepare();
                mediaPlayer.start();
                // 等待前奏结束
                while (mediaPlayer.isPlaying()) {
                    AppUtils.sleep(0);
                }
                Message msg = new Message();
                msg.what = MESSAGE_TYPE_PREFIX_COMPLETE;
                mainHandler.sendMessage(msg);
                state = STATE_IDLE;
            } catch (Exception e) {
                StackTraceElement ste = new Throwable().getStackTrace()[0];
                Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
            }
        }

        // 听写结束时播放结束音
        final void playSuffix() {
            // Unlike playPrefix, this posts MESSAGE_TYPE_SUFFIX_END right after start, so the end
            // screen appears while the tone is still playing.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(DictationActivity.this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.suffix));
                mediaPlayer.prepare();
                mediaPlayer.start();
                Message msg = new Message();
                msg.what = MESSAGE_TYPE_SUFFIX_END;
                mainHandler.sendMessage(msg);
                state = STATE_IDLE;
            } catch (Exception e) {
                StackTraceElement ste = new Throwable().getStackTrace()[0];
                Analytics.onErrorReport(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
            }
        }
    }

    /**
     * Created on the UI thread in onCreate, so its messages run on the main looper and may touch
     * views and mainState.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The volume dialog stays visible only while clip messages keep arriving.
            setVolumeDialogVisible(msg.what == MESSAGE_TYPE_PLAY);
            if (msg.what == MESSAGE_TYPE_PLAY) {
                // A play message that arrives while paused is dropped; playback resumes only
                // through continue. Otherwise the index moves by one and playStepAt skips ahead to
                // the next non-null slot or ends the session.
                if (mainState != STATE_PAUSED_IDLE) {
                    if (mainState == STATE_PLAYING_IDLE) {
                        currentIndex++;
                        playStepAt(currentIndex);
                    } else {
                        debugLog += "\n" + System.currentTimeMillis() + "   MainHandler收到子线程的消息-错误—1" + " mMainState:" + mainState;
                    }
                }
            } else if (msg.what == MESSAGE_TYPE_PREFIX_COMPLETE) {
                // The prefix finished: start clips from currentIndex, or, if paused meanwhile,
                // record it so continue starts clips directly.
                if (mainState == STATE_PREFIX_IDLE) {
                    mainState = STATE_PLAYING_IDLE;
                    getSpeechThread().markTime();
                    playStepAt(currentIndex);
                } else if (mainState == STATE_PAUSED_IDLE) {
                    mainState = STATE_PAUSE_PREFIX_COMPLETE;
                } else if (mainState != STATE_IDLE) {
                    debugLog += "\n" + System.currentTimeMillis() + "   MainHandler收到子线程的消息-错误—2" + " mMainState:" + mainState;
                }
            } else if (msg.what == MESSAGE_TYPE_SUFFIX_END) {
                // The end state is entered only once the suffix message arrives.
                showEndState();
            }
        }
    }

    /**
     * Enters the prefix state, tells the thread to stop and shows the first step blank; the
     * prefix-complete message later moves the session to playing.
     */
    private void startDictation() {
        mainState = STATE_PREFIX_IDLE;
        getSpeechThread().markTime();
        sendStopMessage();
        updateCurrentStep();
        setVolumeDialogVisible(true);
    }

    private void pausePlayback() {
        // The UI state changes first, so MainHandler drops any play message that arrives after
        // this.
        mainState = STATE_PAUSED_IDLE;
        getSpeechThread().requestPause();
    }

    // 重置听写进度
    private void resetProgress() {
        // Back to slot 0 in the idle state, with the bar's maximum set to the current stepCount.
        currentIndex = 0;
        stepBar.setProgress(0);
        stepBar.setMax(stepCount);
        mainState = STATE_IDLE;
        updateCurrentStep();
        settingText.setClickable(true);
    }

    // 更新听写进度
    private void updateCurrentStep() {
        // Paused states show the characters so the learner can check them; every other state shows
        // pinyin only. findStepFrom also moves currentIndex to the first non-null slot.
        if (currentIndex >= 0 && currentIndex < steps.size()) {
            DictationStep currentStep = findStepFrom(currentIndex);
            if (currentStep != null) {
                updateProgress(currentStep.step);
                if (mainState == STATE_PAUSED_IDLE || mainState == STATE_PAUSE_PREFIX_COMPLETE) {
                    showStep(currentStep);
                } else {
                    showStepBlank(currentStep);
                }
                updateButtons(currentStep);
            }
        }
    }

    // 更新听写进度长度
    private void updateProgress(int step) {
        // The bar counts from 0 while the text counts from 1 and stops at stepCount; for example,
        // step 3 of 10 sets the bar to 2 and the text to 3 of 10.
        stepBar.setProgress(step - 1);
        if (step >= stepCount) {
            int position = stepCount;
            String progressText = String.format(progressFormat, position, stepCount);
            lengthText.setText(progressText);
        } else {
            String progressText = String.format(progressFormat, step, stepCount);
            lengthText.setText(progressText);
        }
    }

    // 显示听写结束界面
    private void showEndState() {
        // Fills the bar, shows the end prompt and locks settings until showResult makes them
        // clickable again.
        stepBar.setProgress(stepCount);
        String progress = String.format(progressFormat, stepCount, stepCount);
        lengthText.setText(progress);
        endPrompt.setVisibility(View.VISIBLE);
        settingText.setClickable(false);
        mainState = STATE_END;
        updateButtons(null);
    }

    // 显示上下一个听写按钮
    private void updateButtons(DictationStep step) {
        // The prefix, playing and paused cases read step.step, so they need a non-null step;
        // showEndState passes null only together with STATE_END. On the first step previous is
        // INVISIBLE and on the last step next is INVISIBLE, which keeps the layout in place.
        switch (mainState) {
            case STATE_IDLE:
                startText.setVisibility(View.VISIBLE);
                continueText.setVisibility(View.GONE);
                pauseText.setVisibility(View.GONE);
                lastButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                break;
            case STATE_PREFIX_IDLE:
            case STATE_PREFIX_DONE:
                startText.setVisibility(View.GONE);
                continueText.setVisibility(View.GONE);
                pauseText.setVisibility(View.VISIBLE);
                if (step.step == 1) {
                    lastButton.setVisibility(View.INVISIBLE);
                } else {
                    lastButton.setVisibility(View.VISIBLE);
                }
                if (step.step == stepCount) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_PLAYING_IDLE:
                startText.setVisibility(View.GONE);
                continueText.setVisibility(View.GONE);
                pauseText.setVisibility(View.VISIBLE);
                if (step.step == 1) {
                    lastButton.setVisibility(View.INVISIBLE);
                } else {
                    lastButton.setVisibility(View.VISIBLE);
                }
                if (step.step == stepCount) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_PAUSED_IDLE:
            case STATE_PAUSE_PREFIX_COMPLETE:
                startText.setVisibility(View.GONE);
                continueText.setVisibility(View.VISIBLE);
                pauseText.setVisibility(View.GONE);
                if (step.step == 1) {
                    lastButton.setVisibility(View.INVISIBLE);
                } else {
                    lastButton.setVisibility(View.VISIBLE);
                }
                if (step.step == stepCount) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_END:
                startText.setVisibility(View.GONE);
                continueText.setVisibility(View.GONE);
                pauseText.setVisibility(View.GONE);
                lastButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                break;
            case STATE_END_SUFFIX:
                startText.setVisibility(View.GONE);
                continueText.setVisibility(View.GONE);
                pauseText.setVisibility(View.GONE);
                lastButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public int getStepGroupSize() {
        // Eight slots per repeat in one word group, as built by buildSteps; for example,
        // repeatNumber 3 gives 24.
        return settings.repeatNumber * 8;
    }

    private void continuePlay() {
        debugLog += "\n" + System.currentTimeMillis() + "  " + "continuePlay()" + "   mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
        // From a normal pause the thread resumes through continueSpeech; if the prefix ended
        // during the pause, clips start from currentIndex.
        if (mainState == STATE_PAUSED_IDLE) {
            mainState = STATE_PLAYING_IDLE;
            getSpeechThread().continueSpeech();
        } else if (mainState == STATE_IDLE) {
            debugLog += "\n" + System.currentTimeMillis() + "  " + "continuePlay-错误—1" + " mMainState:" + mainState;
        } else if (mainState == STATE_PAUSE_PREFIX_COMPLETE) {
            mainState = STATE_PLAYING_IDLE;
            getSpeechThread().markTime();
            playStepAt(currentIndex);
        } else {
            debugLog += "\n" + System.currentTimeMillis() + "  " + " continuePlay-错误—2" + " mMainState:" + mainState;
        }
    }

    // 通知子线程停止听写
    final void stopDictation() {
        // Package-visible so the dialog listeners can end the session; the idle state also makes
        // MainHandler ignore later play messages.
        getSpeechThread().requestStop();
        mainState = STATE_IDLE;
    }

    // 去播放某个字或词的音频
    private void playStepAt(int index) {
        // findStepFrom moves currentIndex before sendPlayMessage reads it, so the message carries
        // the index of the slot actually played; when no slot is left, the end message is sent.
        DictationStep step = findStepFrom(index);
        if (step != null) {
            sendPlayMessage(step);
            updateCurrentStep();
        } else {
            sendEndMessage();
        }
    }

    private void sendPlayMessage(DictationStep step) {
        // Carries the syllable, its wait, the send time and currentIndex under "index" to the
        // playback thread's handler.
        Message voiceMessage = new Message();
        voiceMessage.what = MESSAGE_TYPE_PLAY;
        Bundle playData = new Bundle();
        playData.putString(KEY_VOICE_NAME, step.voiceName);
        playData.putInt(KEY_INTERVAL, step.sleepMs);
        playData.putLong(KEY_TIME, System.currentTimeMillis());
        playData.putInt("index", currentIndex);
        voiceMessage.setData(playData);
        getSpeechThread().handler.sendMessage(voiceMessage);
    }

    private void sendEndMessage() {
        Message endMessage = new Message();
        endMessage.what = MESSAGE_TYPE_END;
        getSpeechThread().handler.sendMessage(endMessage);
    }

    private void sendStopMessage() {
        Message stopMessage = new Message();
        stopMessage.what = MESSAGE_TYPE_STOP;
        // Skipped while the thread has not yet created its handler.
        if (getSpeechThread().handler != null) {
            getSpeechThread().handler.sendMessage(stopMessage);
        }
    }

    /**
     * One slot. step is the group number shared by all slots of a group, voiceName is one syllable
     * and sleepMs is the wait after it, in milliseconds. zi is the word and Cizu the optional
     * group word.
     */
    public class DictationStep {
        public int step;
        public String voiceName;
        public int sleepMs;
        public Word zi;
        public Word Cizu;

        public DictationStep(int step, String name, int sleep, Word zi, Word Cizu) {
            this.step = step;
            voiceName = name;
            sleepMs = sleep;
            this.zi = zi;
            this.Cizu = Cizu;
        }

        public boolean hasValidContent() {
            // A slot counts only when it has a syllable, a word with text and pinyin, and a step
            // number that is not negative.
            return !TextUtils.isEmpty(voiceName) && zi != null && !TextUtils.isEmpty(zi.mWord) && !TextUtils.isEmpty(zi.mWordPinyin) && step >= 0;
        }

        @Override
        public String toString() {
            return "  mStep" + step
                    + " mVoiceName:" + voiceName
                    + " mSleep:" + sleepMs
                    + " zi:" + zi.mWord
                    + " ziPinyin:" + zi.mWordPinyin
                    + " zuci:" + Cizu.mWord
                    + " zuciPinyin:" + Cizu.mWordPinyin;
        }
    }

    private class ReplayListener implements DictationResultDialog.ContinueListener {
        @Override
        public void onContinue() {
            // Replaying starts again from slot 0 with the current steps.
            resetProgress();
            startDictation();
        }
    }

    class SettingCallback implements DictationSettingDialog.DictationSettingListener {
        final DictationActivity activity = DictationActivity.this;

        private SettingCallback() {
        }

        /**
         * Keeps the new settings (settingsChanged stays true, so showResult reloads the words)
         * and resumes what showSetting paused.
         */
        final void save() {
            cancelSettings();
        }

        @Override
        public void onSettingResult(SettingDao.DictationSettings settings, boolean confirmed) {
            // When idle, confirmed settings apply at once by reloading the words. During a session
            // a confirm dialog asks whether to start again, and playback stays paused until that
            // dialog answers.
            if (confirmed) {
                settingsChanged = true;
                DictationActivity.this.settings = settings;
                if (mainState == STATE_IDLE) {
                    loadWords(words, DictationActivity.this.settings.expressionCount);
                    Toast.makeText(DictationActivity.this, R.string.dictation_setting_success_isno_plsying, Toast.LENGTH_SHORT).show();
                    // The reload has already been requested here, so showResult does not need to
                    // reload again.
                    settingsChanged = false;
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(DictationActivity.this);
                    dialog.setMessage(R.string.dictation_start_new_dictation_dialog_text);
                    dialog.setNegativeText(R.string.no);
                    dialog.setPositiveText(R.string.yes);
                    dialog.setNegativeListener(new DictationSettingSaveClickListener(this, dialog));
                    dialog.setPositiveListener(new DictationApplyClickListener(this, dialog));
                    dialog.setOnCancelListener(new DictationSettingCancelListener(this));
                    dialog.show();
                }
            } else {
                cancelSettings();
            }
        }

        /**
         * Resumes what showSetting paused. A clip pause continues through continuePlay. During the
         * prefix, clips start if it has finished, and otherwise the session stays paused. Sessions
         * that were paused or idle beforehand stay as they are.
         */
        final void cancelSettings() {
            debugLog += "\n" + System.currentTimeMillis() + "  " + "设置取消" + "       mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            if (clickedBeforeState == STATE_PLAYING_IDLE) { // 播放听写时候
                if (mainState == STATE_PAUSED_IDLE) {
                    continuePlay();
                } else {
                    debugLog += "\n" + System.currentTimeMillis() + "  " + "设置取消-错误-" + " mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
                }
            } else if (clickedBeforeState == STATE_PREFIX_IDLE) { // 播放提示音的时候
                if (mainState == STATE_PAUSE_PREFIX_COMPLETE) {
                    mainState = STATE_PLAYING_IDLE;
                    getSpeechThread().markTime();
                    playStepAt(currentIndex);
                } else if (mainState != STATE_PAUSED_IDLE) {
                    debugLog += "\n" + System.currentTimeMillis() + "  " + "设置取消-4-错误" + "   mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
                }
            } else if (clickedBeforeState != STATE_PAUSED_IDLE && clickedBeforeState != STATE_PAUSE_PREFIX_COMPLETE && clickedBeforeState != STATE_IDLE) {
                debugLog += "\n" + System.currentTimeMillis() + "  " + "设置取消-3-错误" + "   mClickedBeforeState:" + stateName(clickedBeforeState) + " mMainState:" + stateName(mainState);
            }
        }
    }

    private class WordClickListener implements OnClickListener {
        private Dictation dictation;

        public WordClickListener(Word word) {
            // The single word is wrapped as a Dictation so the detail page can receive it as a
            // one-item list.
            this.dictation = new Dictation(word);
        }

        @Override
        public void onClick(View v) {
            debugLog += "\n" + System.currentTimeMillis() + "   暂停时，点击了播放的内容，进入详情页";
            Intent intent = new Intent(DictationActivity.this, DetailSlidingActivity.class);
            ArrayList<Dictation> currentWords = new ArrayList<Dictation>();
            currentWords.add(dictation);
            // The detail page gets a one-item list, starts at index 0 and has its dictation flag
            // set to false.
            intent.putParcelableArrayListExtra("list", currentWords);
            intent.putExtra("index", 0);
            intent.putExtra("param_is_dictation", false);
            startActivity(intent);
        }
    }
}
