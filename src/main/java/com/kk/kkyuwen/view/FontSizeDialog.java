/*
 * Shows a title-less dialog with small, medium and big font options, highlights the stored size
 * and saves the tapped one. show() must run before any click, since it looks up the option views
 * and attaches this object as their click listener. A tap saves the size through SettingDao,
 * updates the highlights, closes the dialog and reports the size (1, 2 or 3) to the listener set
 * with setListener.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.DebugUtils;

/**
 * This dialog is to modify current font size setting.
 */
public class FontSizeDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Receives 1, 2 or 3 after the chosen size has been saved.
     */
    public interface OnFontSizeChangeListener {
        void onFontSizeSelected(int fontsize);
    }

    private Dialog dialog;
    private View smallOption, mediumOption, bigOption;
    private ImageView smallImage, mediumImage, bigImage;
    private OnFontSizeChangeListener listener;
    private Context context;

    public void setListener(OnFontSizeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the dialog and sets its content view right away; the option views are looked up only
     * in show().
     */
    public FontSizeDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fontsize_setting_popup);
        this.context = context;
    }

    public void show() {
        smallOption = dialog.findViewById(R.id.fontsize_small_id);
        mediumOption = dialog.findViewById(R.id.fontsize_medium_id);
        bigOption = dialog.findViewById(R.id.fontsize_big_id);

        smallImage = (ImageView) dialog.findViewById(R.id.fontsize_small_image_id);
        mediumImage = (ImageView) dialog.findViewById(R.id.fontsize_medium_image_id);
        bigImage = (ImageView) dialog.findViewById(R.id.fontsize_big_image_id);
        smallOption.setOnClickListener(this);
        mediumOption.setOnClickListener(this);
        bigOption.setOnClickListener(this);

        // The stored value picks the highlighted image: 1 small, 2 medium, 3 big; any other value
        // goes to DebugUtils.throwIfDebuggableWithCode and nothing is highlighted.
        int fontResId = SettingDao.getTextSize(context);
        switch (fontResId) {
            case 1://小字体
                smallImage.setBackgroundResource(R.drawable.fontsize_bg_seleted);
                break;
            case 2://中字体
                mediumImage.setBackgroundResource(R.drawable.fontsize_bg_seleted);
                break;
            case 3://大字体
                bigImage.setBackgroundResource(R.drawable.fontsize_bg_seleted);
                break;
            default:
                DebugUtils.throwIfDebuggableWithCode(fontResId);
                break;
        }

        dialog.setOnCancelListener(this);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Cancelling leaves the saved size as it was, since only a click writes it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Each branch acts only when setTextSize returns true; on false the dialog stays open and the
     * listener is not called. The listener must be set before a click, as it is called without a
     * null check.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(smallOption)) {
            if (SettingDao.setTextSize(context, 1)){
                smallImage.setBackgroundResource(R.drawable.fontsize_bg_seleted);
                mediumImage.setBackgroundResource(R.drawable.fontsize_bg);
                bigImage.setBackgroundResource(R.drawable.fontsize_bg);
                dismiss();
                listener.onFontSizeSelected(1);
            }
        } else if (v.equals(mediumOption)) {
            if (SettingDao.setTextSize(context, 2)){
                smallImage.setBackgroundResource(R.drawable.fontsize_bg);
                mediumImage.setBackgroundResource(R.drawable.fontsize_bg_seleted);
                bigImage.setBackgroundResource(R.drawable.fontsize_bg);
                dismiss();
                listener.onFontSizeSelected(2);
            }
        } else if (v.equals(bigOption)) {
            if (SettingDao.setTextSize(context, 3)) {
                smallImage.setBackgroundResource(R.drawable.fontsize_bg);
                mediumImage.setBackgroundResource(R.drawable.fontsize_bg);
                bigImage.setBackgroundResource(R.drawable.fontsize_bg_seleted);
                dismiss();
                listener.onFontSizeSelected(3);
            }
        }
    }
}
