/*
 * Runnable that resets the owning view's recordFinishing flag to false when it runs.
 */
package com.kk.kkyuwen.view;

class ClearFlagRunnable implements Runnable {
    final KewenZhengwenView owner;

    ClearFlagRunnable(KewenZhengwenView view) {
        owner = view;
    }


    @Override
    public void run() {
        owner.recordFinishing = false;
    }
}
