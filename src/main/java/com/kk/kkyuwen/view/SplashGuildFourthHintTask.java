package com.kk.kkyuwen.view;

import android.view.View;

/**
 * Shows the button of page 2, if the user still stays on that page.
 */
final class SplashGuildFourthHintTask implements Runnable {
    private final SplashGuildView guide;

    SplashGuildFourthHintTask(SplashGuildView guide) {
        this.guide = guide;
    }

    @Override
    public void run() {
        if (guide.viewPager.getCurrentItem() == 2) {
            // Child 3 of a page is its Next (or Skip) button.
            guide.navigations.get(2).getChildAt(3).setVisibility(View.VISIBLE);
        }
    }
}
