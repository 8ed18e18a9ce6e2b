/*
 * Runs dictionary and dictation lookups asynchronously, in the same way as DataManager but against
 * the shared DictDatabase. Each public method packs its arguments into an Object array and passes
 * it to the inherited dispatch with an operation code, the shared handler and the callback.
 * QueryResultHandler.onResult then routes on the code, unpacks the array by position, calls
 * DictDatabase.getInstance() and delivers the result with the request id.
 */
package com.kk.kkyuwen.db;

import android.os.Looper;

import com.kk.kkyuwen.db.cache.CiziQuery;
import com.kk.kkyuwen.db.cache.DictDatabase;
import com.kk.kkyuwen.db.cache.ZiQuery;
import com.kk.kkyuwen.entity.Dictation;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.ArrayList;
import java.util.List;

public class DataQueryManager extends BookDataManager {
    private static final boolean ENABLED = true;
    private static final String TAG = "AsyncCikuDatabase";
    private static DataQueryManager instance;

    private QueryResultHandler handler;
    /**
     * Codes are unique only within this class; they overlap DataManager's values, so events are
     * told apart by the handler instance they were dispatched with.
     */
    private static final int QUERY_ZI = 1;
    private static final int QUERY_CIZI = 2;
    private static final int QUERY_CIZI_BY_CI = 3;
    private static final int QUERY_DICTATIONS = 4;

    /**
     * Same lazy, unlocked creation as DataManager.getInstance, guarded only by the main-thread
     * check.
     */
    public static DataQueryManager getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.throwIfDebuggableWithMessage("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new DataQueryManager();
        }
        return instance;
    }

    private DataQueryManager() {
        this.handler = new QueryResultHandler();
    }

    /**
     * Returns without querying when callback is null, like every query method here; the array
     * slots must match what the handler unpacks.
     */
    public void queryZi(int requestId, String ziValue, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, ziValue, userId};
        dispatch(QUERY_ZI, handler, args, callback);
    }

    public void queryCizi(int requestId, int ciziId, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, ciziId, userId};
        dispatch(QUERY_CIZI, handler, args, callback);
    }

    public void queryCiziByCi(int requestId, String ciziValue, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, ciziValue, userId};
        dispatch(QUERY_CIZI_BY_CI, handler, args, callback);
    }

    /**
     * The list, range and flag are passed through unchanged to DictDatabase.getDictations, so
     * their meaning is set there; flag is boxed to Boolean and read back with that cast.
     */
    public void getDictations(int requestId, ArrayList<Dictation> dictations, int startIndex,
                             int count, boolean flag, long userId, DataCallback callback) {
        if (callback == null) return;
        Object[] args = new Object[]{requestId, dictations, startIndex, count, flag, userId};
        dispatch(QUERY_DICTATIONS, handler, args, callback);
    }

    private class QueryResultHandler implements ResultHandler {
        @Override
        public void onResult(ResultMessage event) {
            // A new query constant also needs a case here; otherwise it reaches the default branch
            // and is never delivered.
            switch (event.what) {
                case QUERY_ZI:
                    handleZi(event);
                    break;
                case QUERY_CIZI:
                    handleCizi(event);
                    break;
                case QUERY_CIZI_BY_CI:
                    handleCiziByCi(event);
                    break;
                case QUERY_DICTATIONS:
                    handleDictations(event);
                    break;
                default:
                    DebugUtils.throwIfDebuggableWithCode(event.what);
                    break;
            }
        }

        private void handleZi(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            String ziValue = (String) data[1];
            long userId = (Long) data[2];
            List<ZiQuery.ZiInfo> result = DictDatabase.getInstance().queryZi(ziValue, userId);
            deliver(requestId, event.callback, result);
        }

        private void handleCizi(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            int ciziId = (Integer) data[1];
            long userId = (Long) data[2];
            CiziQuery.CiziInfo result = DictDatabase.getInstance().queryCiziById(ciziId, userId);
            deliver(requestId, event.callback, result);
        }

        private void handleCiziByCi(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            String ciziValue = (String) data[1];
            long userId = (Long) data[2];
            CiziQuery.CiziInfo result = DictDatabase.getInstance().queryCiziByCi(ciziValue, userId);
            deliver(requestId, event.callback, result);
        }

        /**
         * Six slots are read in the order getDictations packs them; the list cast is unchecked.
         */
        private void handleDictations(ResultMessage event) {
            Object[] data = (Object[]) event.payload;
            int requestId = (Integer) data[0];
            ArrayList<Dictation> dictations = (ArrayList<Dictation>) data[1];
            int startIndex = (Integer) data[2];
            int count = (Integer) data[3];
            boolean flag = (Boolean) data[4];
            long userId = (Long) data[5];
            ArrayList<Dictation> result = DictDatabase.getInstance().getDictations(
                    dictations, startIndex, count, flag, userId);
            deliver(requestId, event.callback, result);
        }
    }
}
