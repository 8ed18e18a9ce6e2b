/*
 * Per-frame listener that moves the record screen from its recording layout back to its ready
 * layout in three phases keyed on the animated Integer value. From 0 to 749, promptText,
 * recordTimeText and the cancel, finish and pause buttons shrink from their stored sizes toward 0
 * while fading out. From 750 to 1249, recordingLine is hidden, readyLine is shown, and
 * readyButton, timeLine and catalogText grow from 0 while fading in. Any other value puts those
 * three on WRAP_CONTENT with full alpha and the resource text size.
 */
package com.kk.kkyuwen.view;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.Interpolation;

class TextAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    final RecordMainFragment fragment;

    /**
     * Starting height of promptText for the first phase.
     */
    final int initialHeight;
    final FrameLayout.LayoutParams promptParams;

    final FrameLayout.LayoutParams timeTextParams;
    /**
     * Starting height of recordTimeText. The constructor takes it before timeTextParams, the
     * reverse of the field order here, so check argument order when calling it.
     */
    final int targetHeightValue;

    /**
     * Set on both cancelButton and finishButton, so the two share one params object and one size;
     * pauseButton starts at 12/11 of sizeTarget.
     */
    final FrameLayout.LayoutParams iconParams;
    final int sizeTarget;

    final FrameLayout.LayoutParams iconLargeParams;
    final FrameLayout.LayoutParams readyParams;
    /**
     * Final width and height of readyButton at the end of the second phase.
     */
    final int textTargetHeight;

    final FrameLayout.LayoutParams timeLineParams;
    final FrameLayout.LayoutParams catalogParams;

    TextAnimationUpdater(RecordMainFragment fragment, int initialHeight,
                         FrameLayout.LayoutParams promptParams,
                         int targetHeightValue, FrameLayout.LayoutParams timeTextParams,
                         int sizeTarget, FrameLayout.LayoutParams iconParams,
                         FrameLayout.LayoutParams iconLargeParams,
                         int textTargetHeight, FrameLayout.LayoutParams readyParams,
                         FrameLayout.LayoutParams timeLineParams, FrameLayout.LayoutParams catalogParams) {
        this.fragment = fragment;
        this.initialHeight = initialHeight;
        this.promptParams = promptParams;
        this.targetHeightValue = targetHeightValue;
        this.timeTextParams = timeTextParams;
        this.sizeTarget = sizeTarget;
        this.iconParams = iconParams;
        this.iconLargeParams = iconLargeParams;
        this.textTargetHeight = textTargetHeight;
        this.readyParams = readyParams;
        this.timeLineParams = timeLineParams;
        this.catalogParams = catalogParams;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Frames may still come after the fragment leaves its activity; its views are then left
        // alone.
        if (!fragment.isAdded()) {
            return;
        }
        int animationTime = (Integer) animation.getAnimatedValue();
        if (animationTime >= 0 && animationTime < 750) {
            // One alpha shared by all five first-phase views, so they fade out together.
            float endAlpha = Interpolation.interpolate(animationTime, 0, 750, 1, 0);
            int questionHeight = (int) Interpolation.interpolate(animationTime, 0, 750,
                    initialHeight, 0);
            promptParams.height = questionHeight;
            fragment.promptText.setLayoutParams(promptParams);
            fragment.promptText.setAlpha(endAlpha);

            int answerHeight = (int) Interpolation.interpolate(animationTime, 0, 750,
                    targetHeightValue, 0);
            timeTextParams.height = answerHeight;
            fragment.recordTimeText.setLayoutParams(timeTextParams);
            fragment.recordTimeText.setAlpha(endAlpha);

            int settingImageSize = (int) Interpolation.interpolate(animationTime, 0, 750,
                    sizeTarget, 0);
            iconParams.width = settingImageSize;
            iconParams.height = settingImageSize;
            fragment.cancelButton.setLayoutParams(iconParams);
            fragment.cancelButton.setAlpha(endAlpha);
            fragment.finishButton.setLayoutParams(iconParams);
            fragment.finishButton.setAlpha(endAlpha);

            // Integer math keeps pause slightly larger: a size of 33 gives 36, while 5 stays 5
            // because 60 / 11 truncates.
            iconLargeParams.width = settingImageSize * 12 / 11;
            iconLargeParams.height = settingImageSize * 12 / 11;
            fragment.pauseButton.setLayoutParams(iconLargeParams);
            fragment.pauseButton.setAlpha(endAlpha);
        } else if (animationTime >= 750 && animationTime < 1250) {
            fragment.recordingLine.setVisibility(View.INVISIBLE);
            fragment.readyLine.setVisibility(View.VISIBLE);
            int imageSize = (int) Interpolation.interpolate(animationTime, 750, 1250,
                    0, textTargetHeight);

            float alpha2 = Interpolation.interpolate(animationTime, 750, 1250, 0, 1);
            readyParams.width = imageSize;
            readyParams.height = imageSize;
            fragment.readyButton.setLayoutParams(readyParams);
            fragment.readyButton.setAlpha(alpha2);

            float subtitleSize = Interpolation.interpolate(animationTime, 750, 1250,
                    0, fragment.timeLineWidth);
            timeLineParams.width = (int) subtitleSize;
            // Height stays a quarter of the width: a width of 160 gives a height of 40.
            timeLineParams.height = (int) (subtitleSize / 4);
            fragment.timeLine.setLayoutParams(timeLineParams);
            fragment.timeLine.setAlpha(alpha2);

            int titleWidth = (int) Interpolation.interpolate(animationTime, 750, 1250,
                    0, fragment.catalogWidth);
            int titleHeight = (int) Interpolation.interpolate(animationTime, 750, 1250,
                    0, fragment.catalogHeight);
            catalogParams.width = titleWidth;
            catalogParams.height = titleHeight;
            fragment.catalogText.setLayoutParams(catalogParams);
            fragment.catalogText.setAlpha(alpha2);
            // Text size in pixels is a sixth of the current width, so 120 px gives 20 px text.
            fragment.catalogText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth / 6);
            // Both views may have been set GONE by ProgressAnimationUpdater's second phase, so
            // they are shown again here on each frame.
            fragment.timeLine.setVisibility(View.VISIBLE);
            fragment.catalogText.setVisibility(View.VISIBLE);
        } else {
            readyParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            readyParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            fragment.readyButton.setLayoutParams(readyParams);
            fragment.readyButton.setAlpha(1.0f);

            timeLineParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            timeLineParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            fragment.timeLine.setLayoutParams(timeLineParams);
            fragment.timeLine.setAlpha(1.0f);

            catalogParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            catalogParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            fragment.catalogText.setLayoutParams(catalogParams);
            fragment.catalogText.setAlpha(1.0f);
            fragment.catalogText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    fragment.getResources().getDimensionPixelSize(R.dimen.text_size_16sp));
        }
    }
}
