/*
 * Reports a corrupted SQLite database to Analytics. onCorruption takes the database's path and
 * starts a thread that checksums the file with CRC32, then sends the path, checksum and device
 * model as one event.
 */
package com.kk.kkyuwen.db;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.kkyuwen.log.Analytics;
import com.kk.kkyuwen.util.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;

public class CorruptionReporter implements DatabaseErrorHandler{
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        String dbPath = dbObj.getPath();
        // The file is read on a new thread rather than inside the corruption callback itself.
        new CorruptionReportThread(dbPath).start();
    }

    private class CorruptionReportThread extends Thread {

        private String databasePath;

        public CorruptionReportThread(String path){
            this.databasePath = path;
        }

        @Override
        public void run() {
            super.run();
            // -1 stays for a file that no longer exists at that path, while computeCrc32 gives 0
            // when reading fails, so the report shows different values for the two outcomes.
            long crc = -1;
            if(new File(databasePath).exists()){
                crc = computeCrc32(databasePath);
            }
            String content = databasePath + "(CRC32: " + crc + ")" + "(" + Build.MODEL + ")";
            Analytics.onEventWithOne(UserManager.application,"database_corruption3", "database_corruption_key", content);
        }

        public long computeCrc32(String filePath) {
            CRC32 crc32 = new CRC32();
            try {
                // Reads in 32768-byte blocks, and only the bytes actually read in each pass go
                // into the checksum.
                byte[] b = new byte[1024*16*2];
                FileInputStream fileInputStream = new FileInputStream(filePath);
                int length = 0;
                while ((length = fileInputStream.read(b, 0, b.length)) != -1) {
                    crc32.update(b, 0, length);
                }
                fileInputStream.close();
            }catch (Exception e){
                // Element 0 is computeCrc32's own frame, so the error report carries this file
                // name and line.
                StackTraceElement traceElement = (new Throwable()).getStackTrace()[0];
                Analytics.onErrorReport(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString());
                return 0;
            }
            return crc32.getValue();
        }
    }
}
