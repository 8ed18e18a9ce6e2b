/*
 * Base for a database whose work runs off the calling thread: callers hand a WorkerThread subclass
 * requests through enqueue, the worker takes them one at a time in arrival order from an unbounded
 * queue and passes each to process, and sendReply wraps the outcome in a Reply that mHandler
 * delivers to the request's Callback.
 */
package com.kk.kkyuwen.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AsyncDatabase {
	public static interface Callback {
		public abstract void onResult(int requestCode, Object result);
	}
	
	protected Context mContext;
	protected Handler mHandler;
	
	protected static final int WHAT_REPLY = 0;
	
	protected static class Request {
		int code;
		Object arg1;
		Object arg2;
		
		Request(int code, Object arg1, Object arg2) {
			this.code = code;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}
	}
	
	protected static class Reply {
		int code;
		Object callback;
		Object result;
	}
	
	protected abstract class WorkerThread extends Thread {
		protected BlockingQueue<Request> mQueue;
		
		protected WorkerThread(String name) {
			super(name);
			mQueue = new LinkedBlockingQueue<Request>();
		}
		
		protected void enqueue(int code, Object arg1, Object arg2) {
			Request req = new Request(code, arg1, arg2);
			mQueue.add(req);
		}
		
		protected abstract void process(Request req);
		
		protected void sendReply(int code, Object callback, Object result) {
			Reply reply = new Reply();
			reply.code = code;
			reply.callback = callback;
			reply.result = result;
			
			Message msg = new Message();
			msg.what = WHAT_REPLY;
			msg.obj = reply;
			mHandler.sendMessage(msg);
		}

		@Override
		public void run() {
			try {
				while (true) {
					process(mQueue.take());
				}
			} catch (InterruptedException ie) {
				// interruption ends the worker
			}
		}
	}

	protected AsyncDatabase(Context appContext) {
		// mHandler is built here, so it binds to the looper of the constructing thread, and every
		// onResult runs on that thread.
		mContext = appContext.getApplicationContext();
		mHandler = new ReplyHandler(this);
	}
}
