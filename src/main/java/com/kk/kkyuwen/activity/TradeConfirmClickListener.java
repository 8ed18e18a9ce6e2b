/*
 * Confirm button reached through a ConfigureBookGradeListener. With a network connection, it sets
 * tradeRequested on that listener's activity and calls AppUtils.downloadPoemApp. Without one, it
 * shows the trade_without_network toast. The dialog is dismissed in both cases.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.view.ConfirmDialog;

// Confirm button: needs a network connection, otherwise shows a toast.
class TradeConfirmClickListener implements View.OnClickListener {
    final ConfigureBookGradeListener activity;
    final ConfirmDialog dialog;

    TradeConfirmClickListener(ConfigureBookGradeListener activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Here activity is the ConfigureBookGradeListener; its own activity field is the Context
        // used for the check, the toast and the download.
        if (!NetworkStateChecker.isNetworkConnected(activity.activity)) {
            Toast.makeText(activity.activity, R.string.trade_without_network, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        // The flag is set before downloadPoemApp, so it is already true when that call runs.
        activity.activity.tradeRequested = true;
        AppUtils.downloadPoemApp(activity.activity);
        dialog.dismiss();
    }
}
