/*
 * Handles cancellation of the JavaScript dialog, for example by back, where no button ran. It
 * cancels the JsResult so the page is answered negatively.
 */
package com.kk.kkyuwen.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

// Dialog canceled: cancel the JS result.
class EventJsDialogCancelListener implements DialogInterface.OnCancelListener {
    final EventActivity.DialogChromeClient client;
    final JsResult result;

    EventJsDialogCancelListener(EventActivity.DialogChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
