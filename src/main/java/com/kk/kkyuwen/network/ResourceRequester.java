/*
 * Queues favorite fetch and upload jobs on RequestBase's worker threads and reports their results
 * through ResultCallback. The public methods pack their arguments into an Object array with the
 * caller's id first and enqueue them tagged with a type. ResourceListener unpacks them on a worker
 * thread and calls FavoriteSync. It then posts the result with the id as the callback's code.
 */
package com.kk.kkyuwen.network;

import android.content.Context;
import android.os.Looper;

import com.kk.kkyuwen.book.FavoriteData;
import com.kk.kkyuwen.book.FavoriteSync;
import com.kk.kkyuwen.util.DebugUtils;

public class ResourceRequester extends RequestBase {
    private static final int TYPE_LOAD_PAGE = 1;
    private static final int TYPE_CHECK_ACCESS = 2;

    private ResourceListener listener = new ResourceListener();
    
    private static ResourceRequester instance;
    
    /**
     * Meant for the UI thread: calls from other threads are reported through DebugUtils. The first
     * call creates the instance, and that thread's Looper runs all later callbacks.
     */
    public static ResourceRequester getInstance(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.throwIfDebuggableWithMessage("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new ResourceRequester(context);
        }
        return instance;
    }

    /**
     * Fetches the favorite for bid; the callback receives id and the FavoriteData. Nothing is
     * queued when callback is null.
     */
    public void loadPage(int id, String bid, ResultCallback callback) {
        if (callback != null) {
            Object[] args = new Object[] { id, bid, };
            enqueue(TYPE_LOAD_PAGE, listener, args, callback);
        }
    }

    /**
     * Uploads favorite through FavoriteSync; the callback receives id and a Boolean for the upload
     * outcome. Nothing is queued when callback is null.
     */
    public void checkAccess(int id, FavoriteData favorite, ResultCallback callback) {
        if (callback != null) {
            Object[] args = new Object[] { id, favorite, };
            enqueue(TYPE_CHECK_ACCESS, listener, args, callback);
        }
    }

    private ResourceRequester(Context context) {
        // nothing to do here.
    }

    private class ResourceListener implements RequestListener {
        @Override
        public void dispatch(Request request) {
            switch (request.type) {
                case TYPE_LOAD_PAGE:
                    handleLoadPage(request.args, request.callback);
                    break;
                case TYPE_CHECK_ACCESS:
                    handleCheckAccess(request.args, request.callback);
                    break;
                default:
                    DebugUtils.throwIfDebuggableWithCode(request.type);
            }
        }

        private void handleLoadPage(Object args, Object callback) {
            // The indexes read here must match the order loadPage packs: id first, then bid.
            Object[] objs = (Object[]) args;

            int id = (Integer)objs[0];
            String bid = (String)objs[1];

            FavoriteData result = FavoriteSync.getInstance().fetchFavorite(bid);
            postResult(id, callback, result);
        }

        private void handleCheckAccess(Object args, Object callback) {
            Object[] objs = (Object[]) args;

            int id = (Integer)objs[0];
            FavoriteData data = (FavoriteData)objs[1];

            boolean result = FavoriteSync.getInstance().uploadFavorite(data);
            postResult(id, callback, Boolean.valueOf(result));
        }
    }
}
