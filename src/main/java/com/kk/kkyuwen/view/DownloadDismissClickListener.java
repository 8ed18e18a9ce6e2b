/*
 * Click handler whose onClick dismisses the ConfirmDialog passed at construction and does nothing
 * else.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class DownloadDismissClickListener implements View.OnClickListener {
    final RecordMainFragment fragment;

    final ConfirmDialog dialog;

    DownloadDismissClickListener(RecordMainFragment fragment, ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
