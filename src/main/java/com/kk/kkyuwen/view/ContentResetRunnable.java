/*
 * New layout params with wrap-content height replace any fixed height before the reload, so the
 * view sizes itself to the reloaded page.
 */
package com.kk.kkyuwen.view;

import android.widget.LinearLayout;

/**
 * 恢复 WebView 的高度并重新载入当前页
 */
class ContentResetRunnable implements Runnable {

    private final DetailContentView view;

    ContentResetRunnable(DetailContentView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.webView.reload();
    }
}
