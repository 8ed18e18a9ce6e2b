/*
 * Positive-button handler for the dictionary download dialog. Without a network it shows a toast
 * and closes the dialog. Otherwise it marks the download as running, starts it through AppUtils,
 * closes the dialog and logs the click.
 */
package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;

class DictDownloadConfirmListener implements View.OnClickListener {
    final HomeFragment home;
    final ConfirmDialog dialog;
    DictDownloadConfirmListener(HomeFragment homeFragment,ConfirmDialog confirmDialog){
        this.home=homeFragment;
        this.dialog=confirmDialog;
    }
    @Override
    public void onClick(View v) {
        if (!NetworkStateChecker.isNetworkConnected(home.context)) {
            Toast.makeText(home.context, R.string.trade_without_network, Toast.LENGTH_SHORT)
                    .show();
            dialog.dismiss();
            // The offline path returns before the flag is set, so a later tap on the dictionary
            // column shows the dialog again.
            return;
        }
        // Set before the download starts, so that a later tap on the dictionary column in
        // HomeFragment shows the downloading toast instead of this dialog.
        home.dictDownloading = true;
        AppUtils.downloadKkdict(home.context);
        dialog.dismiss();
        Analytics.onEvent(home.context, "main_search_download_dick_confirm_click");
    }
}
