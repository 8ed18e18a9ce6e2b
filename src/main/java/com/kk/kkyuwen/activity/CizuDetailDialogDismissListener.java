/*
 * Dismiss listener for a ConfirmDialog shown by CizuDetailActivity; a click closes that dialog and
 * touches no other state.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

class CizuDetailDialogDismissListener implements View.OnClickListener {

    private final CizuDetailActivity activity;
    private final ConfirmDialog dialog;

    CizuDetailDialogDismissListener(CizuDetailActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
