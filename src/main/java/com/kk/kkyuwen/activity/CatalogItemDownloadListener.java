/*
 * Re-download handler for a catalog dialog. If the book is idle and there is enough space, it
 * deletes the book's existing dictionary file, starts a fresh download and sets the catalog status
 * to 8. The dialog closes whether or not those checks pass.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.view.ActionDialog;

class CatalogItemDownloadListener implements View.OnClickListener {

    final BookCatalogActivity activity;
    final ActionDialog dialog;
    final String bookName;

    CatalogItemDownloadListener(BookCatalogActivity activity, String bookName, ActionDialog dialog) {
        this.activity = activity;
        this.bookName = bookName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!DownloadHelper.isDownloading(bookName) && AppUtils.checkDownloadSpace(activity.context, bookName)) {
            activity.deleteDictFile(bookName);
            DownloadHelper.download(activity.context, bookName, false);
            activity.refreshStatus(8);
        }
        dialog.dismiss();
    }
}
