/*
 * Deferred task that returns the record screen's ready-state views to their natural size. It sets
 * promptText, recordTimeText, readyButton, catalogText and timeLine to WRAP_CONTENT in both
 * dimensions, makes readyButton visible and restores the catalog text size. It then posts message
 * 1002 and calls playSound. Nothing happens once the fragment is detached.
 */
package com.kk.kkyuwen.view;

import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.kk.kkyuwen.R;

class ResetLayoutRunnable implements Runnable {

    final RecordMainFragment fragment;
    /**
     * Matched to views by position: first to promptText, second to recordTimeText, third to
     * readyButton, fourth to catalogText, fifth to timeLine. Swapping constructor arguments swaps
     * which view each params object lands on.
     */
    final FrameLayout.LayoutParams firstViewParams;
    final FrameLayout.LayoutParams secondViewParams;
    final FrameLayout.LayoutParams thirdViewParams;
    final FrameLayout.LayoutParams fourthViewParams;
    final FrameLayout.LayoutParams fifthViewParams;

    ResetLayoutRunnable(RecordMainFragment fragment, FrameLayout.LayoutParams firstViewParams,
                        FrameLayout.LayoutParams secondViewParams,
                        FrameLayout.LayoutParams thirdViewParams,
                        FrameLayout.LayoutParams fourthViewParams,
                        FrameLayout.LayoutParams fifthViewParams) {
        this.fragment = fragment;
        this.firstViewParams = firstViewParams;
        this.secondViewParams = secondViewParams;
        this.thirdViewParams = thirdViewParams;
        this.fourthViewParams = fourthViewParams;
        this.fifthViewParams = fifthViewParams;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        firstViewParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        firstViewParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        fragment.promptText.setLayoutParams(firstViewParams);

        secondViewParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        secondViewParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        fragment.recordTimeText.setLayoutParams(secondViewParams);

        thirdViewParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        thirdViewParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        fragment.readyButton.setLayoutParams(thirdViewParams);
        fragment.readyButton.setVisibility(View.VISIBLE);

        fourthViewParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        fourthViewParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        fragment.catalogText.setLayoutParams(fourthViewParams);
        // getDimensionPixelSize already yields whole pixels, so the unit must be COMPLEX_UNIT_PX;
        // passing SP would scale the size a second time.
        fragment.catalogText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                fragment.getResources().getDimensionPixelSize(R.dimen.text_size_16sp));

        fifthViewParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        fifthViewParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        fragment.timeLine.setLayoutParams(fifthViewParams);
        // Alpha is not touched here, so each view keeps whatever alpha it last had.
        fragment.handler.sendEmptyMessage(1002);
        fragment.playSound();
    }
}
