package com.kk.kkyuwen.view;

import android.view.View;

class BookDownloadClickListener3 implements View.OnClickListener {

    final BookDownloadCardView cardView;
    final BookDownloadDialog downloadDialog;

    BookDownloadClickListener3(BookDownloadCardView cardView, BookDownloadDialog downloadDialog) {
        this.cardView = cardView;
        this.downloadDialog = downloadDialog;
    }

    /**
     * Only dismisses the dialog; the card view is held but not touched here.
     */
    @Override
    public void onClick(View v) {
        downloadDialog.dismiss();
    }
}
