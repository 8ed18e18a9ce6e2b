package com.kk.kkyuwen.view;

import android.view.View;

/**
 * Shows the button of page 3, whose button is Skip, if the user still stays on that page.
 */
final class SplashGuildFirstHintRetryTask implements Runnable {
    private final SplashGuildView guide;

    SplashGuildFirstHintRetryTask(SplashGuildView guide) {
        this.guide = guide;
    }

    @Override
    public void run() {
        if (guide.viewPager.getCurrentItem() == 3) {
            // Child 3 of a page is its Next (or Skip) button.
            guide.navigations.get(3).getChildAt(3).setVisibility(View.VISIBLE);
        }
    }
}
