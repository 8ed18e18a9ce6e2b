/*
 * Lists the user's saved news entries from CollectionManager under SyncPrefs.MY_NEWS, with a date
 * header before each group of entries from the same day. A tap opens an entry in
 * NewsDetailActivity, and a long press stores the entry and shows a confirm dialog. loadNews only
 * issues a query tagged with newsRequestCode and returns nothing; the results reach the screen
 * through the CollectionListener registered in onCreate. buildItems turns a result list into the
 * rows that NewsAdapter reads straight from the items field. The sync button starts a sync through
 * SyncHelper, and applyStatusBarStyle swaps the button for an animated syncing icon.
 */
package com.kk.kkyuwen.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.sync.collection.CollectionListener;
import com.kk.sync.collection.CollectionManager;
import com.kk.sync.collection.IdGenerator;
import com.kk.sync.collection.model.CollectionItem;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.c.migration.NewsEntry;
import com.kk.kkyuwen.c.migration.SyncHelper;
import com.kk.kkyuwen.c.migration.SyncPrefs;
import com.kk.kkyuwen.net.ImageLoaderManager;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;
import com.kk.kkyuwen.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 我的资讯
 */
public class MyNewsActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = MyNewsActivity.class.getSimpleName();

    /**
     * Both request codes come from one class hash plus an offset, so syncRequestCode is always
     * newsRequestCode + 1.
     */
    private static final int requestCodeBase = FavoritesActivity.class.hashCode();
    static final int newsRequestCode = requestCodeBase + 0;
    static final int syncRequestCode = requestCodeBase + 1;

    private View backButton;
    private ImageView syncButton;
    private ImageView syncingView;
    private View emptyView;
    private ListView listView;

    private ArrayList<NewsItem> items;
    NewsAdapter adapter;

    private LayoutInflater inflater;
    private NewsEntry.NewsTimeComparator sortComparator;

    NewsEntry selectedNews;
    ConfirmDialog deleteDialog;

    private CollectionListener favoritesListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_news);

        initData();
        initViews();

        // The listener stays registered until onDestroy, so sync and query callbacks can reach
        // this activity the whole time it lives.
        registerSyncListener();
    }

    private void initData() {
        inflater = getLayoutInflater();
        items = new ArrayList<NewsItem>();
        sortComparator = new NewsEntry.NewsTimeComparator(false);
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        syncButton = (ImageView) findViewById(R.id.fav_sync);
        syncingView = (ImageView) findViewById(R.id.fav_syncing);
        emptyView = findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.list_view);

        adapter = new NewsAdapter();
        listView.setAdapter(adapter);

        backButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        syncingView.setOnClickListener(this);

        deleteDialog = new ConfirmDialog(this);
        deleteDialog.setMessage(R.string.sync_delete_confirm);
        deleteDialog.setNegativeText(R.string.no);
        deleteDialog.setPositiveText(R.string.yes);
        deleteDialog.setNegativeListener(new MyNewsClearClickListener(this));
        deleteDialog.setPositiveListener(new MyNewsDeleteClickListener(this));
    }

    private void registerSyncListener() {
        favoritesListener = new MyNewsSyncCallback(this);
        CollectionManager.getInstance(this).registerListener(favoritesListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With sync disabled, both sync views are hidden, so the sync branch of onClick can't be
        // reached.
        if (!AppUtils.isSyncEnabled(this)) {
            syncButton.setVisibility(View.GONE);
            syncingView.setVisibility(View.GONE);
        } else {
            // Matches the icon to the manager's current sync state, because a sync may have
            // started or finished while the screen was away.
            applyStatusBarStyle(CollectionManager.getInstance(this).isSyncing());
        }

        // The list is queried again on every resume, so entries changed elsewhere appear.
        loadNews();

        // Any delete dialog still open is closed on resume, so the user has to long-press again
        // against the reloaded list.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The manager holds this listener, which refers to the activity, so it must be removed
        // here.
        CollectionManager.getInstance(this).unregisterListener(favoritesListener);

        items.clear();
        adapter.notifyDataSetChanged();
        // With the dialog set to null, the null check in onLongClick stops any later long press
        // from showing it.
        deleteDialog = null;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            finish();
        } else if (view.equals(syncButton)) {
            if (!NetworkStateChecker.isNetworkConnected(this)) {
                Toast.makeText(this, R.string.without_network_toast_text, Toast.LENGTH_SHORT).show();
            } else {
                // If a login is needed, the login screen opens and no sync starts.
                if (CollectionManager.getInstance(this).needLogin()) {
                    startActivity(new Intent(this, PhoneLoginActivity.class));
                    Toast.makeText(this, R.string.sync_need_login, Toast.LENGTH_SHORT).show();
                } else {
                    // The icon switches to the syncing state at once, before any callback arrives.
                    syncButton.setVisibility(View.GONE);
                    syncingView.setVisibility(View.VISIBLE);
                    // Exceptions from the drawable cast or start are ignored, so a missing
                    // animation never stops the sync call below.
                    try {
                        ((AnimationDrawable) syncingView.getDrawable()).start();
                    } catch (Exception e) {
                    }

                    // Each tap gets a fresh id from IdGenerator.nextId.
                    SyncHelper.getInstance(this).sync(IdGenerator.nextId(), SyncPrefs.SYNC_TYPES, "click_news");
                }
            }
        }
    }

    void buildItems(ArrayList<CollectionItem> collections) {
        // Sorts the caller's list in place, so its order is changed too.
        Collections.sort(collections, sortComparator);

        String lastTime = null;
        String time;
        String todayText = getResources().getString(R.string.time_today);

        NewsItem item;
        // This only rebuilds items. It neither notifies the adapter nor updates the empty view, so
        // the caller must do both afterwards.
        items.clear();

        // A time header is inserted whenever the date changes between consecutive entries
        for (CollectionItem entry : collections) {
            // Each element must be a NewsEntry or the cast throws. Null elements are skipped and
            // produce no row.
            NewsEntry news = (NewsEntry) entry;
            if (news != null) {
                time = AppUtils.formatDate(news.time);
                if (!TextUtils.equals(time, lastTime)) {
                    if (AppUtils.isToday(news.time)) {
                        item = new NewsItem(NewsItem.TYPE_TIME, todayText);
                    } else {
                        item = new NewsItem(NewsItem.TYPE_TIME, time);
                    }
                    items.add(item);
                    lastTime = time;
                }

                item = new NewsItem(NewsItem.TYPE_NEWS, news);
                items.add(item);
            }
        }
    }

    final void loadNews() {
        CollectionManager.getInstance(this).queryCollections(newsRequestCode, SyncPrefs.MY_NEWS);
    }

    /**
     * true shows the animated syncing icon and hides the button; false does the reverse and stops
     * the animation.
     */
    final void applyStatusBarStyle(boolean isSyncing) {
        if (isSyncing) {
            syncButton.setVisibility(View.GONE);
            syncingView.setVisibility(View.VISIBLE);
            try {
                ((AnimationDrawable) syncingView.getDrawable()).start();
            } catch (Exception e) {
            }
        } else {
            syncButton.setVisibility(View.VISIBLE);
            syncingView.setVisibility(View.GONE);
            try {
                ((AnimationDrawable) syncingView.getDrawable()).stop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Needs to run after items changes. An empty list shows the empty view in place of the list.
     */
    final void updateEmptyView() {
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When offline, shows a toast and returns false.
     */
    private boolean checkNetwork() {
        boolean canRequest = true;
        if (!NetworkStateChecker.isNetworkConnected(this)) {
            Toast.makeText(MyNewsActivity.this, R.string.without_network_toast_text, Toast.LENGTH_SHORT).show();
            canRequest = false;
        }
        return canRequest;
    }

    /**
     * One list row: either a date header holding timeText, or a news row holding news. The field
     * that doesn't apply is null.
     */
    private class NewsItem {
        public static final int TYPE_TIME = 1;
        public static final int TYPE_NEWS = 2;

        public int type;
        public String timeText;
        public NewsEntry news;

        public NewsItem(int type, String time) {
            this.type = type;
            timeText = time;
            news = null;
        }

        public NewsItem(int type, NewsEntry news) {
            this.type = type;
            this.news = news;
            timeText = null;
        }
    }

    private class ViewHolder {
        NetworkImageView thumbnail;
        TextView title;
        TextView typeName;
        NewsItem newsItem;
    }

    /**
     * The adapter also serves as the click and long-click listener for every news row, and finds
     * each row's entry through the view's ViewHolder tag.
     */
    class NewsAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

        private NewsAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns, which is 0 or 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Headers map to 0 and news rows to 1, and out-of-range positions also give 0.
            // ListView only passes a recycled view of the same type, so the builders below can
            // trust the convertView layout.
            int type = 0;
            NewsItem item = (NewsItem) getItem(position);
            if (item != null) {
                if (NewsItem.TYPE_TIME != item.type) {
                    type = 1;
                }
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsItem item = (NewsItem) getItem(position);
            if (item != null) {
                if (NewsItem.TYPE_TIME == item.type) {
                    convertView = buildTimeView(convertView, item);
                } else if (NewsItem.TYPE_NEWS == item.type) {
                    convertView = buildNewsView(convertView, item);
                } else {
                    // An unknown type is reported, and convertView is returned unchanged.
                    DebugUtils.reportUnexpectedValue(item.type);
                }
            }
            return convertView;
        }

        private View buildTimeView(View convertView, NewsItem item) {
            View view;
            ViewHolder holderNormal;
            if (convertView == null) {
                // Inflated without a parent, and the holder is stored as a tag so recycled views
                // skip findViewById.
                view = inflater.inflate(R.layout.news_info_time_item, null);
                holderNormal = new ViewHolder();
                holderNormal.title = (TextView) view.findViewById(R.id.news_info_time_item_tv);
                view.setTag(holderNormal);
            } else {
                holderNormal = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            if (holderNormal == null) {
                Log.d(TAG, "ca holderNormal == null");
            } else {
                // Header rows clear newsItem and both listeners, so tapping a header does nothing.
                holderNormal.newsItem = null;
                holderNormal.title.setText(item.timeText);

                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
            }
            return view;
        }

        private View buildNewsView(View convertView, NewsItem item) {
            View view;
            ViewHolder holderNormal;
            if (convertView == null) {
                view = inflater.inflate(R.layout.news_info_item, null);
                holderNormal = new ViewHolder();
                holderNormal.thumbnail = (NetworkImageView) view.findViewById(R.id.img_vover);
                holderNormal.title = (TextView) view.findViewById(R.id.title);
                holderNormal.typeName = (TextView) view.findViewById(R.id.type_name);
                view.setTag(holderNormal);
            } else {
                holderNormal = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            if (holderNormal == null) {
                Log.d("xxxx", "ca holderNormal == null");
            } else {
                // Storing the item in the holder lets onClick and onLongClick find the entry from
                // the tapped view.
                holderNormal.newsItem = item;
                // news_icon_default is the placeholder passed to the image loader for this row.
                ImageLoaderManager.getInstance(MyNewsActivity.this).displayNetworkImage(item.news.imgUrl, holderNormal.thumbnail, R.drawable.news_icon_default);
                holderNormal.typeName.setText(item.news.cname);
                holderNormal.title.setText(item.news.name);

                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            // When offline, checkNetwork shows the toast and nothing opens.
            if (checkNetwork()) {
                NewsItem item;
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                if (viewHolder != null && viewHolder.newsItem != null && viewHolder.newsItem.news != null) {
                    item = viewHolder.newsItem;
                    // This local variable hides the field of the same name, so a tap leaves the
                    // activity's selectedNews unchanged.
                    NewsEntry selectedNews = item.news;
                    Intent intent = new Intent(MyNewsActivity.this, NewsDetailActivity.class);
                    // The detail screen receives the article id, thumbnail URL, title and category
                    // name as extras.
                    intent.putExtra("artic_id", selectedNews.id);
                    intent.putExtra("thumb_url", selectedNews.imgUrl);
                    intent.putExtra("share_title", selectedNews.name);
                    intent.putExtra("category_name", selectedNews.cname);
                    MyNewsActivity.this.startActivity(intent);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            NewsItem item;
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            if (viewHolder != null && viewHolder.newsItem != null && viewHolder.newsItem.news != null && deleteDialog != null) {
                item = viewHolder.newsItem;
                // The long-pressed entry is kept in the package-visible field while the confirm
                // dialog is showing.
                selectedNews = item.news;
                deleteDialog.show();
            }
            // Returning true consumes the long press, so Android does not also perform a click and
            // open the article.
            return true;
        }

    }

}
