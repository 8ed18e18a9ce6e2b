/*
 * Covers the JavaScript dialog being canceled without a button, for example by back. It cancels
 * the JsResult so the page's script does not wait for an answer.
 */
package com.kk.kkyuwen.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

// Dialog canceled: cancel the JS result.
class EventJsCancelListener implements DialogInterface.OnCancelListener {
    final EventActivity.DialogChromeClient client;
    final JsResult result;

    EventJsCancelListener(EventActivity.DialogChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
