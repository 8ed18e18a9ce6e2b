/*
 * Reads every audio blob stored for one kewenId from the audio table, using a database handle the
 * caller supplies, as BookDatabase.getAudioResult does. queryAudio builds the column list from bit
 * flags through columnsFor, runs the filtered query and collects the blobs in cursor order into an
 * AudioResult. Exceptions are reported through Analytics, and the result keeps whatever blobs were
 * gathered before the error.
 */
package com.kk.kkyuwen.db.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.kkyuwen.log.Analytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// -----------------------------------------------------------------------------
// 音频数据访问类：封装对 audio 表的读取
// -----------------------------------------------------------------------------
// 负责把 audio 表的查询操作集中在一处，避免业务代码直接操作 SQL
// 内部屏蔽 SQL 细节，仅暴露领域语义明确的方法
public class AudioDatabase {

    public final static String TABLE_NAME = "audio";

    private final static String COLUMN_ID = "_id";
    private final static String COLUMN_KEWEN_ID = "kewenId";
    private final static String COLUMN_AUDIO = "audio";

    public final static int FLAG_ID = 0x01;
    public final static int FLAG_KEWEN_ID = 0x02;
    public final static int FLAG_AUDIO = 0x04;

    public static class AudioResult {
        /**
         * Starts empty, so a kewenId with no rows, or a query that throws before any row is read,
         * gives an empty list rather than null.
         */
        public ArrayList<byte[]> audios = new ArrayList<byte[]>();
    }

    // 查询课文对应的音频集合
    public static AudioResult queryAudio(SQLiteDatabase db, Object kewenId,
                                        long fields) {
        List<String> columns = columnsFor(fields | FLAG_ID);
        // kewenId is an Object joined into the WHERE clause by its toString; for example, an
        // Integer 7 gives kewenId=7.
        String where = COLUMN_KEWEN_ID + "=" + kewenId;
        AudioResult result = new AudioResult();
        Cursor cursor = null;
        byte[] audio;
        try {
            cursor = db.query(TABLE_NAME, columns.toArray(new String[] {}),
                    where, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The loop reads this index for every row, so fields must include FLAG_AUDIO for
                // the audio column to be in the SELECT list.
                int index = cursor.getColumnIndex(COLUMN_AUDIO);
                // The do-while starts on the first row only after the count check shows at least
                // one row; each row adds one blob, so three rows give three entries.
                do {
                    audio = cursor.getBlob(index);
                    result.audios.add(audio);
                } while (cursor.moveToNext());

            }
        } catch (Exception ex) {
            StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
            Analytics.onErrorReport(traceElement.getFileName() + ":"
                            + traceElement.getLineNumber(),
                    ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // 根据字段掩码构造列名列表
    private static List<String> columnsFor(long fields) {
        List<String> columns = new LinkedList<String>();
        // The flags are ints while the mask is a long; the AND widens them, and the columns always
        // come out in the order _id, kewenId, audio.
        if ((fields & FLAG_ID) != 0) {
            columns.add(COLUMN_ID);
        }
        if ((fields & FLAG_KEWEN_ID) != 0) {
            columns.add(COLUMN_KEWEN_ID);
        }
        if ((fields & FLAG_AUDIO) != 0) {
            columns.add(COLUMN_AUDIO);
        }
        return columns;
    }
}
