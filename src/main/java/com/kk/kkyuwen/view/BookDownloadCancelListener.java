/*
 * Click handler that closes a BookDownloadDialog when tapped. It keeps the card view and the
 * dialog it was built with, but onClick only dismisses the dialog.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class BookDownloadCancelListener implements View.OnClickListener {

    final BookDownloadCardView cardView;
    final BookDownloadDialog downloadDialog;

    BookDownloadCancelListener(BookDownloadCardView cardView, BookDownloadDialog downloadDialog) {
        this.cardView = cardView;
        this.downloadDialog = downloadDialog;
    }

    @Override
    public void onClick(View v) {
        downloadDialog.dismiss();
    }
}
