/*
 * Click listener that only dismisses the given confirm dialog; the stored owner view is never read
 * by the click.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final KewenZhengwenView owner;
    final ConfirmDialog dialog;

    CloseClickListener(KewenZhengwenView view, ConfirmDialog confirmDialog) {
        owner = view;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
