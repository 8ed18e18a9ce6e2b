/*
 * Offers two choices for a lesson: download its package or read it online. Each button click
 * closes the dialog, then calls the listener method that matches the button.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.kk.kkyuwen.R;

/**
 * Asks whether to download the lesson package or read the lesson online. Either button closes
 * the dialog and tells the listener.
 */
public class OnlineDialog extends Dialog implements View.OnClickListener {

    public interface OnlineDialogListener {
        void onDownloadClick();

        void onOnlineClick();
    }

    private OnlineDialogListener listener;

    public OnlineDialog(Context context) {
        super(context, R.style.cmmon_dialog_style);
        setContentView(R.layout.online_dialog);
        findViewById(R.id.online_dialog_download_button).setOnClickListener(this);
        findViewById(R.id.online_dialog_online_button).setOnClickListener(this);
    }

    public void setListener(OnlineDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, so it is gone before the listener opens any new screen; with no
        // listener set, a click only closes it.
        dismiss();
        if (listener == null) {
            return;
        }
        // Only the download button is checked; any other view that routes here counts as the
        // online choice.
        if (v.getId() == R.id.online_dialog_download_button) {
            listener.onDownloadClick();
        } else {
            listener.onOnlineClick();
        }
    }
}
