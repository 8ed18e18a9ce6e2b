/*
 * Deferred task that calls animateToRecordLayout, but only while the fragment is still attached to
 * its activity.
 */
package com.kk.kkyuwen.view;

class RefreshRunnable implements Runnable {

    final RecordMainFragment fragment;

    RefreshRunnable(RecordMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.animateToRecordLayout();
    }
}
