/*
 * Wraps a WebView that shows detail HTML with JavaScript off and the cache mode set to
 * LOAD_NO_CACHE. After each page finishes, it asks a PageLoadFinishedListener every 100 ms whether
 * loading is done, for up to 1000 checks (about 100 seconds). The font-size reload and the reset
 * first blank the page and collapse the WebView to zero height, then post a runnable on the
 * container 250 ms later. setShow toggles the container with the HIDE and SHOW constants.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.DebugUtils;

public class DetailContentView extends FrameLayout implements View.OnTouchListener {
    public static final int HIDE = 1;
    public static final int SHOW = 2;

    public interface ViewActionListener {
        public void onViewAction(View triggerView, int viewId);
    }

    public interface PageLoadFinishedListener {
        public boolean isLoadFinished(DetailContentView view);
    }

    WebView webView;

    private Context context;
    LinearLayout webContainer;

    private PageLoadFinishedListener loadFinishedListener;
    private PageLoadChecker loadCheckRunnable;
    private int retryCount;
    /**
     * Set by any load of empty content; nothing in this class sets it back to false.
     */
    private boolean contentEmpty;

    private static final int MAX_RETRY_COUNT = 1000;
    private static final int RETRY_DELAY_MS = 100;

    public DetailContentView(Context ctx) {
        super(ctx);
        this.context = ctx;
        initView();
    }

    public DetailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public boolean isContentEmpty() {
        return contentEmpty;
    }

    public void setWebContent(String content) {
        if (TextUtils.isEmpty(content)) {
            contentEmpty = true;
        }
        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);
    }

    /**
     * Blanks the page and collapses its height before posting a ContentLoadRunnable with the new
     * content after 250 ms.
     */
    public void setWebContentOfFontSizeChange(String content) {
        if (TextUtils.isEmpty(content)) {
            contentEmpty = true;
        }
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        webContainer.postDelayed(new ContentLoadRunnable(this, content), 250);

    }

    public void resetWebView() {
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

        webContainer.postDelayed(new ContentResetRunnable(this), 250);
    }

    public void setOnWebViewLoadFinishedListener(PageLoadFinishedListener listener) {
        this.loadFinishedListener = listener;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.detail_content, this, true);
        webView = (WebView) findViewById(R.id.web_content);
        webContainer = (LinearLayout) findViewById(R.id.web_content_container);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new ContentWebViewClient());
        loadCheckRunnable = new PageLoadChecker();
        retryCount = 0;
    }

    /**
     * The counter rises before the check, so a count above 1000 stops the polling.
     */
    private void scheduleLoadCheck() {
        retryCount++;
        if (retryCount <= MAX_RETRY_COUNT) {
            webView.postDelayed(loadCheckRunnable, RETRY_DELAY_MS);
        }
    }

    private class ContentWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The counter resets so that each finished page gets the full retry budget.
            retryCount = 0;
            DetailContentView.this.scheduleLoadCheck();
        }
    }

    private class PageLoadChecker implements Runnable {
        @Override
        public void run() {
            // Without a listener, the polling stops after the first check.
            if (loadFinishedListener != null && !loadFinishedListener.isLoadFinished(DetailContentView.this)) {
                DetailContentView.this.scheduleLoadCheck();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch event passed to this listener.
        return true;
    }

    /**
     * Values other than HIDE (1) and SHOW (2) go to DebugUtils.throwIfDebuggableWithCode.
     */
    public void setShow(int position) {
        switch (position) {
            case HIDE:
                webContainer.setVisibility(View.GONE);
                break;
            case SHOW:
                webContainer.setVisibility(View.VISIBLE);
                break;
            default:
                DebugUtils.throwIfDebuggableWithCode(position);
        }
    }
}
