/*
 * Reads the lesson from the intent, asks DataManager for its text (request 101) and, when the
 * package has none, fetches it from the server. Either way, showKewen receives it through
 * resultHandler or onResult. showKewen parses the typography-5 JSON into the poems list, one
 * ClickerPoemTextView per verse. Every verse move goes through moveTo: it sets currentIndex,
 * updates the highlight, the translation panel and the prev/next buttons, and posts a scroll to
 * verseHandler. The slide guide's shown flag lives in the listen_config preferences.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.entity.PoemInfo;
import com.kk.kkyuwen.entity.TextTermInfo;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.KewenInfoRequest;
import com.kk.kkyuwen.util.ApiSigner;
import com.kk.kkyuwen.util.NoteTextParser;
import com.kk.kkyuwen.view.ClickerPoemTextView;
import com.kk.kkyuwen.view.SlideScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A poem verse by verse: a tapped verse is highlighted and its translation shows in the panel
 * below; a swipe on the panel (or its buttons) moves to the next or previous verse.
 */
public class KewenPoemTranslationActivity extends BaseActivity implements View.OnClickListener,
        BookDataManager.DataCallback {
    /**
     * The verse shown in the panel; in this file only moveTo sets it. showNextVerse and
     * showPrevVerse step from it.
     */
    int currentIndex;
    View slideGuideView;
    View translateLayout;
    /**
     * Scrolls the verse list. It reuses what 101, but it is a separate Handler from resultHandler,
     * so the two never receive each other's messages.
     */
    Handler verseHandler;
    Handler resultHandler;
    Context context;

    private Kewen kewen;
    /**
     * The kept verses in order. Each one's verseLine equals its index here, so a line number can
     * index this list directly.
     */
    private final List<PoemInfo> poems = new ArrayList<PoemInfo>();
    private SlideScrollView verseScrollView;
    private LinearLayout verseContainer;
    private TextView translateText;
    private View footer;
    private View prevButton;
    private View nextButton;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kewen_poem_translate);
        context = this;
        // The same listen_config preferences as the lesson screen; here it holds only the
        // slide-guide flag.
        prefs = getSharedPreferences("listen_config", MODE_PRIVATE);
        kewen = getIntent().getParcelableExtra("kewen");
        verseScrollView = (SlideScrollView) findViewById(R.id.translate_zhengwen_scrollview);
        verseContainer = (LinearLayout) findViewById(R.id.translate_zhengwen_line);
        translateLayout = findViewById(R.id.translate_layout);
        translateText = (TextView) findViewById(R.id.translate_text);
        footer = findViewById(R.id.translate_footer);
        prevButton = findViewById(R.id.translate_prev_btn);
        nextButton = findViewById(R.id.translate_next_btn);
        slideGuideView = findViewById(R.id.translate_slide_guide);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        slideGuideView.setOnClickListener(this);
        findViewById(R.id.translate_back_btn).setOnClickListener(this);
        findViewById(R.id.translate_all_btn).setOnClickListener(this);
        verseScrollView.setOnSlideListener(new TranslationSlideListener(this));
        ((SlideScrollView) findViewById(R.id.translate_text_scrollview))
                .setOnSlideListener(new TranslationSlideNavigator(this));
        verseHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Ignores a line beyond the current list, for example after showKewen rebuilt it
                // shorter, then scrolls to the top of that verse's view.
                if (msg.what == 101 && msg.arg1 < poems.size()) {
                    verseScrollView.smoothScrollTo(0, poems.get(msg.arg1).poemTextView.getTop());
                }
            }
        };
        resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 101) {
                    showKewen((Kewen) msg.obj);
                }
            }
        };
        ((TextView) findViewById(R.id.translate_kewen_name)).setText(kewen.mKewenName);
        ((TextView) findViewById(R.id.translate_kewen_number)).setText(kewen.mKewenNumber);
        // The Parcel drops the text: from the lesson's book package, else from the server.
        DataManager.getInstance().queryKewen(101, this, kewen, -1L, this);
    }

    @Override
    public void onResult(int requestId, Object result) {
        // Only one query is made, so the request id is not checked.
        Kewen local = (Kewen) result;
        if (local != null && !TextUtils.isEmpty(local.mKewenText)) {
            showKewen(local);
        } else {
            String url = ApiSigner.signedUrl(ApiSigner.KEWEN_GET_PATH, ApiSigner.TEXT_ID_PARAM, kewen.mKewenId);
            RequestQueueManager.getQueue(this).add(new KewenInfoRequest(url,
                    new TranslationInfoSuccessListener(this), new TranslationErrorListener(this)));
        }
    }

    /** One ClickerPoemTextView per verse of the typography-5 text [{"v":verse,"t":translation}]. */
    void showKewen(Kewen k) {
        if (isFinishing()) {
            return;
        }
        // Copied into the lesson held here, so the all-translations screen started from this one
        // receives the text and typography.
        kewen.mKewenText = k.mKewenText;
        kewen.mTypography = k.mTypography;
        poems.clear();
        // Removes every child but the first, which stays at the top; with 5 children it removes
        // indices 4 down to 1.
        for (int i = verseContainer.getChildCount() - 1; i >= 1; i--) {
            verseContainer.removeViewAt(i);
        }
        try {
            JSONArray arr = new JSONArray(k.mKewenText);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject verse = arr.getJSONObject(i);
                String v = verse.optString("v");
                if (v.startsWith("&") || v.startsWith("@")) {
                    // The author line (and a title line) head the poem; they have no translation.
                    if (v.startsWith("&")) {
                        ((TextView) findViewById(R.id.translate_kewen_author_name)).setText(v.substring(1).trim());
                    }
                    continue;
                }
                PoemInfo info = new PoemInfo();
                // Numbered among the kept verses only: with an author line first, the first real
                // verse still gets 0.
                info.verseLine = poems.size();
                // replaceMarkers fills kewenNoteArray with the verse's note terms while stripping
                // their markers.
                info.verseContent = replaceMarkers(v, info.kewenNoteArray);
                info.translation = verse.optString("t");
                info.poemTextView = new ClickerPoemTextView(this);
                info.poemTextView.setTextBgColorAble(true);
                info.poemTextView.setTextLineClickAble(true);
                info.poemTextView.setPoemInfo(info);
                info.poemTextView.setOnPoemClickListener(new PoemClickListener(this));
                info.poemTextView.setTextSize(22);
                info.poemTextView.setPadding(0, 12, 0, 12);
                // The SparseArray values are copied in key order into the list that
                // setHighlightedText takes.
                List<TextTermInfo> terms = new ArrayList<TextTermInfo>();
                for (int j = 0; j < info.kewenNoteArray.size(); j++) {
                    terms.add(info.kewenNoteArray.valueAt(j));
                }
                info.poemTextView.setHighlightedText(info.verseContent, null, terms);
                verseContainer.addView(info.poemTextView);
                poems.add(info);
            }
        } catch (JSONException e) {
            // On malformed JSON, the empty-result text goes to the panel; verses added before the
            // bad entry stay on screen.
            translateText.setText(R.string.trans_query_result_empty);
        }
    }

    /**
     * Applies NoteTextParser.replaceNoteMarkers until the line stops changing or the result is
     * empty, and returns the last non-empty form. So an empty result leaves the previous line in
     * place, and each pass adds its terms to the given array.
     */
    static String replaceMarkers(String line, SparseArray<TextTermInfo> terms) {
        String replaced;
        while (!TextUtils.isEmpty(replaced = NoteTextParser.replaceNoteMarkers(line, terms))
                && !replaced.equals(line)) {
            line = replaced;
        }
        return line;
    }

    boolean isGuideShown() {
        return prefs.getBoolean("poem_trans_guide_shown", false);
    }

    private void hideGuide() {
        slideGuideView.setVisibility(View.GONE);
        // commit writes synchronously, so the flag is stored before the call returns.
        prefs.edit().putBoolean("poem_trans_guide_shown", true).commit();
    }

    /**
     * Exactly the verses whose verseLine matches get the selected highlight; all others are reset
     * to the default.
     */
    static void highlightVerse(KewenPoemTranslationActivity activity, int line) {
        for (PoemInfo info : activity.poems) {
            if (info.verseLine == line) {
                info.poemTextView.applySelectedHighlight();
            } else {
                info.poemTextView.applyDefaultHighlight();
            }
        }
    }

    void showFooter() {
        footer.setVisibility(View.VISIBLE);
    }

    void hideFooter() {
        footer.setVisibility(View.GONE);
    }

    void showTranslation(int line) {
        // line must be a valid index into poems; the callers in this file pass only indices within
        // range.
        translateText.setText(poems.get(line).translation);
    }

    void updateNavButtons(int line) {
        prevButton.setEnabled(line > 0);
        nextButton.setEnabled(line < poems.size() - 1);
    }

    void showNextVerse() {
        // At the last verse this does nothing, so a swipe past the end is ignored.
        if (currentIndex < poems.size() - 1) {
            moveTo(currentIndex + 1);
        }
    }

    void showPrevVerse() {
        if (currentIndex > 0) {
            moveTo(currentIndex - 1);
        }
    }

    private void moveTo(int line) {
        // The first navigation by swipe or button dismisses the guide for good.
        if (slideGuideView.getVisibility() == View.VISIBLE) {
            hideGuide();
        }
        currentIndex = line;
        highlightVerse(this, line);
        showTranslation(line);
        updateNavButtons(line);
        // The scroll goes through verseHandler, which checks the line against poems when the
        // message is handled.
        verseHandler.sendMessage(verseHandler.obtainMessage(101, line, 0));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.translate_prev_btn) {
            showPrevVerse();
        } else if (id == R.id.translate_next_btn) {
            showNextVerse();
        } else if (id == R.id.translate_slide_guide) {
            hideGuide();
        } else if (id == R.id.translate_back_btn) {
            finish();
        } else if (id == R.id.translate_all_btn) {
            // Passes the lesson with the text and typography that showKewen copied in, once they
            // have loaded.
            Intent intent = new Intent(this, KewenPoemTranslationAllActivity.class);
            intent.putExtra("kewen", kewen);
            startActivity(intent);
        }
    }
}
