package com.kk.kkyuwen.view;

import android.view.View;

/**
 * Shows the button of page 1, if the user still stays on that page.
 */
final class SplashGuildThirdHintTask implements Runnable {
    private final SplashGuildView guide;

    SplashGuildThirdHintTask(SplashGuildView guide) {
        this.guide = guide;
    }

    @Override
    public void run() {
        if (guide.viewPager.getCurrentItem() == 1) {
            // Child 3 of a page is its Next (or Skip) button.
            guide.navigations.get(1).getChildAt(3).setVisibility(View.VISIBLE);
        }
    }
}
