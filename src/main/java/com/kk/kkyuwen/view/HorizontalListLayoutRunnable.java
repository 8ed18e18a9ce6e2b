package com.kk.kkyuwen.view;

/**
 * Requests a new layout pass of the list.
 */
class HorizontalListLayoutRunnable implements Runnable {
    final HorizontalListView listView;

    HorizontalListLayoutRunnable(HorizontalListView view) {
        listView = view;
    }

    /**
     * Holds no state; each run asks for one more layout pass.
     */
    @Override
    public void run() {
        listView.requestLayout();
    }
}
