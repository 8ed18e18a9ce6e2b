/*
 * Shows one Chinese character in a full-width dialog with its pinyin readings, radical text, a
 * line of related words and add/remove collection buttons, with no link to a detail screen.
 * show(Word) builds a FavoriteData.WordEntry, binds the views and sends two dictionary queries.
 * Their answers reach SimpleDictQueryCallback by token: 3019 for the character row and 3020 for
 * the word list. A request with token 12016 and the 12014 and 12015 requests from the collection
 * clicks answer into onResult, where a Boolean cookie decides which collection button shows.
 * Pinyin buttons play their reading through SimplePinyinTouchListener.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataQueryManager;
import com.kk.kkyuwen.db.ZiDictionaryClient;
import com.kk.kkyuwen.db.cache.ZiQuery;
import com.kk.kkyuwen.db.zidian.ZiTable;
import com.kk.kkyuwen.entity.Word;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.provider.AsyncDatabase;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.DictationUtil;
import com.kk.kkyuwen.util.FontUtils;
import com.kk.kkyuwen.util.Transliterator;

import java.util.ArrayList;
import java.util.List;

public class HanziSimpleDialog implements DialogInterface.OnCancelListener, View.OnClickListener,
        AsyncDatabase.Callback {

    /**
     * The record for the current word; the query fills in its pinyin and type, an add click fills
     * in its time, and every collection request sends it.
     */
    private FavoriteData.WordEntry wordRecord;

    private Dialog dialog;

    private SimplePinyinTouchListener touchListener;

    private TextView textBigWord;

    private Button[] pinyinButtons;

    private TextView bushouText;

    private LinearLayout ciyuLayout;

    private Button cancelCollectionButton;

    private Button collectionButton;

    private Context context;

    /**
     * Reset to an empty list by show and replaced by the 3020 answer.
     */
    private List<ZiQuery.ZiInfo> ciyuList;

    /**
     * Starts as an empty ZiTable.Info so it is never null, and it is replaced only when the 3019
     * query finds a row.
     */
    private ZiTable.Info wordInfo;

    private Typeface pinyinTypeface;

    private Typeface bigTypeface;

    /**
     * Blocks further add requests until the 12014 answer clears it.
     */
    private boolean collectPending;

    /**
     * Blocks further cancel requests until the 12015 answer clears it.
     */
    private boolean cancelPending;

    private SimpleDictQueryCallback dictQueryCallback;

    /**
     * Looks up no views; show binds them, so show has to be called before any answer or click
     * arrives.
     */
    public HanziSimpleDialog(Context context) {
        dialog = new Dialog(context, R.style.dialog_transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hanzi_simple_dialog);
        this.context = context;
        wordInfo = new ZiTable.Info();
    }

    public void show(Word word) {
        // Rebuilt on each show, so the previous word's pinyin, type and time do not leak into the
        // next one.
        wordRecord = new FavoriteData.WordEntry(word, 1, 0L);

        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The cast requires the context to be an Activity; the window is widened to the screen
        // width once it is shown.
        params.width = AppUtils.getScreenWidth((Activity) context);
        dialog.getWindow().setAttributes(params);

        // data
        dictQueryCallback = new SimpleDictQueryCallback();
        ciyuList = new ArrayList<ZiQuery.ZiInfo>(0);
        // Loaded first, because bindViews applies both typefaces.
        bigTypeface = FontUtils.getTypeface(context, FontUtils.TYPE_HANZI);
        pinyinTypeface = FontUtils.getTypeface(context, FontUtils.TYPE_PINYIN);

        // view
        bindViews();
        // The listeners use the fields bound just above, and the query answers write into those
        // views, so this order is required.
        bindListeners();
        // query
        queryWordInfo();
        queryCiyu();

        // Answered in onResult under 12016, which only sets which collection button starts
        // visible, with no toast and no pending flag.
        AsyncDictDatabase.getInstance(context).requestDeleteWord(
                12016, context, wordRecord, this);
    }

    private void queryWordInfo() {
        // Sends only the first character, so an empty word throws at charAt(0); the answer arrives
        // under token 3019.
        ZiDictionaryClient.getInstance().queryZi(3019, wordRecord.word.charAt(0),
                15478L, dictQueryCallback);
    }

    private void queryCiyu() {
        // Sends the whole word; the answer arrives under token 3020 as a list of ZiQuery.ZiInfo.
        DataQueryManager.getInstance().queryZi(3020, wordRecord.word,
                26L, dictQueryCallback);
    }

    /**
     * Dispatches query answers by token, casting the cookie to a ZiTable.Info for 3019 and to a
     * list of ZiQuery.ZiInfo for 3020.
     */
    private class SimpleDictQueryCallback implements BookDataManager.DataCallback {

        @Override
        public void onResult(int token, Object cookie) {
            switch (token) {
                case 3019:
                    ZiTable.Info info = (ZiTable.Info) cookie;
                    // A rowId of 0 counts as not found: the word is logged, debug builds throw,
                    // and nothing is filled in.
                    if (info.rowId == 0) {
                        Analytics.onEventWithOne(context, "detail_query_word_info_is_null",
                                "detail_query_word_info_is_null_wordid_key", wordRecord.word);
                        DebugUtils
                                .throwIfDebuggableWithMessage(" zidian.db is no this word:"
                                        + wordRecord.word);
                        break;
                    }

                    // The pinyin is stored on the record so the collection requests send it along.
                    wordRecord.pinyin = info.pinyin;
                    wordRecord.type = 4;
                    wordInfo = info;
                    fillWordInfo();

                    break;
                case 3020:
                    ciyuList = (List<ZiQuery.ZiInfo>) cookie;
                    fillCiyu();
                    break;
                default:
                    // Unexpected tokens throw only in debug builds.
                    DebugUtils.throwIfDebuggableWithCode(token);
                    break;
            }
        }

    }

    private void bindViews() {
        textBigWord = (TextView) dialog.findViewById(R.id.hanzi_dialog_text_big_word);
        textBigWord.setTypeface(bigTypeface);
        // Eight buttons, matching the eight slots fillWordInfo shows or hides.
        pinyinButtons = new Button[8];
        pinyinButtons[0] = (Button) dialog.findViewById(R.id.hanzi_dialog_button_pinyin_0);
        pinyinButtons[1] = (Button) dialog.findViewById(R.id.hanzi_dialog_button_pinyin_1);
        pinyinButtons[2] = (Button) dialog.findViewById(R.id.hanzi_dialog_button_pinyin_2);
        pinyinButtons[3] = (Button) dialog.findViewById(R.id.hanzi_dialog_button_pinyin_3);
        pinyinButtons[4] = (Button) dialog.findViewById(R.id.hanzi_dialog_button_pinyin_4);
        pinyinButtons[5] = (Button) dialog.findViewById(R.id.hanzi_dialog_button_pinyin_5);
        pinyinButtons[6] = (Button) dialog.findViewById(R.id.hanzi_dialog_button_pinyin_6);
        pinyinButtons[7] = (Button) dialog.findViewById(R.id.hanzi_dialog_button_pinyin_7);
        for (Button pinyinButton : pinyinButtons) {
            pinyinButton.setTypeface(pinyinTypeface);
        }
        bushouText = (TextView) dialog.findViewById(R.id.hanzi_dialog_text_bushou);
        ciyuLayout = (LinearLayout) dialog.findViewById(R.id.hanzi_dialog_ciyu);
        cancelCollectionButton = (Button) dialog
                .findViewById(R.id.hanzi_dialog_cancel_collection_button_id);
        collectionButton = (Button) dialog
                .findViewById(R.id.hanzi_dialog_collection_button_id);
    }

    private void bindListeners() {
        textBigWord.setOnClickListener(this);
        touchListener = new SimplePinyinTouchListener();
        for (Button pinyinButton : pinyinButtons) {
            pinyinButton.setOnTouchListener(touchListener);
        }
        cancelCollectionButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    private void fillCiyu() {
        // With no results, the related-word row is hidden.
        if (ciyuList.size() == 0) {
            ciyuLayout.setVisibility(View.GONE);
        } else {
            List<String> ciyuStrings = new ArrayList<String>();
            for (ZiQuery.ZiInfo ziinfo : ciyuList) {
                // Entries lacking word groups are skipped.
                if (ziinfo.ciZus == null || ziinfo.ciZus.length <= 0) {
                    continue;
                }
                for (ZiQuery.CiZuItem ciZu : ziinfo.ciZus) {
                    // Strips one leading '@', so '@xy' is shown as 'xy'.
                    if (ciZu.word.startsWith("@")) {
                        ciyuStrings.add(ciZu.word.substring(1));
                    } else {
                        ciyuStrings.add(ciZu.word);
                    }
                }
            }
            // The header label is put first only if some word was found; otherwise an empty list
            // still reaches addCiyuButtons and the row shows nothing.
            if (ciyuStrings.size() > 0) {
                ciyuStrings.add(0, context.getResources().getString(R.string.detail_ciyu_text));
            }
            addCiyuButtons(ciyuStrings, ciyuLayout);
        }
    }

    /**
     * Builds one horizontal line of labels and stops at the first label that would exceed the
     * layout's current width, without wrapping.
     */
    private void addCiyuButtons(List<String> ciyuStrings, LinearLayout layout) {
        Resources res = context.getResources();
        TextView btn;
        // Removes any line from an earlier call.
        layout.removeAllViews();

        float textSize = res.getDimension(R.dimen.text_size_14sp);
        int btnHeight = res.getDimensionPixelSize(R.dimen.dimens_cizu_detail_header_button_height);
        int padding = res.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int margin = res.getDimensionPixelSize(R.dimen.margin);
        int textLeftRightMargin = res.getDimensionPixelSize(R.dimen.kewen_dialog_cizu_text_margin);
        int whiteColor = res.getColor(R.color.white);
        int hanziColor = res.getColor(R.color.gray_e1e1e1);

        float control = layout.getWidth();
        float dX = 0;
        int count = ciyuStrings.size();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);

        LinearLayout line = new LinearLayout(context);
        for (int i = 0; i < count; i++) {
            // Estimated width: with textSize 30 and padding 6, a three-character label costs
            // 3*30+6 = 96, and dX then grows by that plus the spacer after it.
            float deltaX = (ciyuStrings.get(i).length()) * textSize + padding;
            if (dX + deltaX > control) {
                // remove last split
                if (line.getChildCount() > 1) {
                    // Removes the trailing spacer after the last label that fit; a line still
                    // empty when the first label overflows has nothing to remove.
                    line.removeViewAt(line.getChildCount() - 1);
                }
                break;
            } else {
                line.setLayoutParams(params);
                line.setOrientation(LinearLayout.HORIZONTAL);
                btn = new TextView(context);
                btn.setText(ciyuStrings.get(i));
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                btn.setHeight(btnHeight);
                // The first entry is the header label: grey, unpadded and followed by the wider
                // textLeftRightMargin spacer. Every later word is white, right-padded and followed
                // by a margin spacer.
                if (i == 0) {
                    btn.setTextColor(hanziColor);
                    btn.setPadding(0, 0, 0, 0);
                } else {
                    btn.setTextColor(whiteColor);
                    btn.setPadding(0, 0, padding, 0);
                }
                line.addView(btn);
                if (i > 0) {
                    TextView spit = new TextView(context);
                    spit.setLayoutParams(new LinearLayout.LayoutParams(margin,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    line.addView(spit);
                    dX += deltaX + margin;
                } else {
                    TextView spit = new TextView(context);
                    spit.setLayoutParams(new LinearLayout.LayoutParams(textLeftRightMargin,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    line.addView(spit);
                    dX += deltaX + textLeftRightMargin;
                }
            }
        }
        // Added whether or not any label fit.
        layout.addView(line);
    }

    /**
     * Writes the character, pinyin buttons and radical text from wordInfo.
     */
    private void fillWordInfo() {
        textBigWord.setText(wordInfo.character);
        // Empty pinyin leaves the buttons as the layout defined them.
        if (!TextUtils.isEmpty(wordInfo.pinyin)) {
            // Splitting 'a#b#c' fills buttons 0 to 2 with '[a]', '[b]' and '[c]', tags them with
            // the bare readings, and hides buttons 3 to 7.
            String[] pinyins = wordInfo.pinyin.split("#");
            int len = pinyins.length;
            String pinyin;
            for (int i = 0; i < len; i++) {
                pinyin = "[" + pinyins[i] + "]";
                pinyinButtons[i].setTag(pinyins[i]);
                pinyinButtons[i].setText(pinyin);
                pinyinButtons[i].setVisibility(View.VISIBLE);
            }
            for (int i = len; i < 8; i++) {
                pinyinButtons[i].setText("");
                pinyinButtons[i].setVisibility(View.GONE);
            }
        }

        bushouText.setText(wordInfo.bushou);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(collectionButton)) {
            if (!collectPending) {
                // The click time is recorded on the entry before it is sent.
                wordRecord.time = System.currentTimeMillis();
                // A true 12014 answer swaps to the cancel button and shows the added toast.
                AsyncDictDatabase.getInstance(context).requestIsFavorite(
                        12014, context, wordRecord, this);
                collectPending = true;
            }
        } else if (view.equals(cancelCollectionButton)) {
            if (!cancelPending) {
                // A true 12015 answer swaps back to the add button and shows the cancelled toast.
                AsyncDictDatabase.getInstance(context).requestUpdateWord(
                        12015, context, wordRecord, this);
                cancelPending = true;
            }
        }
    }

    /**
     * Gives pinyin buttons a pressed colour and plays the tagged reading when the finger lifts.
     */
    private class SimplePinyinTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundResource(R.color.hanzi_dialog_text_pressed_color);
                    // Returning true here is required for the matching ACTION_UP to be delivered
                    // to this view.
                    return true;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundResource(android.R.color.transparent);
                    Analytics.onEvent(context, "detail_voice_click");
                    // Plays the tag set in fillWordInfo, after transliteration, only if voice is
                    // enabled; the analytics events fire regardless.
                    if (DictationUtil.isVoiceEnabled(context)) {
                        DictationUtil.playVoice(Transliterator.transliterate((String)view.getTag()));
                    }
                    Analytics.onEvent(context, "text_window_voice_click");
                    break;
                default:
                    break;
            }
            // All actions other than ACTION_DOWN are left unconsumed.
            return false;
        }

    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Receives the collection answers, each with a Boolean cookie; a false answer to a click
     * leaves the buttons as they were before it.
     */
    @Override
    public void onResult(int token, Object cookie) {
        switch (token) {
            case 12014:
                // Reset before reading the result, so the add button can be used again.
                collectPending = false;
                if ((Boolean) cookie) {
                    collectionButton.setVisibility(View.GONE);
                    cancelCollectionButton.setVisibility(View.VISIBLE);
                    Toast.makeText(context, R.string.add_collection_word_toast_text,
                            Toast.LENGTH_SHORT).show();
                } else {
                    collectionButton.setVisibility(View.VISIBLE);
                    cancelCollectionButton.setVisibility(View.GONE);
                }
                break;
            case 12015:
                // Reset before reading the result, so the cancel button can be used again.
                cancelPending = false;
                if ((Boolean) cookie) {
                    collectionButton.setVisibility(View.VISIBLE);
                    cancelCollectionButton.setVisibility(View.GONE);
                    Toast.makeText(context, R.string.cancel_collection_word_toast_text,
                            Toast.LENGTH_SHORT).show();
                } else {
                    collectionButton.setVisibility(View.GONE);
                    cancelCollectionButton.setVisibility(View.VISIBLE);
                }
                break;
            case 12016:
                // A favorite shows the cancel button; otherwise the add button.
                if ((Boolean) cookie) {
                    collectionButton.setVisibility(View.GONE);
                    cancelCollectionButton.setVisibility(View.VISIBLE);
                } else {
                    collectionButton.setVisibility(View.VISIBLE);
                    cancelCollectionButton.setVisibility(View.GONE);
                }
                break;
            default:
                // In release builds an unknown token is ignored.
                DebugUtils.throwIfDebuggableWithCode(token);
                break;
        }
    }
}
