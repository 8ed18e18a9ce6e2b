/*
 * Re-checks the selected book through SyncHelper whenever the settings provider reports a change.
 */
package com.kk.kkyuwen.c.migration;

import android.database.ContentObserver;
import android.os.Handler;

class SyncObserver extends ContentObserver {
    final SyncHelper owner;

    SyncObserver(SyncHelper owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        owner.checkBookChange();
    }
}
