/*
 * Click handler for the download confirmation: with no network it shows a toast and closes the
 * dialog, otherwise it marks the owner as downloading, starts the kkdict download, closes the
 * dialog and logs an analytics event.
 */
package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;

class DownloadConfirmListener implements View.OnClickListener {

    final FoundContentFragment owner;
    final ConfirmDialog dialog;

    DownloadConfirmListener(FoundContentFragment owner, ConfirmDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        boolean isConnected = NetworkStateChecker.isNetworkConnected(owner.context);
        // Without a connection nothing is flagged or started, and no analytics event is sent.
        if (!isConnected) {
            Toast.makeText(owner.context, R.string.trade_without_network, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        owner.isDownloading = true;
        AppUtils.downloadKkdict(owner.context);
        dialog.dismiss();
        Analytics.onEvent(owner.context, "found_kkdict_download_confirm");
    }
}
