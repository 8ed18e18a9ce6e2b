/*
 * Close button of the remove-favorite dialog. It only dismisses the dialog, so nothing is deleted;
 * the ItemLongClickListener reference is not used here.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Closes the remove-favorite dialog.
class FavoritesCloseClickListener implements View.OnClickListener {
    final FavoritesActivity.ItemLongClickListener listener;
    final ConfirmDialog dialog;

    FavoritesCloseClickListener(FavoritesActivity.ItemLongClickListener listener, ConfirmDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
