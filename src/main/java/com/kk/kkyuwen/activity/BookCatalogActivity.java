/*
 * Shows one book's catalog and the state of its offline package, and opens its lessons. onCreate
 * reads the book ids and any catalog from the intent, builds a BookDao.Book holding only those
 * ids, and registers for local download broadcasts. onStart asks DataManager for the full book,
 * and the result is passed to showBookInfo, which resets pressId, gradeId, the cover and the
 * catalog. setCatalog flattens a catalog into items (unit headers and lessons, for the list) and
 * lessons (lessons only, for the lesson screen). packageState turns the download state into a code
 * that refreshStatus maps to the header icons; the receiver and the dialogs' listeners move the
 * icons between states.
 */
package com.kk.kkyuwen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.db.BookDataManager;
import com.kk.kkyuwen.db.DataManager;
import com.kk.kkyuwen.db.book.BookDao;
import com.kk.kkyuwen.db.book.BookDatabase;
import com.kk.kkyuwen.download.DownloadHelper;
import com.kk.kkyuwen.entity.Kewen;
import com.kk.kkyuwen.net.RequestQueueManager;
import com.kk.kkyuwen.net.request.KewenInfoRequest;
import com.kk.kkyuwen.provider.AsyncDictDatabase;
import com.kk.kkyuwen.provider.DownloadBookInfoTable;
import com.kk.kkyuwen.provider.SettingDao;
import com.kk.kkyuwen.util.ApiSigner;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.util.UserManager;
import com.kk.kkyuwen.view.ActionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A book's catalog: its cover and name, reselect, the state of its offline package with download
 * and update, and its units and lessons with the day each was last studied. A lesson opens the
 * lesson screen; without the book's package it is first fetched online. Opening a lesson of a
 * book that isn't the current one makes it the current book (start study).
 */
public class BookCatalogActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    static final String API_HOST = "http://api.example/";

    Context context;
    TextView bookNameText;
    /**
     * A CatalogHandler; its only handled message, 100, asks for the current-book check flag for
     * bookId.
     */
    Handler handler;
    /**
     * Starts as a Book holding only the ids from the intent. StudyDataCallback replaces it once
     * the book has become the current one; showBookInfo never assigns it.
     */
    BookDao.Book book;
    int bookId;
    int pressId;
    private int gradeId;

    private ImageView coverImage;
    private ImageView downloadImage;
    private ImageView updateImage;
    private TextView emptyText;
    private ImageView emptyImage;
    /**
     * List positions index this list, headers included, so a position cannot be used to index
     * lessons directly.
     */
    private final List<CatalogItem> items = new ArrayList<CatalogItem>();
    /**
     * Only the lesson rows, in catalog order; this is the list handed to the lesson screen.
     */
    private final ArrayList<Kewen> lessons = new ArrayList<Kewen>();
    private final CatalogAdapter adapter = new CatalogAdapter();
    /**
     * Set by every refreshStatus call (true only for state 8). The receiver reads it so that start
     * and step broadcasts during an update keep the update icon rather than switching to the
     * download icon.
     */
    private boolean updating;
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Broadcasts about any other package are ignored; the name is compared with the one
            // built for the current book.
            if (!getPackageName(book).equals(intent.getStringExtra("param_download_resname"))) {
                return;
            }
            // Start and step mean a download is in progress (8 while updating, else 2). Paused and
            // finished clear updating and recompute the state from the files, for example 4 once
            // the package file is present.
            if (intent.getAction().endsWith("_start") || intent.getAction().endsWith("_step")) {
                refreshStatus(updating ? 8 : 2);
            } else {
                updating = false;
                refreshStatus(packageState());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_catalog);
        context = this;
        handler = new CatalogHandler(this);

        bookNameText = (TextView) findViewById(R.id.book_catalog_book_name);
        coverImage = (ImageView) findViewById(R.id.book_catalog_image);
        downloadImage = (ImageView) findViewById(R.id.book_catalog_download);
        updateImage = (ImageView) findViewById(R.id.book_catalog_update);
        emptyText = (TextView) findViewById(R.id.book_catalog_imptyview_prompt_text);
        emptyImage = (ImageView) findViewById(R.id.book_catalog_imptyview_prompt);
        ListView listView = (ListView) findViewById(R.id.book_catalog_list_content);
        listView.setEmptyView(findViewById(R.id.book_catalog_listview_emptyview));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.book_catalog_title_back_button).setOnClickListener(this);
        findViewById(R.id.book_catalog_reelect).setOnClickListener(this);
        downloadImage.setOnClickListener(this);
        updateImage.setOnClickListener(this);
        ((AnimationDrawable) emptyImage.getDrawable()).start();

        Intent intent = getIntent();
        // With no book id in the intent, the current book from the settings is shown.
        bookId = intent.getIntExtra("book_Id", SettingDao.getCurrentBookId(this));
        pressId = intent.getIntExtra("param_press_id", 0);
        gradeId = intent.getIntExtra("param_grade_id", 0);
        String bookName = intent.getStringExtra("book_name");
        if (bookName != null) {
            bookNameText.setText(bookName);
        }
        // A catalog passed by the caller is shown at once, before the query started in onStart
        // returns.
        ArrayList<Kewen> catalog = intent.getParcelableArrayListExtra("book_catalog");
        if (catalog != null) {
            setCatalog(catalog);
        }
        book = new BookDao.Book();
        book.bookId = bookId;
        book.pressId = pressId;
        book.gradeId = gradeId;
        // Sets the icons from the files before the full book arrives.
        refreshStatus(packageState());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_start");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_step");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_paused");
        filter.addAction("com.kk.kkyuwen.action.broadcast_download_finished");
        // Registered in onCreate and removed in onDestroy, so the icons keep following downloads
        // while the activity is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the book, and again back from a lesson with the study time it just wrote
        DataManager.getInstance().queryBookDetail(11000, this, book, 191L,
                new BookCatalogDataCallback(this));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Called with the loaded book. A null book hides the loading animation and shows the failure
     * text. An empty catalog keeps any catalog already shown from the intent, and shows the
     * failure text only when nothing is listed.
     */
    void showBookInfo(BookDao.Book book) {
        if (book == null) {
            emptyImage.setVisibility(View.GONE);
            emptyText.setText(R.string.catalog_empty_prompt_load_failed_text);
            return;
        }
        pressId = book.pressId;
        gradeId = book.gradeId;
        bookNameText.setText(AppUtils.getBookName(this, book));
        if (book.image != null) {
            coverImage.setImageBitmap(book.image);
        }
        if (book.catalog != null && book.catalog.size() > 0) {
            setCatalog(book.catalog);
        } else if (items.isEmpty()) {
            emptyImage.setVisibility(View.GONE);
            emptyText.setText(R.string.catalog_empty_prompt_load_failed_text);
        }
        refreshStatus(packageState());
    }

    /**
     * A header is added each time the unit name differs from the previous unit name. For units A,
     * A, B this gives [A, lesson1, lesson2, B, lesson3]. A lesson with a null unit name gets no
     * header and leaves the current unit unchanged.
     */
    private void setCatalog(List<Kewen> catalog) {
        items.clear();
        lessons.clear();
        String unit = null;
        for (Kewen kewen : catalog) {
            if (kewen.mUnitName != null && !kewen.mUnitName.equals(unit)) {
                unit = kewen.mUnitName;
                items.add(new CatalogItem(unit, null));
            }
            items.add(new CatalogItem(null, kewen));
            lessons.add(kewen);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The same name identifies the package in the download broadcasts, in DownloadHelper and in
     * the dict file's name.
     */
    private String getPackageName(BookDao.Book book) {
        return "book" + AppUtils.getBookKey(this, book);
    }

    /** 1 none, 2 downloading, 4 downloaded, 6 a newer version on the server. */
    private int packageState() {
        // Downloading is checked first, so a file that is still being written is not reported as
        // downloaded.
        String name = getPackageName(book);
        if (DownloadHelper.isDownloading(name)) {
            return 2;
        } else if (!DownloadHelper.isDictFilePresent(name)) {
            return 1;
        }
        // A row returned for this book id and the local package version means an update is offered
        // (6); no row means 4.
        return DownloadBookInfoTable.queryByBookId(this, bookId, 2,
                DownloadHelper.getLocalVersion(name)) != null ? 6 : 4;
    }

    /** The header icons: 1 download, 2 downloading, 4 none, 6 update, 8 updating. */
    void refreshStatus(int state) {
        // State 4 hides both icons. For example, state 6 hides the download icon and shows the
        // update icon with its upgrade image.
        updating = state == 8;
        downloadImage.setVisibility(state == 1 || state == 2 ? View.VISIBLE : View.GONE);
        downloadImage.setImageResource(state == 2 ? R.drawable.book_catalog_downloading_image
                : R.drawable.package_download_icon);
        updateImage.setVisibility(state == 6 || state == 8 ? View.VISIBLE : View.GONE);
        updateImage.setImageResource(state == 8 ? R.drawable.book_catalog_downloading_image
                : R.drawable.package_upgrade_icon);
    }

    /** Removes the book's package before it is fetched again. */
    void deleteDictFile(String name) {
        // The open database is closed before its file is deleted. The file is <cache
        // dir>dict/<name>.db.
        BookDatabase.forName(name).close();
        new File(UserManager.getCacheDir() + "dict/" + name + ".db").delete();
    }

    /**
     * Opens the lesson screen with the whole lesson list and the tapped lesson's position in it.
     */
    void launchKewenInfo(CatalogItem item) {
        Intent intent = new Intent(this, KewenInfoActivity.class);
        intent.putExtra("param_grade_id", gradeId);
        intent.putExtra("param_press_id", pressId);
        intent.putParcelableArrayListExtra("kewen_list", lessons);
        // by id: a reload (start study) may have replaced the rows since the tap
        int index = 0;
        // The loop stops at the last index, so an id that is not found opens the last lesson. For
        // ids [5, 7, 9] and a tap on 7, the index is 1.
        while (index < lessons.size() - 1 && lessons.get(index).mKewenId != item.kewen.mKewenId) {
            index++;
        }
        intent.putExtra("kewen_list_index", index);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.book_catalog_title_back_button) {
            finish();
        } else if (id == R.id.book_catalog_reelect) {
            startActivity(new Intent(this, ConfigureBookActivity.class));
            finish();
        } else if (v == downloadImage && !DownloadHelper.isDownloading(getPackageName(book))) {
            ActionDialog dialog = new ActionDialog(this);
            dialog.setMessage(R.string.catalog_download_prompt);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new CatalogDialogCancelListener(this, dialog));
            dialog.setPositiveListener(new CatalogItemClickListener(this, getPackageName(book), dialog));
            dialog.show();
        } else if (v == updateImage && !DownloadHelper.isDownloading(getPackageName(book))) {
            ActionDialog dialog = new ActionDialog(this);
            dialog.setMessage(R.string.catalog_update_prompt);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new BookCatalogDialogCancelListener(this, dialog));
            dialog.setPositiveListener(new CatalogItemDownloadListener(this, getPackageName(book), dialog));
            dialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on unit headers are ignored.
        CatalogItem item = items.get(position);
        if (item.kewen == null) {
            return;
        }
        // Opening a lesson of another book first makes that book the current one.
        if (bookId != SettingDao.getCurrentBookId(this)) {
            startStudy();
        }
        // Only when the package is missing and the network is connected is the lesson fetched
        // online. Otherwise, including offline without a package, the lesson screen opens
        // directly.
        if (!DownloadHelper.isDictFilePresent(getPackageName(book))
                && NetworkStateChecker.isNetworkConnected(this)) {
            int kewenId = item.kewen.mKewenId;
            // The request carries the lesson id and the ApiSigner signature of that id.
            String url = API_HOST + ApiSigner.KEWEN_GET_PATH + "?" + ApiSigner.TEXT_ID_PARAM + "="
                    + kewenId + "&" + ApiSigner.SIGN_PARAM + "=" + ApiSigner.sign(kewenId);
            RequestQueueManager.getQueue(this).add(new KewenInfoRequest(url,
                    new BookCatalogResponseListener(this, item), new BookCatalogErrorListener(this)));
        } else {
            launchKewenInfo(item);
        }
    }

    /** Makes this book the current one, once the splash has set up the databases. */
    private void startStudy() {
        // the callbacks reload the current book from the cache
        UserManager.setDbCache(book);
        // When syncStatus is 0, the check is left to BookCatalogWaitRunnable on a new thread;
        // otherwise the check flag is requested at once with StudyStartCallback.
        if (UserManager.syncStatus == 0) {
            new Thread(new BookCatalogWaitRunnable(this)).start();
        } else {
            AsyncDictDatabase.getInstance(this).requestCheckFlag(11003, this, bookId,
                    new StudyStartCallback(this));
        }
    }

    /** A unit header (name) or a lesson (kewen). */
    static class CatalogItem {
        final String name;
        final Kewen kewen;

        CatalogItem(String name, Kewen kewen) {
            this.name = name;
            this.kewen = kewen;
        }
    }

    static class CatalogHandler extends Handler {
        final BookCatalogActivity activity;

        CatalogHandler(BookCatalogActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Makes the same check-flag request as startStudy, but with a
                // SplashStudyResultListener.
                AsyncDictDatabase.getInstance(activity).requestCheckFlag(11003, activity,
                        activity.bookId, new SplashStudyResultListener(this));
            }
        }
    }

    /** The book again after it became the current one. */
    class StudyDataCallback implements BookDataManager.DataCallback {
        @Override
        public void onResult(int resultId, Object resultData) {
            // Only result 11002 with data is used: the book becomes the field, goes into the cache
            // and is redrawn.
            if (resultId == 11002 && resultData != null) {
                book = (BookDao.Book) resultData;
                UserManager.setDbCache(book);
                showBookInfo(book);
            }
        }
    }

    private class CatalogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.book_catalog_item, parent, false);
            }
            CatalogItem item = items.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.book_catalog_item_name);
            TextView time = (TextView) convertView.findViewById(R.id.book_catalog_item_time);
            // Rows are recycled, so each branch sets the background and both texts. Headers are
            // grey with no time; lessons are white.
            if (item.kewen == null) {
                convertView.setBackgroundColor(0xFFEEEEEE);
                name.setText(item.name);
                time.setText("");
            } else {
                convertView.setBackgroundColor(0xFFFFFFFF);
                // The lesson number and a space come first only when a number is present.
                name.setText((item.kewen.mKewenNumber == null ? "" : item.kewen.mKewenNumber + " ")
                        + item.kewen.mKewenName);
                // the study time as the history list shows it
                time.setText(item.kewen.mStudyTime > 0 ? AppUtils.formatDate(item.kewen.mStudyTime) : "");
            }
            return convertView;
        }
    }
}
