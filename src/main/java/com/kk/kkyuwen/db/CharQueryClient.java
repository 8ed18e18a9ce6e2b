/*
 * Sends character lookups against MovieDatabase through BookDataManager's dispatch and returns
 * each result with deliver. queryChar and checkChar pack the caller's code and arguments into an
 * Object array tagged with a code of their own. ResultDispatcher switches on that code, unpacks
 * the array in the same order and calls getMovie or hasMovie. The singleton and its one dispatcher
 * are shared by all callers.
 */
package com.kk.kkyuwen.db;

import android.os.Looper;

import com.kk.kkyuwen.db.movie.MovieDatabase;
import com.kk.kkyuwen.db.movie.MovieDao.MovieRecord;
import com.kk.kkyuwen.util.DebugUtils;

public class CharQueryClient extends BookDataManager {

    private static final int QUERY_CHAR = 1;
    private static final int CHECK_CHAR = 2;

    private ResultDispatcher dispatcher;
    private static CharQueryClient instance;

    /**
     * Creation has no locking, so the instance stays single only while every caller is on the main
     * looper.
     */
    public static CharQueryClient getInstance(){
        if(Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.throwIfDebuggableWithMessage("This can only call by UI Thread!");
        }
        if(instance == null){
            instance = new CharQueryClient();
        }
        return instance;
    }

    private CharQueryClient() {
        dispatcher = new ResultDispatcher();
    }

    public void queryChar(int resultCode, int index, long version, DataCallback callback){
        // A null callback drops the request without dispatching anything.
        if(callback != null) {
            // Order must match queryCharResult: 0 request code, 1 index, 2 version. version is
            // boxed as a Long, which the (long) cast there needs.
            Object[] obj = new Object[]{resultCode, index, version};
            dispatch(QUERY_CHAR, dispatcher, obj, callback);
        }
    }

    public void checkChar(int resultCode, int index, DataCallback callback){
        if(callback != null) {
            Object[] obj = new Object[]{resultCode, index};
            dispatch(CHECK_CHAR, dispatcher, obj, callback);
        }
    }

    private class ResultDispatcher implements ResultHandler {

        @Override
        public void onResult(ResultMessage result) {
            switch (result.what){
                case QUERY_CHAR:
                    queryCharResult(result);
                    break;
                case CHECK_CHAR:
                    checkCharResult(result);
                    break;
                default:
                    // Any code other than the two above reaches
                    // DebugUtils.throwIfDebuggableWithCode with that value.
                    DebugUtils.throwIfDebuggableWithCode(result.what);
                    break;
            }
        }

        private void queryCharResult(ResultMessage msg) {
            Object[] objects = (Object[]) msg.payload;
            int requestCode = (int) objects[0];
            int index = (int) objects[1];
            long version = (long) objects[2];
            MovieRecord value = MovieDatabase.getInstance().getMovie(index, version);
            deliver(requestCode, msg.callback,value);
        }

        private void checkCharResult(ResultMessage msg){
            Object[] objects = (Object[]) msg.payload;
            int requestCode = (int) objects[0];
            int index = (int) objects[1];
            boolean ret = MovieDatabase.getInstance().hasMovie(index);
            deliver(requestCode, msg.callback,ret);
        }
    }
}
