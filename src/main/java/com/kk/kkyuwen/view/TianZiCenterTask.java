/*
 * Centres the box in its FrameLayout parent, and centres the character both in the box and inside
 * its own text bounds.
 */
package com.kk.kkyuwen.view;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 方框排好后把汉字放在方框正中
 */
class TianZiCenterTask implements Runnable {

    final TianZiView view;

    TianZiCenterTask(TianZiView view) {
        this.view = view;
    }

    @Override
    public void run() {
        FrameLayout.LayoutParams boxParams = (FrameLayout.LayoutParams) view.textParent.getLayoutParams();
        boxParams.gravity = Gravity.CENTER;
        view.textParent.setLayoutParams(boxParams);
        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) view.hanziText.getLayoutParams();
        textParams.gravity = Gravity.CENTER;
        view.hanziText.setLayoutParams(textParams);
        view.hanziText.setGravity(Gravity.CENTER);
        // Dropping font padding removes the extra space above and below the glyph, which would
        // otherwise push it off the vertical centre.
        view.hanziText.setIncludeFontPadding(false);
    }
}
