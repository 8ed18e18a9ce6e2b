/*
 * Keeps AllBookActivity's tab strip and its currentPage in step with the ViewPager. When a page
 * becomes selected, the tab child at the same index is highlighted and its index is stored.
 */
package com.kk.kkyuwen.activity;

import android.support.v4.view.ViewPager;

// Highlights the matching tab when a page is selected.
class AllBookPageListener implements ViewPager.OnPageChangeListener {
    final AllBookActivity activity;

    AllBookPageListener(AllBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions with no matching tab child are skipped, e.g. page 5 when only 4 tabs exist,
        // and currentPage is left unchanged.
        if (position >= 0 && position < activity.tabContainer.getChildCount()) {
            activity.selectTab(activity.tabContainer.getChildAt(position));
            activity.currentPage = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
