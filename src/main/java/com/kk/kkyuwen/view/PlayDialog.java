/*
 * A dialog that shows a text's details and a play/pause toggle for one list item. The caller sets
 * the records with setItemMap, then the shown entry with setPlayData and optionally setAnchorY,
 * and then calls show. show fills the views from these fields, places the window and displays it.
 * setPlayState swaps the button image and records the state. A play-button click reads that state
 * and sends message 4 or 5 to the caller's handler.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.book.KewenTextQuery.KewenRecord;
import com.kk.kkyuwen.net.ImageLoaderManager;
import com.kk.kkyuwen.util.AppUtils;

public class PlayDialog implements DialogInterface.OnCancelListener, View.OnClickListener{
    private Dialog dialog;
    private Context context;

    private PlayDialogViews views;
    private ImageButton cancelButton;

    /**
     * A vertical screen offset. Only values above zero move the window to the top-left.
     */
    private int anchorY;
    /**
     * Keyed by list position. show looks up itemPosition here, so this must be set before show,
     * because it is read without a null check.
     */
    private SparseArray<KewenRecord> itemMap;
    private Handler handler;

    private String title;
    private String headUrl;
    private String userId;
    private int itemPosition;
    private int grade;
    /**
     * The last value given to setPlayState. onClick reads it to choose which message to send.
     */
    private int playState;

    private View.OnClickListener extraClickListener;

    public PlayDialog(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.play_dialog);
        this.cancelButton = (ImageButton) dialog.findViewById(R.id.play_dialog_cancel_btn);
        views = this.new PlayDialogViews();
        views.avatar = (CircleImageView) dialog.findViewById(R.id.base_info_head);
        views.username = (TextView) dialog.findViewById(R.id.base_info_username);
        views.loadingProgress = (ProgressBar) dialog.findViewById(R.id.base_info_loading_progressbar);
        views.bookPress = (TextView) dialog.findViewById(R.id.base_info_book_press);
        views.className = (TextView) dialog.findViewById(R.id.base_info_class);
        views.playButton = (ImageButton) dialog.findViewById(R.id.base_info_play_btn);
        views.kewenName = (TextView) dialog.findViewById(R.id.base_info_kewen_name);
        views.kewenUnit = (TextView) dialog.findViewById(R.id.base_info_kewen_unit);
        views.kewenUnitNum = (TextView) dialog.findViewById(R.id.base_info_kewen_unit_num);
        dialog.findViewById(R.id.base_info_voice_handle_bg).setVisibility(View.GONE);
        views.playButton.setOnClickListener(this);
    }

    public void setAnchorY(int y) {
        this.anchorY = y;
    }

    /**
     * If anchorY is zero or below, the gravity is left unchanged. Only the width, height and
     * padding are applied.
     */
    private void updateWindowPosition() {
        Window dialogWindow = dialog.getWindow();
        int padding = (int) AppUtils.dpToPx(context, 10.0f);
        dialogWindow.getDecorView().setPadding(padding, -100, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // still padded by decorView
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (anchorY > 0) {
            // show at top
            dialogWindow.setGravity(Gravity.LEFT|Gravity.TOP);
            lp.x = 0;
            // Places the window above the anchor by 25 dp plus the padding. For example, if dpToPx
            // returns 50 and 20, an anchorY of 400 gives y = 400 - 50 - 20 = 330.
            lp.y =  (int) (anchorY - AppUtils.dpToPx(context, 25.0f) - padding);
        }
        dialogWindow.setAttributes(lp);
    }

    public void setItemMap(SparseArray<KewenRecord> itemMap) {
        this.itemMap = itemMap;
    }

    public void setPlayData(String title, String userId, int position, String headUrl, int grade) {
        this.title = title;
        this.userId = userId;
        this.itemPosition = position;
        this.headUrl = headUrl;
        this.grade = grade;
    }

    public void show() {
        // The cancel listener is attached here rather than in the constructor. Cancel clicks are
        // handled only after the first show.
        cancelButton.setOnClickListener(this);
        views.username.setText(title);
        String url = headUrl;
        // A null or empty headUrl falls back to an avatar URL built from userId.
        if (TextUtils.isEmpty(headUrl)) {
            url = AppUtils.getAvatarUrl(userId);
        }
        ImageLoaderManager.getInstance(context).displayCircleImage(url, views.avatar, 0);
        KewenRecord record = itemMap.get(itemPosition);
        // With no record at this position, the text views keep whatever they showed last time.
        if (record != null) {
            views.bookPress.setText(AppUtils.getPressName(context, record.pressId));
            views.className.setText(AppUtils.getBookTitle(context, record.gradeId, record.term));
            views.kewenName.setText(record.name);
            views.kewenUnit.setText(record.unit);
            if (!TextUtils.isEmpty(record.lessionLabel)) {
                views.kewenUnitNum.setVisibility(View.VISIBLE);
                // Labels longer than two characters are shown as they are. Shorter ones are
                // inserted into the format_kewen_number string.
                if (record.lessionLabel.length()> 2) {
                    views.kewenUnitNum.setText(record.lessionLabel);
                }else {
                    String textNumber = String.format(context.getResources().getString(R.string.format_kewen_number), record.lessionLabel); 
                    views.kewenUnitNum.setText(textNumber);
                }
            }else {
                views.kewenUnitNum.setVisibility(View.GONE);
            }
        }
        updateWindowPosition();
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }

    /**
     * Only states 0, 4 and 5 change the button image. Any other value is still stored in
     * playState.
     */
    public void setPlayState(int state) {
        this.playState = state;
        // state 4 shows the pause button, 0 and 5 the play button
        switch (state) {
            case 0:
            case 5:
                views.playButton.setBackgroundResource(R.drawable.list_play_button_selector);
                break;
            case 4:
                views.playButton.setBackgroundResource(R.drawable.list_pause_button_selector);
                break;
                
            default:
                break;
        }
        
    }
    
    public void setExtraClickListener(View.OnClickListener li) {
        this.extraClickListener = li;
    }
    
    
    @Override
    public void onCancel(DialogInterface dialog) {
    }


    @Override
    public void onClick(View v) {
        // The cancel button does not dismiss the dialog itself. It only forwards the click to
        // extraClickListener, if one is set.
        if (v.equals(cancelButton)) {
            if (extraClickListener != null) {
                extraClickListener.onClick(v);
            }
        }else if (v.equals(views.playButton)) {
            // Sends 5 while the state is 4, and 4 for any other state. The button image changes
            // only when the caller calls setPlayState again.
            if (playState == 4) {
                handler.sendEmptyMessage(5);
            }else {
               handler.sendEmptyMessage(4); 
            }
        }
    }

    /**
     * Holds the views found in the constructor, so show and setPlayState can use them without
     * looking them up again.
     */
    private class PlayDialogViews {
       CircleImageView avatar;
       TextView username;
       ProgressBar loadingProgress;
       TextView bookPress;
       TextView className;
       ImageButton playButton;      // start voice
       TextView kewenName;
       TextView kewenUnit;
       TextView kewenUnitNum;
    }
}
