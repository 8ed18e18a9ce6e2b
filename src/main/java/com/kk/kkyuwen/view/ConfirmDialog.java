/*
 * Builds a dialog from a fixed layout with a message and two buttons, and both buttons go through
 * one onClick. Setters change the texts, hide the negative button and store a listener for each
 * button, either a View listener or a no-argument callback wrapped into one. The listener stored
 * when a button is pressed is the one that runs.
 */
package com.kk.kkyuwen.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.kkyuwen.R;

/**
 * The app's common two-button dialog: a message, a positive and a negative button. A button
 * runs the listener given to it; a button with no listener closes the dialog.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick();
    }

    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;
    /**
     * A stored listener replaces the default dismiss, so it must close the dialog itself if the
     * dialog should close.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.cmmon_dialog_style);
        setContentView(R.layout.dialog_alert);
        messageView = (TextView) findViewById(R.id.dialog_message);
        positiveButton = (Button) findViewById(R.id.dialog_positive);
        negativeButton = (Button) findViewById(R.id.dialog_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    public void setNegativeText(int resId) {
        negativeButton.setText(resId);
    }

    public void setNegativeButtonVisible(boolean visible) {
        negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setPositiveListener(final OnDialogButtonClickListener listener) {
        // The wrapper drops the clicked view; a later setter for the same button replaces it.
        positiveListener = v -> listener.onDialogButtonClick();
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setNegativeListener(final OnDialogButtonClickListener listener) {
        negativeListener = v -> listener.onDialogButtonClick();
    }

    @Override
    public void onClick(View v) {
        // Any view other than the positive button is treated as negative, and here that means the
        // negative button.
        View.OnClickListener listener = v == positiveButton ? positiveListener : negativeListener;
        if (listener != null) {
            listener.onClick(v);
        } else {
            dismiss();
        }
    }
}
