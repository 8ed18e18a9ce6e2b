/*
 * Routes message 100 from the main-thread handler to SyncHelper.autoSync. Returning false for
 * other codes leaves them to the Handler's own handleMessage.
 */
package com.kk.kkyuwen.c.migration;

import android.os.Handler;
import android.os.Message;

class SyncMessageHandler implements Handler.Callback {
    final SyncHelper owner;

    SyncMessageHandler(SyncHelper owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;

        switch (msg.what) {
            // auto sync message id
            case 100:
                owner.autoSync();
                ret = true;
                break;
        }

        return ret;
    }
}
