/*
 * Shows one Chinese character in a full-width dialog with its pinyin readings, radical text, a
 * line of related words, add/remove collection buttons and a link to a detail screen. show(Word)
 * builds a FavoriteData.WordEntry, binds the views and then sends two dictionary queries. Their
 * answers reach the inner DictQueryCallback by token: 3019 for the character row and 3020 for the
 * word list. A request with token 12016, and the 12014 and 12015 requests sent by the collection
 * clicks, all answer into onResult, where a Boolean cookie picks which collection button is
 * visible. Pinyin buttons play their reading through PinyinTouchListener, and the detail link
 * opens DetailSlidingActivity and closes the dialog.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.kk.kkyuwen.activity.DetailSlidingActivity;
import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataQueryManager;
import com.kk.kkyuwen.db.ZiDictionaryClient;
import com.kk.kkyuwen.db.cache.ZiQuery;
import com.kk.kkyuwen.db.zidian.ZiTable;
import com.kk.kkyuwen.entity.Dictation;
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

public class HanziDialog implements DialogInterface.OnCancelListener, View.OnClickListener,
        AsyncDatabase.Callback {

    /**
     * Entry built from the shown word; its pinyin, type and time are filled in later, and it is
     * what every collection request and the detail screen receive.
     */
    private FavoriteData.WordEntry wordRecord;

    private Dialog dialog;

    private PinyinTouchListener pinyinTouchListener;

    private TextView textBigWord;

    private Button[] pinyinButtons;

    private TextView bushouText;

    private LinearLayout ciyuLayout;

    private TextView seeDetailText;

    private Button cancelCollectionButton;

    private Button collectionButton;

    private Context context;

    /**
     * Related-word results; show resets this to an empty list, and the 3020 answer replaces it.
     */
    private List<ZiQuery.ZiInfo> ciyuList;

    /**
     * Character row from the 3019 answer; it starts as an empty ZiTable.Info so the field is never
     * null, and it stays that way when the query finds no row.
     */
    private ZiTable.Info wordInfo;

    private Typeface pinyinTypeface;

    private Typeface bigTypeface;

    /**
     * True from an add click until its 12014 answer arrives; further add clicks in that window
     * send nothing.
     */
    private boolean collectPending;

    /**
     * The same guard for the cancel button, cleared by the 12015 answer.
     */
    private boolean cancelPending;

    private DictQueryCallback dictQueryCallback;

    /**
     * Only builds the dialog and sets its layout; the view fields are looked up in show, so show
     * must run before any callback or click touches them.
     */
    public HanziDialog(Context context) {
        dialog = new Dialog(context, R.style.dialog_transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.hanzi_dialog);
        this.context = context;
        wordInfo = new ZiTable.Info();
    }

    public void show(Word word) {
        // A fresh entry on every call, so reusing the dialog for another word carries over no
        // pinyin, type or time from the last one.
        wordRecord = new FavoriteData.WordEntry(word, 1, 0L);

        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is set to the screen width after show; the cast means the constructor's
        // context must be an Activity, or a ClassCastException is thrown here.
        params.width = AppUtils.getScreenWidth((Activity) context);
        dialog.getWindow().setAttributes(params);

        // data
        dictQueryCallback = new DictQueryCallback();
        ciyuList = new ArrayList<ZiQuery.ZiInfo>(0);
        // The typefaces are loaded before bindViews because bindViews applies them to the big
        // character and to all eight pinyin buttons.
        bigTypeface = FontUtils.getTypeface(context, FontUtils.TYPE_HANZI);
        pinyinTypeface = FontUtils.getTypeface(context, FontUtils.TYPE_PINYIN);

        // view
        bindViews();
        // The listeners need the fields that bindViews sets, and the queries below fill those
        // views, so these steps must stay in this order.
        bindListeners();
        // query
        queryWordInfo();
        queryCiyu();

        // Its answer arrives in onResult under token 12016 and sets the starting visibility of the
        // two collection buttons; it touches neither pending flag and shows no toast.
        AsyncDictDatabase.getInstance(context).requestDeleteWord(
                12016, context, wordRecord, this);
    }

    private void queryWordInfo() {
        // Sends only the first character, so the word must be non-empty or charAt(0) throws; the
        // answer comes back to DictQueryCallback under token 3019.
        ZiDictionaryClient.getInstance().queryZi(3019, wordRecord.word.charAt(0),
                15478L, dictQueryCallback);
    }

    private void queryCiyu() {
        // Sends the whole word; the answer comes back under token 3020 as a list of
        // ZiQuery.ZiInfo.
        DataQueryManager.getInstance().queryZi(3020, wordRecord.word,
                26L, dictQueryCallback);
    }

    /**
     * Routes dictionary answers by token; the cookie must be a ZiTable.Info for 3019 and a list of
     * ZiQuery.ZiInfo for 3020, or the casts throw.
     */
    private class DictQueryCallback implements BookDataManager.DataCallback {

        @Override
        public void onResult(int token, Object cookie) {
            switch (token) {
                case 3019:
                    ZiTable.Info info = (ZiTable.Info) cookie;
                    // A rowId of 0 is treated as no row found: the miss is logged with the word,
                    // debug builds throw, and the views keep their layout defaults.
                    if (info.rowId == 0) {
                        Analytics.onEventWithOne(context, "detail_query_word_info_is_null",
                                "detail_query_word_info_is_null_wordid_key", wordRecord.word);
                        DebugUtils
                                .throwIfDebuggableWithMessage(" zidian.db is no this word:"
                                        + wordRecord.word);
                        break;
                    }

                    // Copying the pinyin into wordRecord lets later collection requests and the
                    // detail screen carry it.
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
                    // Any other token is unexpected; debug builds throw, and release builds ignore
                    // it.
                    DebugUtils.throwIfDebuggableWithCode(token);
                    break;
            }
        }

    }

    private void bindViews() {
        textBigWord = (TextView) dialog.findViewById(R.id.hanzi_dialog_text_big_word);
        textBigWord.setTypeface(bigTypeface);
        // There are exactly eight slots, and fillWordInfo hides every slot past the number of
        // readings.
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
        seeDetailText = (TextView) dialog.findViewById(R.id.hanzi_dialog_see_hanzi_detail);
        cancelCollectionButton = (Button) dialog
                .findViewById(R.id.hanzi_dialog_cancel_collection_button_id);
        collectionButton = (Button) dialog.findViewById(R.id.hanzi_dialog_collection_button_id);
    }

    private void bindListeners() {
        textBigWord.setOnClickListener(this);
        pinyinTouchListener = new PinyinTouchListener();
        for (Button pinyinButton : pinyinButtons) {
            pinyinButton.setOnTouchListener(pinyinTouchListener);
        }
        seeDetailText.setOnClickListener(this);
        cancelCollectionButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    private void fillCiyu() {
        // An empty result hides the whole related-word row.
        if (ciyuList.size() == 0) {
            ciyuLayout.setVisibility(View.GONE);
        } else {
            List<String> ciyuStrings = new ArrayList<String>();
            for (ZiQuery.ZiInfo ziinfo : ciyuList) {
                // Entries with no word groups add nothing instead of blank items.
                if (ziinfo.ciZus == null || ziinfo.ciZus.length <= 0) {
                    continue;
                }
                for (ZiQuery.CiZuItem ciZu : ziinfo.ciZus) {
                    // A leading '@' is dropped, so '@abc' is shown as 'abc'.
                    if (ciZu.word.startsWith("@")) {
                        ciyuStrings.add(ciZu.word.substring(1));
                    } else {
                        ciyuStrings.add(ciZu.word);
                    }
                }
            }
            // The header label goes in front only when at least one word was collected; if none
            // were, addCiyuButtons gets an empty list and the row stays visible but empty.
            if (ciyuStrings.size() > 0) {
                ciyuStrings.add(0, context.getResources().getString(R.string.detail_ciyu_text));
            }
            addCiyuButtons(ciyuStrings, ciyuLayout);
        }
    }

    /**
     * Lays the strings out on a single horizontal line, stopping at the first one that would not
     * fit the layout's current width.
     */
    private void addCiyuButtons(List<String> ciyuStrings, LinearLayout layout) {
        Resources res = context.getResources();
        TextView btn;
        // Clears any earlier line, so a second call does not stack rows.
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
            // Width is estimated as character count times text size plus padding, and the spacer
            // added below is counted afterwards. For example, with textSize 40, padding 10 and
            // margin 8, a two-character word needs 90 here and then moves dX by 98.
            float deltaX = (ciyuStrings.get(i).length()) * textSize + padding;
            // Only one line is built: the loop stops at the first overflow and does not wrap.
            if (dX + deltaX > control) {
                // remove last split
                if (line.getChildCount() > 1) {
                    // Each item adds a text view and a spacer, so this drops the spacer after the
                    // last item that fit; when the first item already overflows, the line is empty
                    // and nothing is removed.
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
                // Index 0 is the header label from fillCiyu: grey, with no padding, and followed
                // by the textLeftRightMargin spacer. Later words are white, with right padding and
                // a margin spacer.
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
        // The line is added even when nothing fit.
        layout.addView(line);
    }

    private void fillWordInfo() {
        textBigWord.setText(wordInfo.character);
        // With no pinyin, the buttons keep whatever the layout gave them.
        if (!TextUtils.isEmpty(wordInfo.pinyin)) {
            // Readings are separated by '#': 'hang#xing' gives buttons 0 and 1 the texts '[hang]'
            // and '[xing]' with the raw tags 'hang' and 'xing', and hides buttons 2 to 7. The
            // touch listener plays the tag, not the bracketed text.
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

        // The radical text is set even when the query found no row, in which case it comes from
        // the empty default Info.
        bushouText.setText(wordInfo.bushou);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(collectionButton)) {
            if (!collectPending) {
                // Stamped before the request, so the record sent carries the click time.
                wordRecord.time = System.currentTimeMillis();
                // The answer returns under 12014; a true cookie switches to the cancel button and
                // shows the added toast.
                AsyncDictDatabase.getInstance(context).requestIsFavorite(
                        12014, context, wordRecord, this);
                collectPending = true;
            }
        } else if (view.equals(cancelCollectionButton)) {
            if (!cancelPending) {
                // The answer returns under 12015; a true cookie switches back to the add button
                // and shows the cancelled toast.
                AsyncDictDatabase.getInstance(context).requestUpdateWord(
                        12015, context, wordRecord, this);
                cancelPending = true;
            }
        }

        if (view.equals(seeDetailText)) {
            // Opens the detail screen on a one-item list at index 0, using the flags set below,
            // then closes this dialog.
            Intent intent = new Intent(context, DetailSlidingActivity.class);
            ArrayList<Dictation> list = new ArrayList<Dictation>();
            list.add(new Dictation(wordRecord));
            intent.putParcelableArrayListExtra("list", list);
            intent.putExtra("index", 0);
            intent.putExtra("param_is_dictation", false);
            intent.putExtra("param_is_shield_favorite", true);
            context.startActivity(intent);
            dismiss();
            Analytics.onEvent(context, "text_window_detail_click");
        }
    }

    /**
     * Highlights a pinyin button while it is pressed and plays its reading on release.
     */
    private class PinyinTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundResource(R.color.hanzi_dialog_text_pressed_color);
                    // Consuming ACTION_DOWN is what lets this view receive the ACTION_UP that
                    // follows.
                    return true;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundResource(android.R.color.transparent);
                    Analytics.onEvent(context, "detail_voice_click");
                    // The tag set in fillWordInfo is transliterated and played only when voice is
                    // enabled; both analytics events are logged either way.
                    if (DictationUtil.isVoiceEnabled(context)) {
                        DictationUtil.playVoice(Transliterator.transliterate((String)view.getTag()));
                    }
                    Analytics.onEvent(context, "text_window_voice_click");
                    break;
                default:
                    break;
            }
            // Release and all other actions return false, so those events are not consumed here.
            return false;
        }

    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Handles the three collection answers. Each cookie must be a Boolean, and a false answer to a
     * click shows the buttons as they were before the click.
     */
    @Override
    public void onResult(int token, Object cookie) {
        switch (token) {
            case 12014:
                // Cleared first, so another add click is allowed whatever the answer was.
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
                // Cleared first, so another cancel click is allowed.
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
                // Unknown tokens throw in debug builds and are ignored otherwise.
                DebugUtils.throwIfDebuggableWithCode(token);
                break;
        }
    }
}
