package com.kk.kkyuwen.view;

import android.view.View;

/**
 * The Next button: goes on to the following guide page.
 */
final class SplashGuildNextClickListener implements View.OnClickListener {
    private final SplashGuildView guide;

    SplashGuildNextClickListener(SplashGuildView guide) {
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        guide.viewPager.setCurrentItem(guide.viewPager.getCurrentItem() + 1);
    }
}
