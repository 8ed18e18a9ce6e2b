/*
 * Runs word lookups against VoiceDatabase through BookDataManager's dispatch and deliver.
 * queryWord, checkWord and checkWordList each pack the caller's code and arguments into an Object
 * array tagged with their own code. ResultDispatcher matches the code, unpacks the array in the
 * same order and calls queryWord, containsWord or containsAllWords. The one instance and its
 * dispatcher are shared, and getInstance expects the main thread.
 */
package com.kk.kkyuwen.db;

import android.os.Looper;

import com.kk.kkyuwen.db.voice.VoiceDatabase;
import com.kk.kkyuwen.db.voice.VoiceTable.VoiceRecord;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.List;

public class WordQueryClient extends BookDataManager {

    private static final int QUERY_WORD = 1;
    private static final int CHECK_WORD = 2;
    private static final int CHECK_WORD_LIST = 3;

    private ResultDispatcher dispatcher;
    private static WordQueryClient instance;

    /**
     * Creation has no locking, so a single instance depends on every caller staying on the main
     * looper.
     */
    public static WordQueryClient getInstance(){
        if(Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.throwIfDebuggableWithMessage("This can only call by UI Thread!");
        }
        if(instance == null){
            instance = new WordQueryClient();
        }
        return instance;
    }

    private WordQueryClient() {
        dispatcher = new ResultDispatcher();
    }

    public void queryWord(int resultCode, String character, long version, DataCallback callback){
        // A null callback means no request is dispatched, so nothing is ever delivered for it.
        if(callback != null) {
            // queryWordResult reads the slots back as 0 code, 1 character, 2 version. version goes
            // in as a Long, which the (long) cast there requires.
            Object[] obj = new Object[]{resultCode, character, version};
            dispatch(QUERY_WORD, dispatcher, obj, callback);
        }
    }

    public void checkWord(int resultCode, String character, DataCallback callback){
        if(callback != null) {
            Object[] obj = new Object[]{resultCode, character};
            dispatch(CHECK_WORD, dispatcher, obj, callback);
        }
    }

    public void checkWordList(int resultCode, List<String> characters, DataCallback callback){
        if(callback != null) {
            Object[] obj = new Object[]{resultCode, characters};
            dispatch(CHECK_WORD_LIST, dispatcher, obj, callback);
        }
    }


    private class ResultDispatcher implements ResultHandler {

        @Override
        public void onResult(ResultMessage result) {
            switch (result.what){
                case QUERY_WORD:
                    queryWordResult(result);
                    break;
                case CHECK_WORD:
                    checkWordResult(result);
                    break;
                case CHECK_WORD_LIST:
                    checkWordListResult(result);
                    break;
                default:
                    // Any code other than the three above reaches
                    // DebugUtils.throwIfDebuggableWithCode with that value.
                    DebugUtils.throwIfDebuggableWithCode(result.what);
                    break;
            }
        }

        private void queryWordResult(ResultMessage msg) {
            Object[] objects = (Object[]) msg.payload;
            int requestCode = (int) objects[0];
            // Slot 1 holds the character passed to queryWord, read here under the name sentence.
            String sentence = (String) objects[1];
            long version = (long) objects[2];
            VoiceRecord value = VoiceDatabase.getInstance().queryWord(sentence, version);
            deliver(requestCode, msg.callback,value);
        }

        private void checkWordResult(ResultMessage msg){
            Object[] objects = (Object[]) msg.payload;
            int requestCode = (int) objects[0];
            String sentence = (String) objects[1];
            boolean ret = VoiceDatabase.getInstance().containsWord(sentence);
            deliver(requestCode, msg.callback,ret);
        }

        private void checkWordListResult(ResultMessage msg){
            Object[] objects = (Object[]) msg.payload;
            int requestCode = (int) objects[0];
            // The cast is unchecked because of erasure, so only the List type itself is verified
            // here, not its elements.
            List<String> sentenceList = (List<String>) objects[1];
            boolean ret = VoiceDatabase.getInstance().containsAllWords(sentenceList);
            deliver(requestCode, msg.callback,ret);
        }
    }
}
