/*
 * Confirm button for a JavaScript dialog from DialogChromeClient. It calls JsResult.confirm, which
 * answers the page's alert or confirm positively, and then dismisses the ConfirmDialog.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.webkit.JsResult;

import com.kk.kkyuwen.view.ConfirmDialog;

// Confirms the JS dialog and dismisses.
class EventJsConfirmButtonListener implements View.OnClickListener {
    final EventActivity.DialogChromeClient client;
    final JsResult result;
    final ConfirmDialog dialog;

    EventJsConfirmButtonListener(EventActivity.DialogChromeClient client, JsResult result, ConfirmDialog dialog) {
        this.client = client;
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        result.confirm();
        // dismiss() does not fire the dialog's OnCancelListener, so the confirmed JsResult is not
        // canceled afterwards.
        dialog.dismiss();
    }
}
