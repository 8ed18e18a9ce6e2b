package com.kk.kkyuwen.view;

/**
 * Posted on the center area once it is laid out: tells the view's listener that the content shows.
 */
class MainContentRunnable implements Runnable {
    final MainContentView view;

    MainContentRunnable(MainContentView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.showCompleteListener != null) {
            view.showCompleteListener.onShowComplete();
        }
    }
}
