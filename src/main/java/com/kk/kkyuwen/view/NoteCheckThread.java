package com.kk.kkyuwen.view;

import com.kk.kkyuwen.util.AppUtils;

// Runs the check off the UI thread and reports the result to the view's handler.
class NoteCheckThread extends Thread {
    final KewenZhengwenView owner;
    final String name;

    NoteCheckThread(KewenZhengwenView view, String n) {
        owner = view;
        name = n;
    }

    @Override
    public void run() {
        // 500 is always sent first, then 501 if the name passes checkAvailable or 502 if not.
        owner.handler.sendEmptyMessage(500);
        if (AppUtils.checkAvailable(name)) {
            owner.handler.sendEmptyMessage(501);
        } else {
            owner.handler.sendEmptyMessage(502);
        }
    }
}
