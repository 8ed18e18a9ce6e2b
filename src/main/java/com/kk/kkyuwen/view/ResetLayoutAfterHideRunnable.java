/*
 * Deferred task that, while the fragment is attached, calls showKewenTextCompact. It then sets
 * cancelButton back to WRAP_CONTENT in both dimensions, replacing any fixed pixel size left on it.
 */
package com.kk.kkyuwen.view;

import android.widget.FrameLayout;

class ResetLayoutAfterHideRunnable implements Runnable {

    final RecordMainFragment fragment;
    final FrameLayout.LayoutParams viewParams;

    ResetLayoutAfterHideRunnable(RecordMainFragment fragment, FrameLayout.LayoutParams viewParams) {
        this.fragment = fragment;
        this.viewParams = viewParams;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.showKewenTextCompact();
        viewParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        viewParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        fragment.cancelButton.setLayoutParams(viewParams);
    }
}
