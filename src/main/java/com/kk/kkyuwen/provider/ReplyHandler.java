/*
 * Runs on the looper it was created on, unpacks each Reply sent by WorkerThread.sendReply and
 * calls its Callback with the request code and result; a Reply without a callback is dropped.
 */
package com.kk.kkyuwen.provider;

import android.os.Handler;
import android.os.Message;

import com.kk.kkyuwen.util.DebugUtils;

class ReplyHandler extends Handler {
	final AsyncDatabase owner;
	
	ReplyHandler(AsyncDatabase owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case AsyncDatabase.WHAT_REPLY:
			AsyncDatabase.Reply reply = (AsyncDatabase.Reply) msg.obj;
			if (reply.callback != null) ((AsyncDatabase.Callback) reply.callback).onResult(reply.code, reply.result);
			break;

		default:
			DebugUtils.throwIfDebuggableWithCode(msg.what);
			break;
		}
	}
}
