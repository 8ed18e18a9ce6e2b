/*
 * Scrolls the text view's scroll container back to the top when run.
 */
package com.kk.kkyuwen.view;

class ScrollResetRunnable implements Runnable {
    final KewenTextView view;

    ScrollResetRunnable(KewenTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollView.setScrollY(0);
    }
}
