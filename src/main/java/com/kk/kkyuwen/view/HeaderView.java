/*
 * Title bar with a back button, a more button that opens a popup menu (setting, font size, trade),
 * and buttons that add or remove the shown word in the collection. Collection requests go to the
 * CollectionManager instance, each tagged with a fresh IdGenerator id, and a listener registered
 * at construction is unregistered when the view detaches. Back taps and font size choices are
 * forwarded to the HeaderButtonListener. setOnHeaderButtonClickListener must be called before
 * those events, and setWordInfo before a collection tap so that wordItem is set.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.sync.collection.CollectionListener;
import com.kk.sync.collection.CollectionManager;
import com.kk.sync.collection.IdGenerator;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.SettingActivity;
import com.kk.kkyuwen.book.FavoriteData.WordEntry;
import com.kk.kkyuwen.c.migration.DictationWord;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.UserManager;

public class HeaderView extends LinearLayout implements View.OnClickListener, FontSizeDialog.OnFontSizeChangeListener {

    Context context;

    private Button backButton;
    private Button moreButton;
    /**
     * Package-private, like the state fields below, so other classes in this package, such as the
     * collection listener given this view, can reach them.
     */
    Button collectionButton;
    Button cancelCollectionButton;
    private TextView titleTextView;

    private TextView settingButton;
    private TextView fontSizeButton;
    private TextView tradeButton;

    private PopupWindow popupWindow;

    private HeaderButtonListener headerListener;

    private WordEntry wordInfo;

    private DictationWord wordItem;

    /**
     * Id of the latest queryCollection request, set in setWordInfo.
     */
    int wordQueryId;

    /**
     * Once true, further collection taps do nothing; nothing in this class sets it back to false.
     */
    boolean collectionAdded;

    boolean cancelCollectionAdded;

    private CollectionListener collectionListener;

    boolean collectionHidden;

    /**
     * Ids of the latest add and remove requests, each taken from IdGenerator.nextId() and sent
     * along with the request.
     */
    int collectionId;
    int cancelCollectionId;

    public HeaderView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void setOnHeaderButtonClickListener(HeaderButtonListener listener) {
        this.headerListener = listener;
    }

    /**
     * Both buttons are hidden whatever the argument is; the argument is only stored in
     * collectionHidden.
     */
    public void hideCollectionButtons(boolean hidden) {
        collectionButton.setVisibility(View.GONE);
        cancelCollectionButton.setVisibility(View.GONE);
        collectionHidden = hidden;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.header, this);
        backButton = (Button) findViewById(R.id.header_back_button_id);
        moreButton = (Button) findViewById(R.id.header_more_button_id);
        collectionButton = (Button) findViewById(R.id.header_collection_button_id);
        cancelCollectionButton = (Button) findViewById(R.id.header_cancel_collection_button_id);
        titleTextView = (TextView) findViewById(R.id.header_title_textview_id);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        cancelCollectionButton.setOnClickListener(this);

        // A null root leaves the menu detached so it can become the popup's content, sized to wrap
        // its children.
        View content = LayoutInflater.from(context).inflate(R.layout.header_popup,
                null);
        settingButton = (TextView) content.findViewById(R.id.header_setting_button_id);
        fontSizeButton = (TextView) content.findViewById(R.id.header_fontsize_button_id);
        tradeButton = (TextView) content.findViewById(R.id.header_trade_button_id);
        settingButton.setOnClickListener(this);
        fontSizeButton.setOnClickListener(this);
        tradeButton.setOnClickListener(this);
        content.setFocusableInTouchMode(true);
        popupWindow = new PopupWindow(content, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        // A non-null background together with focusability lets the PopupWindow close on an
        // outside touch or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        // Registration happens only here, at construction, so a view that is detached and then
        // reattached stays unregistered.
        registerCollectionListener();
    }

    public void setTitleText(int resId) {
        titleTextView.setText(resId);
    }

    private void registerCollectionListener() {
        collectionListener = new HeaderViewCollectionListener(this);
        CollectionManager.getInstance(context).registerListener(collectionListener);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            headerListener.onBackClicked();
        } else if (v.equals(moreButton)) {
            popupWindow.showAsDropDown(moreButton);
            Analytics.onEvent(context, "detail_menu_click");
        } else if (v.equals(settingButton)) {
            popupWindow.dismiss();
            Intent mIntent = new Intent(context, SettingActivity.class);
            context.startActivity(mIntent);
            Analytics.onEvent(context, "detail_history_click");
        } else if (v.equals(tradeButton)) {
            // the trade button has no action
        } else if (v.equals(collectionButton)) {
            if (!collectionAdded) {
                // Each add request gets a fresh id, which is kept in collectionId.
                collectionId = IdGenerator.nextId();
                CollectionManager.getInstance(context).addItem(collectionId, wordItem);
                collectionAdded = true;
                Analytics.onEvent(context, "character_favorites_click");
            }
        } else if (v.equals(cancelCollectionButton)) {
            if (!cancelCollectionAdded) {
                cancelCollectionId = IdGenerator.nextId();
                CollectionManager.getInstance(context).removeItem(cancelCollectionId, wordItem);
                cancelCollectionAdded = true;
                Analytics.onEvent(context, "character_favorites_click");
            }
        } else if (v.equals(fontSizeButton)) {
            FontSizeDialog dialog = new FontSizeDialog(context);
            dialog.show();
            // The listener is attached after show; a chosen size comes back through
            // onFontSizeSelected and is forwarded to headerListener.
            dialog.setListener(this);
            popupWindow.dismiss();
            Analytics.onEvent(context, "detail_word_size_click");
        }
    }

    /**
     * wordInfo must not be null. Its pinyin is changed in place on the caller's object, for
     * example "ni hao" becomes "ni%hao", before it is converted to wordItem. If the word belongs
     * to a book other than the cached user's book, the collection buttons are hidden; otherwise
     * its collection state is queried under a new wordQueryId.
     */
    public void setWordInfo(WordEntry wordInfo) {
        this.wordInfo = wordInfo;
        // isEmpty is true for both null and "", so a missing pinyin is left as it is.
        if (!TextUtils.isEmpty(this.wordInfo.pinyin)) {
            this.wordInfo.pinyin = this.wordInfo.pinyin.replace(" ", "%");
        }
        wordItem = DictationWord.fromWordEntry(wordInfo);
        if (wordInfo.bookId != UserManager.getDbCache(context).bookId) {
            hideCollectionButtons(true);
        } else {
            wordQueryId = IdGenerator.nextId();
            CollectionManager.getInstance(context).queryCollection(wordQueryId, wordItem);
        }
    }

    @Override
    public void onFontSizeSelected(int index) {
        // Throws NullPointerException if no HeaderButtonListener has been set.
        headerListener.onFontSizeSelected(index);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with registerCollectionListener, which is called from initViews.
        CollectionManager.getInstance(context).unregisterListener(collectionListener);
    }

    /**
     * Opens the same menu as a more button tap, but logs no analytics event.
     */
    public void showPopup() {
        popupWindow.showAsDropDown(moreButton);
    }

    public interface HeaderButtonListener {
        public void onFontSizeSelected(int index);

        public void onBackClicked();
    }

   
}
