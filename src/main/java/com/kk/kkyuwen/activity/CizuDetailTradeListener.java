/*
 * Confirm-button listener that, with a network connection, sets the activity's downloading flag
 * and hands off to AppUtils.downloadKkdict; offline it shows a no-network toast instead.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.view.ConfirmDialog;

class CizuDetailTradeListener implements View.OnClickListener{

    private final CizuDetailActivity activity;
    private final ConfirmDialog dialog;

    CizuDetailTradeListener(CizuDetailActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkStateChecker.isNetworkConnected(activity)) {
            Toast.makeText(activity, R.string.trade_without_network, Toast.LENGTH_SHORT).show();
            // The dialog is dismissed here because the early return skips the dismiss call at the
            // end of the method.
            dialog.dismiss();
            return;
        }
        activity.downloading = true;
        AppUtils.downloadKkdict(activity);
        dialog.dismiss();
    }

}
