/*
 * Runnable that moves the book screen to the current grade, applying one looked-up index to both
 * the tab strip and the view pager.
 */
package com.kk.kkyuwen.activity;

class AllBookSetupRunnable implements Runnable {
    private final AllBookActivity activity;

    AllBookSetupRunnable(AllBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.currentPage = activity.findCurrentGradeIndex();
        activity.selectTabAt(activity.currentPage);
        activity.bookViewPager.setCurrentItem(activity.currentPage, true);
    }
}
