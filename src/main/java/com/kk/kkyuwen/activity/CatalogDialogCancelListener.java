/*
 * Click listener that closes the ActionDialog it was built with; a cancel tap changes nothing else
 * on the catalog screen.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ActionDialog;

class CatalogDialogCancelListener implements View.OnClickListener {

    private final BookCatalogActivity activity;
    private final ActionDialog dialog;

    CatalogDialogCancelListener(BookCatalogActivity activity, ActionDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
