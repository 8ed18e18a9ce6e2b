/*
 * Routes character-dictionary lookups to ZiDatabase through BookDataManager's dispatch and
 * deliver. Each public query method packs the caller's code and its arguments into an Object
 * array. It then dispatches that array under its own code with the shared ResultDispatcher.
 * onResult switches on the code, unpacks the array in the order it was packed and passes the
 * ZiDatabase result to deliver. All callers share one lazily made instance, which getInstance
 * expects to be requested on the main thread.
 */
package com.kk.kkyuwen.db;

import android.os.Looper;

import com.kk.kkyuwen.db.zidian.ZiDatabase;
import com.kk.kkyuwen.db.zidian.ZiTable;
import com.kk.kkyuwen.db.zidian.ZiTable.Info;
import com.kk.kkyuwen.util.DebugUtils;

import java.util.List;

public class ZiDictionaryClient extends BookDataManager {

    /**
     * Values only have to be distinct within this client; they are compared against result.what in
     * ResultDispatcher.
     */
    private static final int QUERY_ZI = 1;
    private static final int QUERY_ZI_LIST = 2;
    private static final int QUERY_ZI_LIST_ALT = 3;
    private static final int QUERY_ZI_BY_NAME = 6;
    private static final int QUERY_ZI_BY_RANGE = 9;
    private static final int QUERY_ZI_BY_CODE = 10;
    private static final int QUERY_ZI_INFO = 11;
    private static final int QUERY_ZI_WITH_INDEX = 12;


    private ResultDispatcher dispatcher;
    private static ZiDictionaryClient instance;

    /**
     * Creation is unguarded, so the instance is single only while callers stay on the main looper.
     */
    public static ZiDictionaryClient getInstance(){
        if(Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.throwIfDebuggableWithMessage("This can only call by UI Thread!");
        }
        if(instance == null){
            instance = new ZiDictionaryClient();
        }
        return instance;
    }

    private ZiDictionaryClient() {
        dispatcher = new ResultDispatcher();
    }

    /**
     * With a null callback, none of the query methods dispatch anything.
     */
    public void queryZi(int resultCode, int index, long version, DataCallback callback){
        if(callback != null) {
            // queryZiResult reads these back as 0 code, 1 index, 2 version. version is boxed as a
            // Long, which the (long) cast there needs.
            Object[] obj = new Object[]{resultCode, index, version};
            dispatch(QUERY_ZI, dispatcher, obj, callback);
        }
    }

    public void queryZiWithIndex(int resultCode, int ziIndex, long version, int wordIndex, DataCallback callback){
        if(callback != null) {
            // Slot 3 holds wordIndex after version, in the order queryZiWithIndexResult reads
            // them. Swapping it with version would make the (long) cast meet an Integer and throw
            // ClassCastException.
            Object[] obj = new Object[]{resultCode, ziIndex, version, wordIndex};
            dispatch(QUERY_ZI_WITH_INDEX, dispatcher, obj, callback);
        }
    }

    public void queryZiList(int resultCode, String key, int index, long version, DataCallback callback){
        if(callback != null) {
            // key sits before index here, matching queryZiListResult's String-then-int reads.
            Object[] obj = new Object[]{resultCode, key, index, version};
            dispatch(QUERY_ZI_LIST, dispatcher, obj, callback);
        }
    }

    public void queryZiInfo(int resultCode, Info key, int index, long version, DataCallback callback){
        if(callback != null) {
            // Unlike queryZiList, slot 1 is an Info object, and index arrives in queryZiInfoResult
            // as maxCount.
            Object[] obj = new Object[]{resultCode, key, index, version};
            dispatch(QUERY_ZI_INFO, dispatcher, obj, callback);
        }
    }

    public void queryZiListAlt(int resultCode, String editable, int movieId, long version, DataCallback callback){
        if(callback != null) {
            // movieId is read back by queryZiListAltResult as bookId and passed to
            // getInfosByKeyFiltered.
            Object[] obj = new Object[]{resultCode, editable, movieId, version};
            dispatch(QUERY_ZI_LIST_ALT, dispatcher, obj, callback);
        }
    }

    public void queryZiByName(int resultCode, String characterName, long version, DataCallback callback){
        if(callback != null) {
            // characterName goes to getInfosByWordId as its first argument.
            Object[] obj = new Object[]{resultCode, characterName, version};
            dispatch(QUERY_ZI_BY_NAME, dispatcher, obj, callback);
        }
    }

    /**
     * Only the code and the value go in, with no version slot.
     */
    public void queryZiByCode(int resultCode, int code, DataCallback callback){
        if(callback != null) {
            Object[] obj = new Object[]{resultCode, code};
            dispatch(QUERY_ZI_BY_CODE, dispatcher, obj, callback);
        }
    }

    /**
     * begin comes before end in slots 1 and 2, with version last.
     */
    public void queryZiByRange(int resultCode, int begin, int end, long version, DataCallback callback) {
        if(callback != null) {
            Object[] obj = new Object[]{resultCode, begin, end, version};
            dispatch(QUERY_ZI_BY_RANGE, dispatcher, obj, callback);
        }
    }


    private class ResultDispatcher implements ResultHandler {

        @Override
        public void onResult(ResultMessage result) {
            // Any what not listed below goes to DebugUtils.throwIfDebuggableWithCode with that
            // value.
            switch (result.what){
                case QUERY_ZI:
                    queryZiResult(result);
                    break;
                case QUERY_ZI_WITH_INDEX:
                    queryZiWithIndexResult(result);
                    break;
                case QUERY_ZI_LIST:
                    queryZiListResult(result);
                    break;
                case QUERY_ZI_LIST_ALT:
                    queryZiListAltResult(result);
                    break;
                case QUERY_ZI_BY_NAME:
                    queryZiByNameResult(result);
                    break;
                case QUERY_ZI_INFO:
                    queryZiInfoResult(result);
                    break;

                default:
                    DebugUtils.throwIfDebuggableWithCode(result.what);
                    break;
            }
        }

        private void queryZiResult(ResultMessage msg) {
            Object[] objects = (Object[]) msg.payload;
            int requestCode = (int) objects[0];
            int index = (int) objects[1];
            long version = (long) objects[2];
            // Looks up one Info by id and version, and whatever comes back is handed to deliver
            // unchanged.
            Info value = ZiDatabase.getInstance().getInfoById(index, version);
            deliver(requestCode, msg.callback,value);
        }

        private void queryZiWithIndexResult(ResultMessage msg) {
            Object[] objects = (Object[]) msg.payload;
            int requestCode = (int) objects[0];
            int ziId = (int) objects[1];
            long version = (long) objects[2];
            int wordId = (int) objects[3];
            // ziId and wordId are both passed, with version between them, in the order
            // getInfoByIdAndType takes them.
            ZiTable.Info ziInfo = ZiDatabase.getInstance().getInfoByIdAndType(ziId, version, wordId);
            deliver(requestCode, msg.callback,ziInfo);
        }

        private void queryZiListResult(ResultMessage msg) {
            Object[] objects = (Object[]) msg.payload;
            int requestCode = (int) objects[0];
            String keyValue = (String) objects[1];
            int keyIndex = (int) objects[2];
            long version = (long) objects[3];
            // The list is handed to deliver as is, with no empty or null check here.
            List<Info> value = ZiDatabase.getInstance().getInfosByKey(keyValue, keyIndex, version);
            deliver(requestCode, msg.callback,value);
        }

        /**
         * Same payload shape as queryZiListResult (String, then int, then Long), but the int goes
         * to getInfosByKeyFiltered instead.
         */
        private void queryZiListAltResult(ResultMessage msg) {
            Object[] objects = (Object[]) msg.payload;
            int requestCode = (int) objects[0];
            String keyValue = (String) objects[1];
            int bookId = (int) objects[2];
            long version = (long) objects[3];
            List<Info> value = ZiDatabase.getInstance().getInfosByKeyFiltered(keyValue, bookId, version);
            deliver(requestCode, msg.callback,value);
        }

        private void queryZiByNameResult(ResultMessage msg){
            Object[] objects = (Object[]) msg.payload;
            int requestCode = (int) objects[0];
            String characterName = (String) objects[1];
            long version = (long) objects[2];
            // Delivers a list even for a single name, since getInfosByWordId yields a List of
            // Info.
            List<Info> infos = ZiDatabase.getInstance().getInfosByWordId(characterName, version);
            deliver(requestCode, msg.callback,infos);
        }

        /**
         * The characters that share each reading of the given one, keyed by reading; index is the
         * most that getInfosBySplitFields takes per reading.
         */
        private void queryZiInfoResult(ResultMessage msg){
            Object[] objects = (Object[]) msg.payload;
            int requestCode = (int) objects[0];
            // The cast is the only check that slot 1 is an Info; a wrong type fails here with
            // ClassCastException.
            Info info = (Info) objects[1];
            int maxCount = (int) objects[2];
            long version = (long) objects[3];
            deliver(requestCode, msg.callback,
                    ZiDatabase.getInstance().getInfosBySplitFields(info, maxCount, version));
        }
    }
}
