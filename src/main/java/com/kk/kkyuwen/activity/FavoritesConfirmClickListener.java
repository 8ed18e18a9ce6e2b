/*
 * Confirm button of the remove-favorite dialog. It dismisses the dialog first and then calls the
 * ItemLongClickListener's deleteFavorite.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.view.ConfirmDialog;

// Confirms removal: dismiss and delete.
class FavoritesConfirmClickListener implements View.OnClickListener {
    final FavoritesActivity.ItemLongClickListener listener;
    final ConfirmDialog dialog;

    FavoritesConfirmClickListener(FavoritesActivity.ItemLongClickListener listener, ConfirmDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        listener.deleteFavorite();
    }
}
