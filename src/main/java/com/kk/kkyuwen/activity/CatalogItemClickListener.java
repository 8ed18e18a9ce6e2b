/*
 * Confirm-button handler for a catalog dialog. If the named book is not already downloading and
 * there is enough space, it starts the download, sets the catalog status to 2 and shows a toast
 * naming the book. The dialog closes either way.
 */
package com.kk.kkyuwen.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.view.ActionDialog;

class CatalogItemClickListener implements View.OnClickListener {

    final BookCatalogActivity activity;
    final ActionDialog dialog;
    final String bookName;

    CatalogItemClickListener(BookCatalogActivity activity, String bookName, ActionDialog dialog) {
        this.activity = activity;
        this.bookName = bookName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!DownloadHelper.isDownloading(bookName) && AppUtils.checkDownloadSpace(activity.context, bookName)) {
            DownloadHelper.download(activity.context, bookName, false);
            activity.refreshStatus(2);
            String bookNameStr = activity.bookNameText.getText().toString();
            // The toast is filled with the title shown in bookNameText, not with the bookName key
            // used for the download.
            String indicator = String.format(activity.getResources().getString(R.string.catalog_download_start_indicator), bookNameStr);
            Toast.makeText(activity.context, indicator, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

}
