/*
 * Shows HTML content in a WebView inside a container. After each page finishes, it polls a
 * caller-supplied listener every 100 ms until the listener reports the content as loaded or the
 * retry cap is reached. setWebContent loads content directly. setWebContentOfFontSizeChange and
 * reloadContent first blank the page and collapse the WebView to zero height, then after 250 ms
 * restore wrap-content height and either load new content or reload. retryCount and retryRunnable
 * are shared by the WebViewClient callback, the runnable and scheduleRetry.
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

public class CizuDetailContentView extends FrameLayout implements View.OnTouchListener {

    /**
     * WebView重新尝试加载的时间间隔 ms
     */
    private static final int RETRY_DELAY_MS = 100;
    /**
     * 最大尝试次数 目的是防止死循环
     */
    private static final int MAX_RETRY_COUNT = 1000;

    public static final int STATE_HIDDEN = 1;
    public static final int STATE_VISIBLE = 2;

    private Context context;
    private LinearLayout webContainer;
    WebView webView;

    /**
     * Written by the two content setters and read through isContentEmpty.
     */
    private boolean contentEmpty;

    private int retryCount;
    private RetryRunnable retryRunnable;
    private OnWebViewLoadFinishedListener loadListener;

    public CizuDetailContentView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CizuDetailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 内容是否为空
     */
    public boolean isContentEmpty() {
        return contentEmpty;
    }

    public void setWebContent(String content) {
        // contentEmpty follows the most recently set content.
        contentEmpty = TextUtils.isEmpty(content);
        // Loaded with an empty base URL as UTF-8 HTML; initView turns JavaScript off, so scripts
        // in the content do not run.
        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);
    }

    /**
     * Blanks the page and collapses the WebView's height to 0 first. 250 ms later the height is
     * restored and the real content loads, so the old page height is not kept after a font size
     * change.
     */
    public void setWebContentOfFontSizeChange(final String content) {
        // Unlike setWebContent, this only ever sets contentEmpty to true; non-empty content leaves
        // the previous value in place.
        if (TextUtils.isEmpty(content)) {
            contentEmpty = true;
        }
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        webContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);
            }
        }, 250);
    }

    /**
     * Uses the same collapse and 250 ms delay as the font-size path, but the WebView reloads its
     * current page instead of receiving new content. contentEmpty is left unchanged.
     */
    public void reloadContent() {
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", null);
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        webContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                webView.reload();
            }
        }, 250);
    }

    public void setOnWebViewLoadFinishedListener(OnWebViewLoadFinishedListener listener) {
        this.loadListener = listener;
    }

    /**
     * isLoaded runs on the UI thread through postDelayed, once per check, until it returns true.
     */
    public interface OnWebViewLoadFinishedListener {
        /**
         * 
         * @return 返回true 代表webView 加载成功 反之亦然。
         */
        boolean isLoaded(CizuDetailContentView wordContentView);
    }

    private class PageFinishedClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The count is reset before the first check is scheduled, so each finished page gets
            // the full retry budget.
            retryCount = 0;
            scheduleRetry();
        }
    }

    /**
     * 页面加载完成后定时检测，直到监听器确认加载完成
     */
    private class RetryRunnable implements Runnable {
        @Override
        public void run() {
            // Polling stops as soon as the listener reports true, and also when no listener is
            // set.
            if (null != loadListener && !loadListener.isLoaded(CizuDetailContentView.this)) {
                scheduleRetry();
            }
        }
    }

    /**
     * retryCount is reset when each page finishes, so each page load gets at most 1000 scheduled
     * checks, about 100 s at 100 ms each. The first check is counted as well.
     */
    private void scheduleRetry() {
        retryCount++;
        if (retryCount <= MAX_RETRY_COUNT) {
            webView.postDelayed(retryRunnable, RETRY_DELAY_MS);
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cizu_detail_content, this, true);
        webView = (WebView) findViewById(R.id.web_content);
        webContainer = (LinearLayout) findViewById(R.id.web_content_container);
        // Pages are always loaded without the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new PageFinishedClient());
        retryRunnable = new RetryRunnable();
        retryCount = 0;
    }

    /**
     * Returns true, so any view given this as its touch listener consumes every touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void setShow(int state) {
        switch (state) {
            case STATE_HIDDEN:
                webContainer.setVisibility(View.GONE);
                break;
            case STATE_VISIBLE:
                webContainer.setVisibility(View.VISIBLE);
                break;
            // Any other value leaves visibility unchanged and is passed to DebugUtils.
            default:
                DebugUtils.throwIfDebuggableWithCode(state);
                break;
        }

    }

}
