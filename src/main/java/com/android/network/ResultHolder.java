/*
 * Carries a task and its response from a worker thread to ResponseHandler inside a single Message.
 */
package com.android.network;

public final class ResultHolder {
	public HttpResponse response;

	public NetworkTask task;

	final ResponseHandler handler;

	protected ResultHolder(ResponseHandler handler) {
		this.handler = handler;
	}
}
