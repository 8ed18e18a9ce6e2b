/*
 * Restores a saved vertical scroll offset on the owner's scroll view and then makes its first
 * child visible.
 */
package com.kk.kkyuwen.view;

import android.view.View;

class ScrollRestoreRunnable implements Runnable {
    final KewenZhengwenView owner;
    final int position;

    ScrollRestoreRunnable(KewenZhengwenView view, int position) {
        owner = view;
        this.position = position;
    }

    @Override
    public void run() {
        owner.scrollView.setScrollY(position);
        // Showing the child only after scrolling means the content appears already at the restored
        // offset.
        owner.scrollView.getChildAt(0).setVisibility(View.VISIBLE);
    }
}
