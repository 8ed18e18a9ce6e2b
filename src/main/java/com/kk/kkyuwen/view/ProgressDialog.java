/*
 * A custom-styled waiting dialog whose title and message are shown in its own layout's text views,
 * set by resource id.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.kk.kkyuwen.R;

/**
 * A title, a message and a spinning bar, for work the user waits on.
 */
public class ProgressDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;

    public ProgressDialog(Context context) {
        super(context, R.style.cmmon_dialog_style);
        setContentView(R.layout.loading_dialog);
        titleView = (TextView) findViewById(R.id.loading_title);
        messageView = (TextView) findViewById(R.id.text_loading);
    }

    /**
     * Overridden so the title goes into the layout's text view rather than the window title, which
     * the custom style does not show.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }
}
