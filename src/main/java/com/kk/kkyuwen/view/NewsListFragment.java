/*
 * Shows a paged news list built from ContentApi category pages, with date header rows before the
 * news they group. Each load runs in a LoadNewsTask: parseNewsList fetches and groups a page off
 * the main thread, and applyNewsList merges it into newsItems on the main thread and posts a
 * status message to NewsHandler. NewsHandler updates the failed and loading views and ends the
 * list's refresh or load-more state. NewsListRefreshListener drives paging through pageNumber and
 * loadPage, and seenTitles keeps headers from repeating across pages.
 */
package com.kk.kkyuwen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.kkyuwen.R;
import com.kk.kkyuwen.activity.NewsDetailActivity;
import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.net.ImageLoaderManager;
import com.kk.kkyuwen.util.AppUtils;
import com.kk.kkyuwen.util.ContentApi;
import com.kk.kkyuwen.util.DebugUtils;
import com.kk.kkyuwen.util.NetworkStateChecker;

import java.util.LinkedList;
import java.util.List;

public class NewsListFragment extends Fragment implements View.OnClickListener {
    /**
     * Status codes posted by applyNewsList and handled by NewsHandler.
     */
    private final static int MSG_REFRESH_DONE = 1;
    private final static int MSG_NO_MORE = 2;
    private final static int MSG_LOAD_FAILED = 3;
    private final static int MSG_EMPTY = 4;

    /**
     * Page size asked of ContentApi, and the row count below which a later page counts as the
     * last; rows include header rows.
     */
    private final static int PAGE_SIZE = 10;

    private Context context;
    private LayoutInflater inflater;

    private View toTopButton;
    private MultiListView listView;
    private View failedView, loadingView;

    private NewsHandler handler;
    /**
     * Current page, 1-based; set to 1 by onCreateView and by refresh, incremented by load-more.
     */
    int pageNumber;
    private LinkedList<NewsListItem> newsItems;
    private NewsAdapter adapter;
    /**
     * Header texts already added as rows; guarded by synchronized in parseNewsList because tasks
     * may run on a thread pool, and cleared when page 1 loads.
     */
    List<String> seenTitles = new LinkedList<String>();

    /**
     * One list row: a TYPE_TIME header carrying timeText, or a TYPE_NEWS entry carrying news; the
     * other field stays null.
     */
    private class NewsListItem {
        public final static int TYPE_TIME = 1;
        public final static int TYPE_NEWS = 2;
        public int type;
        public ContentApi.CategoryItem news;
        public String timeText;

        public NewsListItem(int type, ContentApi.CategoryItem news) {
            this.type = type;
            this.news = news;
        }

        public NewsListItem(int type, String timeText) {
            this.type = type;
            this.timeText = timeText;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        // Created here, before onCreateView starts the first load that uses them.
        newsItems = new LinkedList<NewsListItem>();
        adapter = new NewsAdapter();
        handler = new NewsHandler(context);

        Analytics.onEvent(context, "found_news_list_resume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.find_zixun_fragment, null);

        this.inflater = inflater;
        listView = (MultiListView) rootView.findViewById(R.id.news_list);
        failedView = rootView.findViewById(R.id.result_faild);

        toTopButton = rootView.findViewById(R.id.to_top_btn);
        loadingView = rootView.findViewById(R.id.news_list_loading_view);
        failedView.setVisibility(View.GONE);
        toTopButton.setVisibility(View.GONE);
        toTopButton.setOnClickListener(this);
        failedView.setOnClickListener(this);

        listView.setOnRefreshListener(new NewsListRefreshListener(this));

        // Starts page 1 once the views exist, since fetchNews touches loadingView and failedView.
        pageNumber = 1;
        fetchNews(pageNumber);

        return rootView;
    }

    /**
     * Entry point for NewsListRefreshListener, which sets pageNumber before calling.
     */
    final void loadPage(int pageNumber) {
        fetchNews(pageNumber);
    }

    private void fetchNews(int pageNumber) {
        // The full-screen loading view appears only for a first page with nothing shown yet; a
        // refresh over existing rows leaves it hidden.
        if (pageNumber == 1 && (newsItems == null || newsItems.size() == 0)) {
            loadingView.setVisibility(View.VISIBLE);
        }
        failedView.setVisibility(View.GONE);
        LoadNewsTask task = new LoadNewsTask(pageNumber);
        // Above SDK 10 the task runs on THREAD_POOL_EXECUTOR; otherwise plain execute() is used.
        if (Build.VERSION.SDK_INT > 10) {//android3.0+
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Loads one page: doInBackground returns the rows from parseNewsList and onPostExecute hands
     * them to applyNewsList on the main thread.
     */
    class LoadNewsTask extends AsyncTask {
        int page;

        @Override
        protected void onPostExecute(Object result) {
            LinkedList<NewsListItem> news = (LinkedList<NewsListItem>) result;
            applyNewsList(news);
        }

        @Override
        protected Object doInBackground(Object... params) {
           return parseNewsList(params);
        }

        public LoadNewsTask(int page) {
            this.page = page;
        }

        /**
         * Returns null when the page or its categories are missing, else the page's rows. Each
         * item gets a header first when its header text is new: today's items use the formatted
         * createTime, others the time_past string. Example: on page 1 with two items from today
         * and one older, the rows are [date header, news, news, past header, news]; if page 2
         * holds more old items, the past header is already in seenTitles and is not repeated.
         */
        protected LinkedList<NewsListItem> parseNewsList(Object[] params) {
            LinkedList<NewsListItem> result = null;
            ContentApi.CategoryPage page = ContentApi.getInstance().loadCategoryPage(this.page, PAGE_SIZE, context);
            LinkedList<NewsListItem> items = new LinkedList<NewsListItem>();
            if (page != null && page.categories != null) {
                synchronized (seenTitles) {
                if (this.page == 1)
                    seenTitles.clear();
                for (ContentApi.CategoryItem news : page.categories) {
                    if (AppUtils.isToday(news.createTime)) {
                        String time = AppUtils.formatDate(news.createTime);
                        if (!seenTitles.contains(time)) {
                            seenTitles.add(time);
                            items.add(new NewsListItem(NewsListItem.TYPE_TIME, time));
                        }
                    }else {
                        String time = context.getResources().getString(R.string.time_past);
                        if (!seenTitles.contains(time)) {
                            seenTitles.add(time);
                            items.add(new NewsListItem(NewsListItem.TYPE_TIME, time));
                        }
                    }
                    items.add(new NewsListItem(NewsListItem.TYPE_NEWS, news));
                }
                }
                result = items;
            }
            return result;
        }

        /**
         * Runs on the main thread and picks the status message. A null result sends MSG_EMPTY on
         * page 1 and MSG_NO_MORE later. Otherwise the rows are appended (replacing the list on
         * page 1); an empty list sends MSG_EMPTY, a later page shorter than PAGE_SIZE sends
         * MSG_NO_MORE, and anything else MSG_REFRESH_DONE. Header rows count toward the size: a
         * page-2 result with 9 news and 1 new header has 10 rows and sends MSG_REFRESH_DONE.
         */
        protected void applyNewsList(LinkedList<NewsListItem> news) {
            if (news == null) {
                if (page == 1) {
                    Message msg = new Message();
                    msg.what = MSG_EMPTY;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_NO_MORE;
                    handler.sendMessage(msg);
                }
            } else {
                if (page == 1)
                    newsItems.clear();
                newsItems.addAll(news);
                if (newsItems.size() == 0)  {
                    Message msg = new Message();
                    msg.what = MSG_EMPTY;
                    handler.sendMessage(msg);
                } else if (newsItems.size() > 0) {
                    // Page 1 never sends MSG_NO_MORE, even with fewer than PAGE_SIZE rows.
                    if (news.size() < PAGE_SIZE && page != 1) {
                        Message msg = new Message();
                        msg.what = MSG_NO_MORE;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = MSG_REFRESH_DONE;
                        handler.sendMessage(msg);
                    }
                }
                // Page 1 sets the adapter again, which resets the list; later pages only notify it
                // of appended rows.
                if (page == 1) {
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class NewsAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return newsItems.size();
        }

        @Override
        public Object getItem(int position) {
            return newsItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a row by its type; an unknown type goes to DebugUtils.throwIfDebuggableWithCode
         * and returns convertView as passed.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsListItem item = newsItems.get(position);
            if (item.type == NewsListItem.TYPE_NEWS) {
                convertView = buildNewsItem(position, convertView, item.news);
            }else if (item.type == NewsListItem.TYPE_TIME) {
                convertView = buildTimeItem(position, convertView, item.timeText);
            }else
                DebugUtils.throwIfDebuggableWithCode(item.type);
            return convertView;
        }

        /**
         * Inflates a new header view every time, ignoring convertView, and clears any click
         * listener so a header tap does nothing.
         */
        private View buildTimeItem(int position, View convertView, String time) {
            convertView = inflater.inflate(R.layout.news_info_time_item, null);
            TextView timeView = (TextView) convertView.findViewById(R.id.news_info_time_item_tv);
            timeView.setText(time);
            convertView.setOnClickListener(null);
            return convertView;
        }

        private View buildNewsItem(int position, View convertView, ContentApi.CategoryItem news) {
            NewsViewHolder holder;
            // A recycled view is reused only when its id equals news_info_item_id; any other
            // recycled view is replaced by a fresh inflation with a new holder.
            if (convertView == null || convertView.getId() != R.id.news_info_item_id) {
                convertView = inflater.inflate(R.layout.news_info_item, null);
                holder = new NewsViewHolder();
                holder.thumbView = (NetworkImageView) convertView.findViewById(R.id.img_vover);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.categoryView = (TextView) convertView.findViewById(R.id.type_name);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }
            if (holder == null) {
                Log.d("xxxx", "ca holderNormal == null");
            } else {

                // The news object is kept in the holder so onClick can read it from the view's
                // tag.
                holder.news = news;
                ImageLoaderManager.getInstance(context).displayNetworkImage(news.imageUrl,
                        holder.thumbView, R.drawable.news_icon_default);
                holder.categoryView.setText(news.cateName);
                holder.titleView.setText(news.name);
                convertView.setOnClickListener(this);
            }
            return convertView;
        }

        /**
         * Only news rows get this listener, so the tag is a NewsViewHolder. Nothing opens without
         * a network connection; checkNetwork shows the toast.
         */
        @Override
        public void onClick(View v) {
            if (checkNetwork()) {
                NewsViewHolder holder = (NewsViewHolder) v.getTag();
                ContentApi.CategoryItem news = holder.news;
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("artic_id", news.categoryId);
                intent.putExtra("thumb_url", news.imageUrl);
                intent.putExtra("share_title", news.name);
                intent.putExtra("category_name", news.cateName);
                context.startActivity(intent);
            }
        }
    }

    private static class NewsViewHolder {
        ContentApi.CategoryItem news;
        TextView categoryView, titleView;
        NetworkImageView thumbView;
    }

    /**
     * Whatever the message, it ends by hiding the loading view and stopping the list's refresh and
     * load-more states, which is why each path in applyNewsList posts one message.
     */
    private class NewsHandler extends Handler {
        /**
         * Captured at creation, from getActivity() in onCreate.
         */
        private Context context;

        NewsHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_DONE:
                    failedView.setVisibility(View.GONE);
                    break;
                case MSG_EMPTY:
                    failedView.setVisibility(View.VISIBLE);
                    break;
                case MSG_NO_MORE:
                    Toast.makeText(context, R.string.news_no_more, Toast.LENGTH_SHORT).show();
                    failedView.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_FAILED:
                    Toast.makeText(context, R.string.news_load_faild, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            loadingView.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Jumps to the first row; other clicks reaching this method do nothing here.
        if (v.equals(toTopButton)){
            if (listView != null) {
                listView.setSelection(0);
                listView.setSelected(true);
            }
        }
    }

    /**
     * Returns whether a network is connected, showing a toast when it is not.
     */
    private boolean checkNetwork() {
        boolean result = NetworkStateChecker.isNetworkConnected(context);
        if (!result) {
            Toast.makeText(context, R.string.without_network_toast_text,
                    Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
