/*
 * Deferred task that puts kewenTextLine in the same end state as CollapseAnimationUpdater's final
 * branch: hidden, height set back to the stored value, and stateListener, when set, told that
 * recording is off. It does nothing once the fragment is detached.
 */
package com.kk.kkyuwen.view;

import android.view.View;
import android.widget.FrameLayout;

class CollapseRunnable implements Runnable {

    final RecordMainFragment fragment;
    final FrameLayout.LayoutParams params;
    final int height;

    CollapseRunnable(RecordMainFragment fragment, FrameLayout.LayoutParams params, int height) {
        this.fragment = fragment;
        this.params = params;
        this.height = height;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.kewenTextLine.setVisibility(View.INVISIBLE);
        params.height = height;
        fragment.kewenTextLine.setLayoutParams(params);
        if (fragment.stateListener != null) {
            fragment.stateListener.onRecordingStateChanged(false);
        }
    }
}
