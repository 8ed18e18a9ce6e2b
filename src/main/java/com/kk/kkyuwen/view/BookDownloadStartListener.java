package com.kk.kkyuwen.view;

import android.view.View;

import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.util.AppUtils;

class BookDownloadStartListener implements View.OnClickListener {

	final String bookId;
	final BookDownloadDialog callback;
	final BookDownloadCardView view;

	BookDownloadStartListener(BookDownloadCardView view, String bookId,
			BookDownloadDialog callback) {
		super();
		this.view = view;
		this.bookId = bookId;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		// A download starts only if this book is not already downloading and there is space for
		// it. The card then shows it downloading.
		if (!DownloadHelper.isDownloading(bookId)) {
			if (AppUtils.checkDownloadSpace(view.context, bookId)) {
				DownloadHelper.download(view.context, bookId, false);
				BookDownloadCardView.updateDownloadState(
						view,
						BookDownloadCardView.STATE_DOWNLOADING);
			}
		}
		// The callback runs on every click, whether or not a download started.
		callback.onActionClick();
	}
}
