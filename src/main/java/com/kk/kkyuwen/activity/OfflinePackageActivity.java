/*
 * Shows the books saved in the local table at once. It then sends a signed request for all book
 * versions, whose success and error listeners hold this activity. showBooks rebuilds the whole
 * card list each time it runs. appContext is a static field set to the application context on
 * every creation.
 */
package com.kk.kkyuwen.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.BookInfoRequest;
import com.kk.kkyuwen.provider.DownloadBookInfoTable;
import com.kk.kkyuwen.util.ApiSigner;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.view.BookDownloadCardView;

/**
 * The offline book packages: asks the server for the books' versions (saved to
 * download_book_info) and shows a card for each book to download, continue or delete.
 */
public class OfflinePackageActivity extends BaseActivity implements View.OnClickListener {

    static final String API_HOST = "http://api.example/";

    public static Context appContext;

    private LinearLayout listLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_package);
        // The application context is stored rather than the activity, so the static field does not
        // keep this screen alive.
        appContext = getApplicationContext();
        listLayout = (LinearLayout) findViewById(R.id.offline_package_list);
        findViewById(R.id.offline_package_back).setOnClickListener(this);
        // Cards come from the table before the network request is sent, so stored books show even
        // if the request fails.
        showBooks();

        // The query fixes platform android and support version 2, and the sign is computed from
        // those same two values.
        String url = API_HOST + ApiSigner.BOOK_VERSION_ALL_PATH + "?"
                + ApiSigner.PLATFORM_PARAM + "=android&" + ApiSigner.SUPPORT_VERSION_PARAM + "=2&"
                + ApiSigner.SIGN_PARAM + "=" + ApiSigner.sign("android", 2);
        RequestQueueManager.getQueue(this).add(new BookInfoRequest(url,
                new OfflineBookInfoListener(this), new OfflineErrorListener(this)));
    }

    /** One card per book that download_book_info holds. */
    final void showBooks() {
        // Clearing first makes a second call rebuild the list instead of appending duplicate
        // cards.
        listLayout.removeAllViews();
        for (DownloadBookInfoTable.BookDownloadInfo info : DownloadBookInfoTable.queryAll(this)) {
            String name = "book" + info.bookId;
            // True when queryByBookId finds a row for this id, 2 and the local version of the
            // "book" plus id resource; the card takes it as its last argument.
            boolean updated = DownloadBookInfoTable.queryByBookId(this, info.bookId, 2,
                    DownloadHelper.getLocalVersion(name)) != null;
            listLayout.addView(new BookDownloadCardView(this, name,
                    AppUtils.getBookName(this, info.bookId), info.resourceSize, updated));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is given this listener, so any click here closes the screen.
        finish();
    }
}
