/*
 * Runs on the looper that created uiHandler. For message 200, DataMigrator's MSG_CLEANUP, it
 * unregisters the import listener from CollectionManager; other codes return false.
 */
package com.kk.kkyuwen.c.migration;

import android.os.Handler;
import android.os.Message;

import com.kk.sync.collection.CollectionManager;

class SyncCallback implements Handler.Callback {

    final DataMigrator migrator;

    SyncCallback(DataMigrator m) {
        migrator = m;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 200:
                CollectionManager.getInstance(migrator.context).unregisterListener(migrator.importCallback);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
