/*
 * Runs requests on a fixed pool of background threads and delivers results back through an Android
 * Handler. Subclasses call enqueue to put a Request on one queue that every subclass shares. A
 * WorkerThread takes the Request and calls its listener, whose work ends with postResult.
 * postResult wraps the outcome in a Response and sends it to this instance's ResponseHandler,
 * which calls the ResultCallback.
 */
package com.kk.kkyuwen.network;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class RequestBase {
    protected static final int MSG_RESULT = 0;

    private static final int MAX_THREADS = 4;
    private static BlockingQueue<Request> requestQueue;

    protected static class Request {
        int type;
        RequestListener listener;
        Object args;
        Object callback;

        Request(int type, RequestListener listener, Object args, Object callback) {
            this.type = type;
            this.listener = listener;
            this.args = args;
            this.callback = callback;
        }
    }

    protected static class Response {
        int code;
        Object callback;
        Object result;
    }

    // At most MAX_THREADS worker threads share one request queue
    static {
        // Gives at most four threads, and fewer on devices with fewer cores; for example, 8 cores
        // give 4 threads and 2 cores give 2.
        int threads = Math.min(MAX_THREADS, Runtime.getRuntime().availableProcessors());
        requestQueue = new LinkedBlockingQueue<Request>();
        WorkerThread[] workers = new WorkerThread[threads];
        for (int i = 0; i < workers.length; ++ i) {
            workers[i] = new WorkerThread(requestQueue, "KKYuwen100HttpThread: " + i);
            workers[i].start();
        }
    }

    /**
     * The handler binds to the constructing thread's Looper, so results arrive on whichever thread
     * builds the subclass instance. The subclasses' getInstance checks for the main thread.
     */
    private Handler handler = new ResponseHandler(this);

    protected RequestBase() {
        // nothing to do here.
    }

    /**
     * The queue is unbounded, so this never blocks; the request runs later on a worker thread.
     */
    protected void enqueue(int type, RequestListener listener, Object args, Object callback) {
        Request request = new Request(type, listener, args, callback);
        requestQueue.add(request);
    }

    protected void postResult(int code, Object callback, Object result) {
        Response response = new Response();
        response.code = code;
        response.callback = callback;
        response.result = result;

        Message msg = new Message();
        msg.what = MSG_RESULT;
        msg.obj = response;

        handler.sendMessage(msg);
    }

    protected static class WorkerThread extends Thread {
        protected BlockingQueue<Request> queue;
        protected WorkerThread(BlockingQueue<Request> queue, String name) {
            super(name);
            this.queue = queue;
        }

        @Override
        public void run() {
            Request request;
            while (true) {
                try {
                    request = queue.take();
                    // dispatch runs on this worker thread. Interrupting the thread while it waits
                    // in take ends its loop.
                    request.listener.dispatch(request);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    protected interface RequestListener {
        public void dispatch(Request request);
    }

    public interface ResultCallback {
        public void onResult(int code, Object result);
    }
}
