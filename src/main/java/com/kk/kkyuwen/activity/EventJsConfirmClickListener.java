/*
 * Positive button of a JavaScript dialog raised through DialogChromeClient. It confirms the
 * JsResult, ending the page's wait with a positive answer, and closes the ConfirmDialog.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.webkit.JsResult;

import com.kk.kkyuwen.view.ConfirmDialog;

// Confirms the JS dialog and dismisses.
class EventJsConfirmClickListener implements View.OnClickListener {
    final EventActivity.DialogChromeClient client;
    final JsResult result;
    final ConfirmDialog dialog;

    EventJsConfirmClickListener(EventActivity.DialogChromeClient client, JsResult result, ConfirmDialog dialog) {
        this.client = client;
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        result.confirm();
        // A plain dismiss() does not invoke any OnCancelListener, so no cancel follows the
        // confirm.
        dialog.dismiss();
    }
}
