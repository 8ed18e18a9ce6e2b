package com.kk.kkyuwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks its listener to refresh when pulled down at the top, and to load more when
 * scrolled to its last row. The owner calls stopRefresh/stopLoadMore when the data has come.
 */
public class MultiListView extends ListView implements AbsListView.OnScrollListener {

    /** Pixels to pull down at the top before a refresh starts. */
    private static final int PULL_DISTANCE = 80;

    public interface ListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private ListViewListener listener;
    private boolean headerAble = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY = -1;

    public MultiListView(Context context) {
        this(context, null);
    }

    public MultiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(ListViewListener listener) {
        this.listener = listener;
    }

    /** False: pulling down does not refresh. */
    public void setHeaderAble(boolean able) {
        headerAble = able;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
                if (headerAble && atTop && downY >= 0 && ev.getY() - downY > PULL_DISTANCE
                        && !refreshing && listener != null) {
                    refreshing = true;
                    listener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a list longer than the screen loads more, when its last row shows.
        if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !loadingMore && !refreshing && listener != null) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }
}
