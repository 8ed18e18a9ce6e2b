/*
 * Click listener that dismisses its confirm dialog on any click and does nothing else; the owner
 * reference is kept but never read.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class DialogCloseClickListener implements View.OnClickListener {
    final KewenZhengwenView owner;
    final ConfirmDialog dialog;

    DialogCloseClickListener(KewenZhengwenView view, ConfirmDialog confirmDialog) {
        owner = view;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
