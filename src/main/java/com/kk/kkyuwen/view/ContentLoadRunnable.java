/*
 * Sets the held DetailContentView's WebView to full width and wrap-content height, then loads the
 * stored HTML string as UTF-8 with an empty base URL and no history URL.
 */
package com.kk.kkyuwen.view;

import android.widget.LinearLayout;

/**
 * 字号改变后：恢复 WebView 的高度，再载入新内容
 */
class ContentLoadRunnable implements Runnable {

    private final DetailContentView view;
    private final String content;

    ContentLoadRunnable(DetailContentView view, String content) {
        this.view = view;
        this.content = content;
    }

    @Override
    public void run() {
        view.webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);
    }
}
