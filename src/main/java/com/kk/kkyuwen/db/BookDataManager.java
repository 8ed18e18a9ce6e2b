/*
 * Every subclass shares one static queue and one worker thread. A subclass calls dispatch with a
 * ResultHandler, the worker runs that handler off the main thread, and the handler calls deliver
 * so the DataCallback fires on the main looper. Requests from all subclasses run one at a time, in
 * the order they were queued.
 */
package com.kk.kkyuwen.db;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Async query base: dispatch puts a message on one worker thread, which runs the handler;
 * deliver posts the result to the caller's callback on the main looper. One worker, because the
 * databases' open/close and the BookDatabase map are not synchronized.
 */
public abstract class BookDataManager {
    /**
     * Capacity is Integer.MAX_VALUE, so dispatch's add does not block the calling thread.
     */
    private static final BlockingQueue<ResultMessage> queue = new LinkedBlockingQueue<ResultMessage>();

    static {
        Thread worker = new Thread("KKYuwen100DbThread") {
            @Override
            public void run() {
                while (true) {
                    ResultMessage msg;
                    try {
                        msg = queue.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    // A RuntimeException from one handler is printed and the loop goes on, so
                    // later requests still run.
                    try {
                        msg.handler.onResult(msg);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // As a daemon the thread does not keep the process alive. An interrupt during take ends
        // the loop, and nothing queued after that is handled.
        worker.setDaemon(true);
        worker.start();
    }

    public interface DataCallback {
        void onResult(int requestId, Object result);
    }

    protected interface ResultHandler {
        void onResult(ResultMessage msg);
    }

    protected static class ResultMessage {
        public int what;
        public Object payload;
        public DataCallback callback;
        ResultHandler handler;
    }

    protected void dispatch(int what, ResultHandler handler, Object payload, DataCallback callback) {
        ResultMessage msg = new ResultMessage();
        msg.what = what;
        msg.handler = handler;
        msg.payload = payload;
        msg.callback = callback;
        queue.add(msg);
    }

    protected void deliver(final int requestId, final DataCallback callback, final Object result) {
        // With a null callback the result is dropped and nothing is posted.
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(requestId, result);
            }
        });
    }
}
