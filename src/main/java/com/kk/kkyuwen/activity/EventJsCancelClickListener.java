/*
 * Cancel button for a JavaScript dialog from DialogChromeClient. It calls JsResult.cancel, so the
 * page's confirm call gets false, and then dismisses the ConfirmDialog.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.webkit.JsResult;

import com.kk.kkyuwen.view.ConfirmDialog;

// Cancels the JS dialog and dismisses.
class EventJsCancelClickListener implements View.OnClickListener {
    final EventActivity.DialogChromeClient client;
    final JsResult result;
    final ConfirmDialog dialog;

    EventJsCancelClickListener(EventActivity.DialogChromeClient client, JsResult result, ConfirmDialog dialog) {
        this.client = client;
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The JsResult must be answered; left unanswered, it keeps the page's script waiting.
        result.cancel();
        dialog.dismiss();
    }
}
