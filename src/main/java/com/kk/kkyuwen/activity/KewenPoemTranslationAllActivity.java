/*
 * Lays out the whole poem: one row per verse holds a TermTextView over its translation. The lesson
 * text (QUERY_KEWEN) and the lesson note (QUERY_NOTE) are queried separately, and each falls back
 * to its own server request when the package has nothing. The title and every verse share one
 * TextTermClickListener. The title becomes a single note term once a note is known, and its name
 * is then recorded in kewenNames. showCharacterDetail and showActionDialog open the character
 * popup and the lesson-note dialog for taps on terms.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.NoteDao;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.entity.TextTermInfo;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.KewenInfoRequest;
import com.kk.kkyuwen.net.request.NoteInfoRequest;
import com.kk.kkyuwen.util.ApiSigner;
import com.kk.kkyuwen.view.CiyuNoteDialog;
import com.kk.kkyuwen.view.HanziDialog;
import com.kk.kkyuwen.view.TermTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The whole poem, each verse with its translation under it; the verses' note terms and the title
 * (when the lesson has a note) open their notes.
 */
public class KewenPoemTranslationAllActivity extends BaseActivity implements BookDataManager.DataCallback {
    static final String TAG = "KewenPoemTranslationAll";
    /**
     * The two ids let onResult tell the text answer from the note answer.
     */
    private static final int QUERY_KEWEN = 1;
    private static final int QUERY_NOTE = 2;

    Context context;
    Handler kewenHandler;
    Kewen kewen;
    TermTextView nameText;
    /**
     * Keyed by lesson id; setTitleNote adds the title once the lesson has a note.
     */
    SparseArray<String> kewenNames = new SparseArray<String>();
    /**
     * Cleared and refilled on each showKewen, so it always matches the rows on screen.
     */
    Collection<LineItem> lines = new ArrayList<LineItem>();

    private LinearLayout lineContainer;
    private TextTermClickListener termListener;
    private HanziDialog wordLookup;

    /**
     * One verse: its marker-free text, the note terms found in it, and its translation.
     */
    static class LineItem {
        SparseArray<TextTermInfo> terms = new SparseArray<TextTermInfo>();
        String text;
        String translation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kewen_poem_translate_all);
        context = this;
        kewen = getIntent().getParcelableExtra("kewen");
        lineContainer = (LinearLayout) findViewById(R.id.translate_all_line);
        nameText = (TermTextView) findViewById(R.id.translate_all_kewen_name);
        termListener = new TextTermClickListener(this);
        nameText.setOnTermSelectedListener(termListener);
        // Shown as plain text first; setTitleNote turns it into a term only when a note is found.
        nameText.setSpannableText(kewen.mKewenName, null, null);
        findViewById(R.id.translate_all_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        kewenHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 101) {
                    showKewen((Kewen) msg.obj);
                }
            }
        };
        // The Parcel drops the text: from the lesson's book package, else from the server.
        DataManager.getInstance().queryKewen(QUERY_KEWEN, this, kewen, -1L, this);
        // Independent of the text query; onResult routes the two answers by request id.
        DataManager.getInstance().queryWordDetail(QUERY_NOTE, kewen.mKewenId, NoteDao.FLAG_ALL, this);
    }

    @Override
    public void onResult(int requestId, Object result) {
        if (requestId == QUERY_KEWEN) {
            Kewen local = (Kewen) result;
            if (local != null && !TextUtils.isEmpty(local.mKewenText)) {
                showKewen(local);
            } else {
                String url = ApiSigner.signedUrl(ApiSigner.KEWEN_GET_PATH, ApiSigner.TEXT_ID_PARAM, kewen.mKewenId);
                RequestQueueManager.getQueue(this).add(new KewenInfoRequest(url,
                        new AllKewenInfoSuccessListener(this), new AllKewenErrorListener(this)));
            }
        } else if (requestId == QUERY_NOTE) {
            NoteDao.NoteRow row = (NoteDao.NoteRow) result;
            // A stored note with content makes the title a term; otherwise the note is requested
            // from the server.
            if (row != null && !TextUtils.isEmpty(row.content)) {
                setTitleNote();
            } else {
                String url = ApiSigner.signedUrl(ApiSigner.KEWEN_COMMENT_PATH, ApiSigner.KEWEN_ID_PARAM,
                        kewen.mKewenId, ApiSigner.NOTE_ID_PARAM, 0, ApiSigner.CTYPE_PARAM, 1);
                RequestQueueManager.getQueue(this).add(new NoteInfoRequest(url,
                        new NoteInfoSuccessListener(this), new NoteErrorListener(this)));
            }
        }
    }

    /** The package's lesson note makes the title a note term, as NoteInfoSuccessListener does. */
    private void setTitleNote() {
        List<TextTermInfo> terms = new ArrayList<TextTermInfo>(1);
        TextTermInfo info = new TextTermInfo();
        info.text = kewen.mKewenName;
        // The term spans the whole title: a four-character name gives offsets 0 to 4.
        info.endOffset = info.text.length();
        info.textType = 2;
        terms.add(info);
        nameText.setSpannableText(info.text, null, terms);
        kewenNames.put(kewen.mKewenId, info.text);
    }

    void showKewen(Kewen k) {
        if (isFinishing()) {
            return;
        }
        lines.clear();
        // Every child but the first is removed; new rows are appended after it.
        for (int i = lineContainer.getChildCount() - 1; i >= 1; i--) {
            lineContainer.removeViewAt(i);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        try {
            JSONArray arr = new JSONArray(k.mKewenText);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject verse = arr.getJSONObject(i);
                String v = verse.optString("v");
                // Author and title lines are skipped; unlike the verse-by-verse screen, this one
                // does not show the author.
                if (v.startsWith("&") || v.startsWith("@")) {
                    continue;
                }
                LineItem line = new LineItem();
                // Shares the verse-by-verse screen's marker stripping, which fills this line's
                // terms.
                line.text = KewenPoemTranslationActivity.replaceMarkers(v, line.terms);
                line.translation = verse.optString("t");
                lines.add(line);
                // Inflated against the container for its layout parameters but not attached;
                // addView attaches it once it is filled.
                View item = inflater.inflate(R.layout.translate_text_layout, lineContainer, false);
                List<TextTermInfo> terms = new ArrayList<TextTermInfo>();
                for (int j = 0; j < line.terms.size(); j++) {
                    terms.add(line.terms.valueAt(j));
                }
                TermTextView verseView = new TermTextView(this);
                verseView.setTextSize(22);
                verseView.setSpannableText(line.text, null, terms);
                verseView.setOnTermSelectedListener(termListener);
                ((ViewGroup) item.findViewById(R.id.trans_layout)).addView(verseView, 0);
                ((TextView) item.findViewById(R.id.trans_text)).setText(line.translation);
                lineContainer.addView(item);
            }
        } catch (JSONException e) {
            // On malformed JSON, one empty-result line follows whatever rows were parsed before
            // the bad entry.
            TextView empty = new TextView(this);
            empty.setText(R.string.trans_query_result_empty);
            lineContainer.addView(empty);
        }
    }

    /** A character's entry with the link to its detail page (the lesson text's popup has none). */
    void showCharacterDetail(View v, String text, int x, int y) {
        // Created on first use and reused for later taps; onDestroy dismisses it.
        if (wordLookup == null) {
            wordLookup = new HanziDialog(this);
        }
        Word word = new Word(text);
        // The word carries the lesson's unit and book information into the popup.
        word.setKewenUnitBookInfo(kewen);
        wordLookup.show(word);
    }

    /** The lesson's own note. */
    void showActionDialog() {
        CiyuNoteDialog dialog = new CiyuNoteDialog(this);
        dialog.setMode(1);
        dialog.bindNote(kewen.mKewenName, kewen.mKewenId, 0);
        dialog.showDialog();
    }

    @Override
    protected void onDestroy() {
        if (wordLookup != null) {
            // Dismissed before the activity goes, so the popup's window does not outlive it.
            wordLookup.dismiss();
        }
        super.onDestroy();
    }
}
