/*
 * Negative-button handler for the dictionary download dialog: it closes the dialog and logs a
 * cancel event, and leaves dictDownloading unchanged so the dialog can be offered again.
 */
package com.kk.kkyuwen.view;

import android.view.View;

import com.kk.kkyuwen.log.Analytics;

class DictDownloadCancelListener implements View.OnClickListener {
    final HomeFragment home;
    final ConfirmDialog dialog;
    DictDownloadCancelListener(HomeFragment homeFragment,ConfirmDialog confirmDialog){
        this.home=homeFragment;
        this.dialog=confirmDialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Analytics.onEvent(home.context, "main_search_download_dick_cancle_click");
    }
}
