package com.kk.kkyuwen.view;

import android.view.View;

/**
 * The Skip button on the last page: ends the guide.
 */
final class SplashGuildDismissListener implements View.OnClickListener {
    private final SplashGuildView guide;

    SplashGuildDismissListener(SplashGuildView guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        guide.finishGuide();
    }
}
