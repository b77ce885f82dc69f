/*
 * Moves results from worker threads onto the handler's thread. sendResult wraps a task and its
 * response in a ResultHolder posted as MSG_RESULT. handleMessage then calls the task's listener
 * and frees the task. Messages with a null obj, and codes other than MSG_RESULT, are ignored.
 */
package com.android.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class ResponseHandler extends Handler {

	public static final int MSG_RESULT = 0;

	public static final int MSG_CANCEL = 1;

	public static final int MSG_PROGRESS = 2;

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.obj != null) {
			switch (msg.what) {
			case MSG_RESULT:
				// callback result
				ResultHolder holder = (ResultHolder) msg.obj;
				// obj is taken to be a ResultHolder built by sendResult. free runs after the
				// listener, so the dialog stays up during the callback.
				holder.task.callback.handleResponse(holder.response);
				holder.task.free();
				break;
			case MSG_CANCEL:
				return;
			default:
				break;
			}
		}
	}

	public final synchronized void sendResult(NetworkTask task,
			HttpResponse response) {
		ResultHolder object = new ResultHolder(this);
		object.task = task;
		object.response = response;

		Message msg = new Message();
		msg.obj = object;
		msg.what = ResponseHandler.MSG_RESULT;
		sendMessage(msg);
	}

	private synchronized void postStatus(NetworkTask task, String statusMessage,
			int what) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("cn", statusMessage);
		msg.obj = task;
		msg.what = what;
		msg.setData(data);

		sendMessage(msg);
	}
}
