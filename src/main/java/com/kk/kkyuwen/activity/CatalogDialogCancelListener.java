package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ActionDialog2;

class CatalogDialogCancelListener implements View.OnClickListener {

    private final BookCatalogActivity activity;
    private final ActionDialog2 dialog;

    CatalogDialogCancelListener(BookCatalogActivity activity, ActionDialog2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
