/*
 * Routes a click on the download card to the ActionDialog's handleClick; the clicked view is
 * ignored, so one instance can serve several views.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class BookDownloadContinueListener implements View.OnClickListener {

    final ActionDialog presenter;

    final BookDownloadCardView view;

    BookDownloadContinueListener(BookDownloadCardView view, ActionDialog presenter) {
        this.view = view;
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.handleClick();
    }
}
