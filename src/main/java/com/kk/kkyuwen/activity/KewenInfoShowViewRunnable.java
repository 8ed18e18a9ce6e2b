/*
 * Runnable that makes the first-note guide view visible when it runs; a null view is skipped.
 */
package com.kk.kkyuwen.activity;

import android.view.View;

class KewenInfoShowViewRunnable implements Runnable {
    private final KewenInfoActivity activity;

    KewenInfoShowViewRunnable(KewenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.firstNoteGuideView != null) {
            activity.firstNoteGuideView.setVisibility(View.VISIBLE);
        }
    }
}
