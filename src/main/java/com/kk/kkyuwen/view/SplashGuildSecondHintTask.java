package com.kk.kkyuwen.view;

import android.view.View;

/**
 * Shows the button of page 0, scheduled when the user comes back to it, if the user still stays on that page.
 */
final class SplashGuildSecondHintTask implements Runnable {
    private final SplashGuildView guide;

    SplashGuildSecondHintTask(SplashGuildView guide) {
        this.guide = guide;
    }

    @Override
    public void run() {
        if (guide.viewPager.getCurrentItem() == 0) {
            // Child 3 of a page is its Next (or Skip) button.
            guide.navigations.get(0).getChildAt(3).setVisibility(View.VISIBLE);
        }
    }
}
