/*
 * Runs on the worker thread, turning message 100, DataMigrator's MSG_MIGRATE, into runMigration.
 * Other codes return false and fall through to the Handler.
 */
package com.kk.kkyuwen.c.migration;

import android.os.Handler;
import android.os.Message;

class MigrateCallback implements Handler.Callback {

    final DataMigrator migrator;

    MigrateCallback(DataMigrator m) {
        migrator = m;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 100:
                migrator.runMigration();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
