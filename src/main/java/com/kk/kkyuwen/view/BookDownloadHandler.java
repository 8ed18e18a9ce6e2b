/*
 * Unpacks download progress from each message's data Bundle and forwards it, with the card this
 * handler was built for, to the static BookDownloadCardView.updateState.
 */
package com.kk.kkyuwen.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 将下载状态和步骤转交给 BookDownloadCardView
 */
class BookDownloadHandler extends Handler {
    final BookDownloadCardView cardView;

    BookDownloadHandler(BookDownloadCardView downloadCardView) {
        cardView = downloadCardView;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle b = msg.getData();
        // Bundle.getInt gives 0 for a missing key, so a message without "state" or "step" forwards
        // 0 for that value.
        int mCurrState = b.getInt("state");
        int procedure = b.getInt("step");
        BookDownloadCardView.updateState(cardView, mCurrState,procedure);
    }
}
