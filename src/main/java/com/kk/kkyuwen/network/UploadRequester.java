/*
 * Queues image and avatar uploads on RequestBase's worker threads and reports the resulting URL
 * through ResultCallback. Each public method packs the caller's id and its strings into an Object
 * array and enqueues it with a type. UploadListener unpacks the array on a worker thread and runs
 * ImageUploader or AvatarUploader. It then posts the URL, or an empty string on failure, with the
 * id as the callback code.
 */
package com.kk.kkyuwen.network;

import android.content.Context;
import android.os.Looper;

import com.kk.kkyuwen.util.DebugUtils;

public class UploadRequester extends RequestBase {
    private static final int TYPE_UPLOAD_IMAGE = 1;
    private static final int TYPE_UPLOAD_AVATAR = 2;

    private UploadListener listener = new UploadListener();
    
    private static UploadRequester instance;
    
    /**
     * Should first be called on the UI thread, since that call creates the Handler-backed instance
     * whose Looper runs every callback. Calls from other threads are reported through DebugUtils.
     */
    public static UploadRequester getInstance(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DebugUtils.throwIfDebuggableWithMessage("This can only call by UI Thread!");
        }

        if (instance == null) {
            instance = new UploadRequester(context);
        }
        return instance;
    }
    
    public void uploadImage(int id, String appid, String size, String filePath, ResultCallback callback) {
        if (callback != null) {
            // The argument order here must match the indexes handleUploadImage reads.
            Object[] args = new Object[] { id, appid, size, filePath, };
            enqueue(TYPE_UPLOAD_IMAGE, listener, args, callback);
        }
    }

    public void uploadAvatar(int id, String uid, String dir, String filePath, ResultCallback callback) {
        if (callback != null) {
            Object[] args = new Object[] { id, uid, dir, filePath, };
            enqueue(TYPE_UPLOAD_AVATAR, listener, args, callback);
        }
    }

    private UploadRequester(Context context) {
        // nothing to do here.
    }

    private class UploadListener implements RequestListener {
        @Override
        public void dispatch(Request request) {
            switch (request.type) {
                case TYPE_UPLOAD_IMAGE:
                    handleUploadImage(request.args, request.callback);
                    break;
                case TYPE_UPLOAD_AVATAR:
                    handleUploadAvatar(request.args, request.callback);
                    break;
                default:
                    // Unknown request types are reported through DebugUtils and produce no
                    // callback.
                    DebugUtils.throwIfDebuggableWithCode(request.type);
            }
        }

        private void handleUploadImage(Object args, Object callback) {
            Object[] objs = (Object[]) args;

            int id = (Integer)objs[0];
            String appId = (String)objs[1];
            String size = (String)objs[2];
            String filePath = (String)objs[3];

            String result = ImageUploader.getInstance().uploadImage(appId, size, filePath);
            postResult(id, callback, result);
        }

        private void handleUploadAvatar(Object args, Object callback) {
            Object[] objs = (Object[]) args;

            int id = (Integer)objs[0];
            String uid = (String)objs[1];
            String dir = (String)objs[2];
            String filePath = (String)objs[3];

            String result = AvatarUploader.getInstance().uploadAvatar(uid, dir, filePath);
            postResult(id, callback, result);
        }
    }
}
