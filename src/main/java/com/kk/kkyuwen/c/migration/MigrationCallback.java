/*
 * Receives import results from CollectionManager and finishes the migration for the matching task.
 * Success sets the migrated flag, while failure logs and shows a toast, leaving the flag unset so
 * a later startMigration runs again. In both cases pending data is cleared and message 200 asks
 * uiHandler to unregister this listener.
 */
package com.kk.kkyuwen.c.migration;

import android.util.Log;
import android.widget.Toast;

import com.kk.sync.collection.CollectionCallback;
import com.kk.kkyuwen.R;

class MigrationCallback extends CollectionCallback {

    final DataMigrator migrator;

    MigrationCallback(DataMigrator m) {
        super();
        migrator = m;
    }

    @Override
    public void onImportFinished(int taskId, int errorCode, boolean auto) {
        // Results for other task ids are ignored.
        if (taskId == migrator.taskId) {

            if (errorCode == 0) {
                migrator.markMigrated();
            } else {
                Log.e("kksync", "dataMigration: import data set error: " + errorCode);
                // Fallback text used if the resource lookup throws.
                String msg = "data migration failed, please re-login";
                try {
                    msg = migrator.context.getResources().getString(R.string.sync_data_migration_failed);
                } catch (Exception resE) {
                    resE.printStackTrace();
                }
                Toast.makeText(migrator.context, msg, Toast.LENGTH_SHORT).show();
            }

            migrator.clearPending();
            migrator.uiHandler.sendEmptyMessage(200);
        }
    }
}
