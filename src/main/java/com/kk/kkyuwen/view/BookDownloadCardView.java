/*
 * Builds a card from the package key, title and size, and works out its first state from
 * DownloadHelper's checks. Clicks start, resume, cancel or delete through DownloadHelper and the
 * dialogs. Progress comes back as local broadcasts, received only while the card is attached; each
 * one is filtered by package name and handed to BookDownloadHandler as a state and a step. Every
 * visible change goes through the static updateState, which shows the buttons and label matching
 * one state.
 */
package com.kk.kkyuwen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.util.NetworkStateChecker;

/**
 * One offline book package: its name, size and state, with download, continue and delete
 * buttons. It follows the download broadcasts of its package "book<key>".
 */
public class BookDownloadCardView extends LinearLayout implements View.OnClickListener {
    /**
     * These values only select rows of updateState's visibility table, and the receiver and
     * constructor produce them.
     */
    static final int STATE_NONE = 1;
    static final int STATE_DOWNLOADING = 2;
    static final int STATE_PAUSED = 3;
    static final int STATE_DOWNLOADED = 4;
    static final int STATE_UPDATE = 6;

    final Context context;
    /**
     * Compared with the name extra of each broadcast, so only this package's events change this
     * card.
     */
    private final String packageName;
    private final TextView stateText;
    private final TextView stepText;
    private final TextView downloadButton;
    private final TextView continueButton;
    private final TextView deleteButton;
    private final BookDownloadDialog downloadDialog;
    private final BookDownloadHandler handler;
    /**
     * One receiver serves all five actions; the action's suffix decides the new state.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Download broadcasts carry the name in param_download_resname and delete broadcasts
            // fall back to param_delete_param, so both kinds can be matched.
            String name = intent.getStringExtra("param_download_resname");
            if (name == null) {
                name = intent.getStringExtra("param_delete_param");
            }
            // A broadcast carrying neither extra has a null name, fails equals, and is ignored.
            if (!packageName.equals(name)) {
                return;
            }
            String action = intent.getAction();
            // The start and step actions match no suffix below and so stay downloading.
            int state = STATE_DOWNLOADING;
            if (action.endsWith("_paused")) {
                state = STATE_PAUSED;
            } else if (action.endsWith("download_finished")) {
                // A failed download shows as paused, which offers the continue button rather than
                // a fresh download.
                state = intent.getBooleanExtra("param_download_result", false)
                        ? STATE_DOWNLOADED : STATE_PAUSED;
            } else if (action.endsWith("delete_finished")) {
                state = STATE_NONE;
            }
            // Instead of touching views here, the state and step go in the message's Bundle under
            // "state" and "step" to the handler created with this card; the step is 0 when absent.
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("state", state);
            b.putInt("step", intent.getIntExtra("param_download_step", 0));
            msg.setData(b);
            handler.sendMessage(msg);
        }
    };

    public BookDownloadCardView(Context context, String name, String title, long size, boolean updated) {
        super(context);
        this.context = context;
        this.packageName = name;
        LayoutInflater.from(context).inflate(R.layout.view_card_book_download, this, true);
        ((TextView) findViewById(R.id.book_book_name)).setText(title);
        ((TextView) findViewById(R.id.book_press_name)).setText(String.format(
                context.getString(R.string.book_download_item_size_text),
                Formatter.formatFileSize(context, size)));
        stateText = (TextView) findViewById(R.id.book_download_state);
        stepText = (TextView) findViewById(R.id.text_step);
        downloadButton = (TextView) findViewById(R.id.btn_download);
        continueButton = (TextView) findViewById(R.id.btn_continue);
        deleteButton = (TextView) findViewById(R.id.btn_delete);

        // One prompt per card: its yes button runs BookDownloadStartListener for this package and
        // its no button only closes it.
        downloadDialog = new BookDownloadDialog(context);
        downloadDialog.setMessage(R.string.catalog_download_prompt);
        downloadDialog.setNegativeText(R.string.no);
        downloadDialog.setPositiveText(R.string.yes);
        downloadDialog.setPositiveListener(new BookDownloadStartListener(this, name, downloadDialog));
        downloadDialog.setNegativeListener(new BookDownloadCancelListener(this, downloadDialog));
        downloadButton.setOnClickListener(this);
        // Continue calls the dialog's handleClick, which clicks its positive button, so resuming
        // runs the same start listener without showing the prompt, on any network.
        continueButton.setOnClickListener(new BookDownloadContinueListener(this, downloadDialog));
        deleteButton.setOnClickListener(this);
        // Made in the constructor, before onAttachedToWindow registers the receiver that posts to
        // it.
        handler = new BookDownloadHandler(this);

        // The checks run in order: a running download wins over an existing file, an existing file
        // becomes update or downloaded depending on updated, and only then is isFileComplete tried
        // for paused.
        int state = STATE_NONE;
        if (DownloadHelper.isDownloading(name)) {
            state = STATE_DOWNLOADING;
        } else if (DownloadHelper.isDictFilePresent(name)) {
            state = updated ? STATE_UPDATE : STATE_DOWNLOADED;
        } else if (DownloadHelper.isFileComplete(context, name)) {
            state = STATE_PAUSED;
        }
        updateState(this, state, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on every attach and removed on every detach, so a card that is off-screen
        // misses broadcasts and keeps its last shown state until it is attached again.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_start");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_step");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_paused");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_finished");
        filter.addAction("com.kk.kkyuwen.action.broadcast_delete_finished");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    /**
     * Besides the two buttons, this listener is set on the step text by updateState, so the final
     * branch means tapping the percentage cancels a running download.
     */
    @Override
    public void onClick(View v) {
        if (v == downloadButton) {
            // Mobile data asks first; otherwise the prompt's action runs at once.
            if (NetworkStateChecker.isMobile(context)) {
                downloadDialog.show();
            } else {
                downloadDialog.handleClick();
            }
        } else if (v == deleteButton) {
            // A new dialog is built on each tap; the card itself changes only when the
            // delete_finished broadcast for this package arrives, not when yes is pressed.
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setMessage(R.string.delete_book_prompt);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadHelper.deleteDict(context, packageName);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (DownloadHelper.isDownloading(packageName)) {
            DownloadHelper.cancelDownload(packageName);
        }
    }

    /**
     * A state change with the step reset to 0.
     */
    static void updateDownloadState(BookDownloadCardView view, int state) {
        updateState(view, state, 0);
    }

    /**
     * For example, STATE_UPDATE shows the download button labelled book_update plus delete, hides
     * continue and the step text, and sets the upgrade label; STATE_DOWNLOADING shows only the
     * step text, such as "42%".
     */
    static void updateState(BookDownloadCardView view, int state, int step) {
        view.downloadButton.setVisibility(state == STATE_NONE || state == STATE_UPDATE ? VISIBLE : GONE);
        view.downloadButton.setText(state == STATE_UPDATE ? R.string.book_update : R.string.book_download);
        view.continueButton.setVisibility(state == STATE_PAUSED ? VISIBLE : GONE);
        view.deleteButton.setVisibility(state == STATE_DOWNLOADED || state == STATE_UPDATE ? VISIBLE : GONE);
        view.stepText.setVisibility(state == STATE_DOWNLOADING ? VISIBLE : GONE);
        view.stepText.setText(step + "%");
        // Set on every call so that the percentage text stays clickable, leading into onClick's
        // cancel branch.
        view.stepText.setOnClickListener(view);
        // STATE_NONE, and any value not listed below, keep the not-downloaded label.
        int text = R.string.setting_download_no_text;
        if (state == STATE_DOWNLOADING) {
            text = R.string.setting_download_downloading_text;
        } else if (state == STATE_PAUSED) {
            text = R.string.setting_download_pause_text;
        } else if (state == STATE_DOWNLOADED) {
            text = R.string.setting_download_ok_text;
        } else if (state == STATE_UPDATE) {
            text = R.string.setting_download_upgrade_text;
        }
        view.stateText.setText(text);
    }
}
