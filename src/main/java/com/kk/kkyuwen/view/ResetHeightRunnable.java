/*
 * Deferred task that gives kewenTextLine the same end layout as HeightAnimationUpdater's last
 * branch: MATCH_PARENT height with Gravity.FILL. It skips this once the fragment is detached.
 */
package com.kk.kkyuwen.view;

import android.view.Gravity;
import android.widget.FrameLayout;

/* package */class ResetHeightRunnable implements Runnable {
    final RecordMainFragment fragment;

    final FrameLayout.LayoutParams params;

    ResetHeightRunnable(RecordMainFragment fragment, FrameLayout.LayoutParams params) {
        this.fragment = fragment;
        this.params = params;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.FILL;
        fragment.kewenTextLine.setLayoutParams(params);
    }
}
