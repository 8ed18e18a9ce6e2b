/*
 * Centres the character again, then requests a new layout of the box.
 */
package com.kk.kkyuwen.view;

/**
 * 字号改变后方框重排，再把汉字放回正中
 */
class TianZiCenterRetryTask extends TianZiCenterTask {

    TianZiCenterRetryTask(TianZiView view) {
        super(view);
    }

    @Override
    public void run() {
        super.run();
        view.textParent.requestLayout();
    }
}
