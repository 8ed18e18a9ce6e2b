/*
 * A list with a text footer for paging. When scrolling stops at the end, or when the footer is
 * tapped, it calls onFooterLoading once and shows a loading label until resetFooter. When
 * scrolling stops at the top, it calls onHeaderRefreshing once until resetHeader. Both actions
 * only fire after they are enabled with the setters and a listener is set.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkyuwen.R;

/**
 * A list whose footer loads the next page: when the footer may load, reaching the end of the list
 * (or tapping the footer) calls onFooterLoading once, until resetFooter. The header refreshes the
 * same way from the top, when it may.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    public interface OnActionListener {
        void onHeaderRefreshing(PullRefreshListView view);

        void onFooterLoading(PullRefreshListView view);
    }

    private OnActionListener listener;
    private final TextView footer;
    private boolean headerCanRefresh, footerCanRefresh, headerRefreshing, footerLoading;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setPadding(0, 24, 0, 24);
        footer.setGravity(android.view.Gravity.CENTER);
        footer.setOnClickListener(this);
        // Passing false makes the footer unselectable as an item, so taps reach only its own click
        // listener.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
        // Sets the initial label and clears the loading flag, so the first load can fire.
        resetFooter();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setHeaderCanRefresh(boolean can) {
        headerCanRefresh = can;
    }

    public void setFooterCanRefresh(boolean can) {
        footerCanRefresh = can;
        footer.setVisibility(can ? View.VISIBLE : View.GONE);
    }

    public void resetHeader() {
        headerRefreshing = false;
    }

    public void resetFooter() {
        footerLoading = false;
        footer.setText(R.string.pull_load_more);
    }

    /**
     * The single gate for both scroll and tap: loading must be allowed, not already running, and a
     * listener must be set. Setting the flag before the callback blocks a second trigger until
     * resetFooter.
     */
    private void loadFooter() {
        if (footerCanRefresh && !footerLoading && listener != null) {
            footerLoading = true;
            footer.setText(R.string.pull_loading);
            listener.onFooterLoading(this);
        }
    }

    @Override
    public void onClick(View v) {
        loadFooter();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checks run only when scrolling comes to rest, not on every scroll frame.
        if (scrollState != SCROLL_STATE_IDLE) {
            return;
        }
        // getCount includes the footer. For example, 20 rows plus the footer give 21, so the
        // footer is at index 20 and the end is reached when the last visible position equals 20.
        if (getLastVisiblePosition() == getCount() - 1 && footerCanRefresh && !footerLoading) {
            loadFooter();
        } else if (getFirstVisiblePosition() == 0 && headerCanRefresh && !headerRefreshing && listener != null) {
            // Stays true until resetHeader, so further stops at the top do nothing in the
            // meantime.
            headerRefreshing = true;
            listener.onHeaderRefreshing(this);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
