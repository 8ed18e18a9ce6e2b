/*
 * Click handler that only dismisses the given ConfirmDialog; the stored owner fragment is kept but
 * never read in onClick.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final FoundContentFragment owner;
    final ConfirmDialog dialog;

    DismissClickListener(FoundContentFragment owner, ConfirmDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
