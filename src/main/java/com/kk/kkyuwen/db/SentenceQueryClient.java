/*
 * Looks up a WordDetail for a sentence in DetailDatabase. querySentence packs the request into an
 * Object array tagged QUERY_SENTENCE and passes it to dispatch. ResultDispatcher unpacks it and
 * returns the record through deliver with the caller's code. One lazily made instance and
 * dispatcher serve all callers.
 */
package com.kk.kkyuwen.db;

import android.os.Looper;

import com.kk.kkyuwen.db.detail.DetailDatabase;
import com.kk.kkyuwen.db.detail.WordDetailDao.WordDetail;
import com.kk.kkyuwen.util.DebugUtils;

public class SentenceQueryClient extends BookDataManager {

    private static final int QUERY_SENTENCE = 1;

    private ResultDispatcher dispatcher = new ResultDispatcher();
    private static SentenceQueryClient instance;

    /**
     * No locking guards the lazy creation, so the instance stays single only while callers are on
     * the main looper.
     */
    public static SentenceQueryClient getInstance(){
        if(Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.throwIfDebuggableWithMessage("This can only call by UI Thread!");
        }
        if(instance == null){
            instance = new SentenceQueryClient();
        }
        return instance;
    }

    private SentenceQueryClient(){
    }

    public void querySentence(int resultCode,String sentence, long version, DataCallback callback){
        // Without a callback nothing is dispatched.
        if(callback != null) {
            // Indices must line up with querySentenceResult: 0 code, 1 sentence, 2 version as a
            // Long.
            Object[] obj = new Object[]{resultCode, sentence, version};
            dispatch(QUERY_SENTENCE, dispatcher, obj, callback);
        }
    }

    private class ResultDispatcher implements ResultHandler {

        @Override
        public void onResult(ResultMessage result) {
            switch (result.what){
                case QUERY_SENTENCE:
                    querySentenceResult(result);
                    break;
                default:
                    DebugUtils.throwIfDebuggableWithCode(result.what);
                    break;
            }
        }

        private void querySentenceResult(ResultMessage result) {
            Object[] objects = (Object[]) result.payload;
            int requestCode = (int) objects[0];
            String sentence = (String) objects[1];
            long version = (long) objects[2];
            WordDetail value = DetailDatabase.getInstance().getWordDetail(sentence, version);
            deliver(requestCode, result.callback,value);
        }
    }
}
