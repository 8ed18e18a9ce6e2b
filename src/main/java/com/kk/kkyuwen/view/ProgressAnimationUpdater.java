/*
 * Per-frame listener that moves the record screen from its ready layout to its recording layout in
 * three phases keyed on the animated Integer value. From 0 to 499, readyButton, timeLine and
 * catalogText shrink from their stored sizes toward 0 while fading out. From 500 to 999, the ready
 * views are hidden, recordingLine is shown, and promptText, recordTimeText and the cancel, finish
 * and pause buttons grow from 0 while fading in. Any other value puts promptText and
 * recordTimeText on WRAP_CONTENT. Each params object is changed in place and reapplied with
 * setLayoutParams so the change triggers a relayout.
 */
package com.kk.kkyuwen.view;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.kk.kkyuwen.util.Interpolation;

class ProgressAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    final RecordMainFragment fragment;
    /**
     * Starting width and height of readyButton for the first phase.
     */
    final int initialWidth;
    final FrameLayout.LayoutParams imageParams;
    final FrameLayout.LayoutParams subtitleParams;
    final FrameLayout.LayoutParams titleParams;
    /**
     * Final height of promptText at the end of the second phase.
     */
    final int titleTargetHeight;
    final FrameLayout.LayoutParams questionParams;
    /**
     * Final height of recordTimeText at the end of the second phase.
     */
    final int answerTargetHeight;
    final FrameLayout.LayoutParams answerParams;
    /**
     * Final edge of cancelButton and finishButton; pauseButton gets 12/11 of it.
     */
    final int imageTargetSize;
    /**
     * Applied to both cancelButton and finishButton, so the two views share one params object and
     * always carry the same size.
     */
    final FrameLayout.LayoutParams iconParams;
    final FrameLayout.LayoutParams iconLargeParams;

    ProgressAnimationUpdater(RecordMainFragment fragment, int initialWidth,
                             FrameLayout.LayoutParams imageParams,
                             FrameLayout.LayoutParams subtitleParams,
                             FrameLayout.LayoutParams titleParams,
                             int titleTargetHeight,
                             FrameLayout.LayoutParams questionParams,
                             int answerTargetHeight,
                             FrameLayout.LayoutParams answerParams,
                             int imageTargetSize,
                             FrameLayout.LayoutParams iconParams,
                             FrameLayout.LayoutParams iconLargeParams) {
        this.fragment = fragment;
        this.initialWidth = initialWidth;
        this.imageParams = imageParams;
        this.subtitleParams = subtitleParams;
        this.titleParams = titleParams;
        this.titleTargetHeight = titleTargetHeight;
        this.questionParams = questionParams;
        this.answerTargetHeight = answerTargetHeight;
        this.answerParams = answerParams;
        this.imageTargetSize = imageTargetSize;
        this.iconParams = iconParams;
        this.iconLargeParams = iconLargeParams;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Frames can keep arriving after the fragment leaves its activity; views are not touched
        // then.
        if (!fragment.isAdded()) {
            return;
        }
        int animationTime = (Integer) animation.getAnimatedValue();
        if (animationTime >= 0 && animationTime < 500) {
            int imageSize = (int) Interpolation.interpolate(animationTime, 0, 500, initialWidth, 0);
            // Shared by all three first-phase views, so they fade together from 1 to 0.
            float startAlpha = Interpolation.interpolate(animationTime, 0, 500, 1, 0);
            imageParams.width = imageSize;
            imageParams.height = imageSize;
            fragment.readyButton.setLayoutParams(imageParams);
            fragment.readyButton.setAlpha(startAlpha);

            float subtitleSize = Interpolation.interpolate(animationTime, 0, 500, fragment.timeLineWidth, 0);
            subtitleParams.width = (int) subtitleSize;
            // Height is a quarter of the width in integer pixels: a timeLineWidth of 200 gives 200
            // by 50 at the start of the phase.
            subtitleParams.height = (int) (subtitleSize / 4);
            fragment.timeLine.setLayoutParams(subtitleParams);
            fragment.timeLine.setAlpha(startAlpha);

            int titleWidth = (int) Interpolation.interpolate(animationTime, 0, 500, fragment.catalogWidth, 0);
            int titleHeight = (int) Interpolation.interpolate(animationTime, 0, 500, fragment.catalogHeight, 0);
            titleParams.width = titleWidth;
            titleParams.height = titleHeight;
            fragment.catalogText.setLayoutParams(titleParams);
            fragment.catalogText.setAlpha(startAlpha);
            // Text size in pixels follows the width: a catalogWidth of 120 gives 20 px text,
            // shrinking as the width does.
            fragment.catalogText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth / 6);
        } else if (animationTime >= 500 && animationTime < 1000) {
            // These visibility calls run on every frame of the second phase, not only the first.
            fragment.catalogText.setVisibility(View.GONE);
            fragment.timeLine.setVisibility(View.GONE);
            fragment.recordingTimeLine.setVisibility(View.INVISIBLE);
            fragment.readyLine.setVisibility(View.INVISIBLE);
            fragment.recordingLine.setVisibility(View.VISIBLE);

            float midAlpha = Interpolation.interpolate(animationTime, 500, 1000, 0, 1);
            int questionHeight = (int) Interpolation.interpolate(animationTime, 500, 1000,
                    0, titleTargetHeight);
            questionParams.height = questionHeight;
            fragment.promptText.setLayoutParams(questionParams);
            fragment.promptText.setAlpha(midAlpha);

            int answerHeight = (int) Interpolation.interpolate(animationTime, 500, 1000,
                    0, answerTargetHeight);
            answerParams.height = answerHeight;
            fragment.recordTimeText.setLayoutParams(answerParams);
            fragment.recordTimeText.setAlpha(midAlpha);

            int settingImageSize = (int) Interpolation.interpolate(animationTime, 500, 1000,
                    0, imageTargetSize);
            iconParams.width = settingImageSize;
            iconParams.height = settingImageSize;
            fragment.cancelButton.setLayoutParams(iconParams);
            fragment.cancelButton.setAlpha(midAlpha);
            fragment.finishButton.setLayoutParams(iconParams);
            fragment.finishButton.setAlpha(midAlpha);

            // Integer math keeps the pause button slightly larger than the other two icons: 44
            // gives 48, while 10 stays 10 because 120 / 11 truncates.
            iconLargeParams.width = settingImageSize * 12 / 11;
            iconLargeParams.height = settingImageSize * 12 / 11;
            fragment.pauseButton.setLayoutParams(iconLargeParams);
            fragment.pauseButton.setAlpha(midAlpha);
        } else {
            questionParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            questionParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            fragment.promptText.setLayoutParams(questionParams);

            answerParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            answerParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            fragment.recordTimeText.setLayoutParams(answerParams);
        }
    }
}
