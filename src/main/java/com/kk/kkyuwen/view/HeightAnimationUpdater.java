/*
 * Per-frame listener that grows the fragment's kewenTextLine. Animated values 0 to 749 go to
 * Interpolation as the time range, with a height range of 0 to targetHeight. Any other value
 * switches the view to MATCH_PARENT with Gravity.FILL, so it fills its parent instead of holding a
 * fixed pixel height.
 */
package com.kk.kkyuwen.view;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.kk.kkyuwen.util.Interpolation;

/* package */class HeightAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    final RecordMainFragment fragment;

    final int targetHeight;
    final FrameLayout.LayoutParams params;

    HeightAnimationUpdater(RecordMainFragment fragment, int targetHeight,
                           FrameLayout.LayoutParams params) {
        this.fragment = fragment;
        this.targetHeight = targetHeight;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Skips frames that arrive after the fragment is detached, when its views may be gone.
        if (!fragment.isAdded()) {
            return;
        }
        int animationTime = (Integer) animation.getAnimatedValue();
        if (animationTime >= 0 && animationTime < 750) {
            int baseHeight = (int) Interpolation.interpolate(animationTime, 0, 750, 0, targetHeight);
            params.height = baseHeight;
            fragment.kewenTextLine.setLayoutParams(params);
        } else {
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.FILL;
            fragment.kewenTextLine.setLayoutParams(params);
        }
    }
}
