/*
 * Per-frame listener that collapses the fragment's kewenTextLine. The animated Integer value is
 * read as elapsed milliseconds, and values 0 to 499 shrink the height from collapsedHeight toward
 * 0. Any other value hides the view, restores its height and reports recording as stopped to
 * stateListener.
 */
package com.kk.kkyuwen.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.kk.kkyuwen.util.Interpolation;

class CollapseAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    final RecordMainFragment fragment;

    final int collapsedHeight;
    final FrameLayout.LayoutParams params;

    CollapseAnimationUpdater(RecordMainFragment fragment, int collapsedHeight, FrameLayout.LayoutParams params) {
        this.fragment = fragment;
        this.collapsedHeight = collapsedHeight;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Frames can still arrive after the fragment leaves its activity, so views are left alone
        // then.
        if (!fragment.isAdded()) {
            return;
        }
        int animationTime = (Integer) animation.getAnimatedValue();
        if (animationTime >= 0 && animationTime < 500) {
            int animHeight = (int) Interpolation.interpolate(animationTime, 0, 500, collapsedHeight, 0);
            params.height = animHeight;
            fragment.kewenTextLine.setLayoutParams(params);
        } else {
            fragment.kewenTextLine.setVisibility(View.INVISIBLE);
            // Reset after hiding, so the same params object carries collapsedHeight again the next
            // time the line is shown.
            params.height = collapsedHeight;
            fragment.kewenTextLine.setLayoutParams(params);
            if (fragment.stateListener != null) {
                fragment.stateListener.onRecordingStateChanged(false);
            }
        }
    }
}
