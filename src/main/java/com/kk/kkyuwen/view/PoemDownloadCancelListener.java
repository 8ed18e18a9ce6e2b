/*
 * Negative-button handler for the poem download dialog: it closes the dialog and logs a cancel
 * event, and leaves poemDownloading unchanged so the dialog can be offered again.
 */
package com.kk.kkyuwen.view;

import android.view.View;

import com.kk.kkyuwen.log.Analytics;

class PoemDownloadCancelListener implements View.OnClickListener {
    final HomeFragment home;
    final ConfirmDialog dialog;

    PoemDownloadCancelListener(HomeFragment homeFragment, ConfirmDialog confirmDialog) {
        this.home = homeFragment;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Analytics.onEvent(home.context, "main_search_download_poem_cancle_click");
    }
}
