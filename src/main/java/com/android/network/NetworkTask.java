/*
 * Runs one HttpRequest on a new background thread and hands its HttpResponse to the shared
 * ResponseHandler. The handler delivers the response to the PaymentListener on its own thread and
 * then calls free. start shows a non-cancelable wait dialog first, while startWithoutDialog skips
 * it. One of the two must be called before run does anything, since run checks the active flag.
 */
package com.android.network;

import android.content.Context;

import com.jalbenex.payment.dialog.WaitDialog;
import com.jalbenex.payment.flow.PaymentListener;

import org.apache.http.Header;

public final class NetworkTask implements Runnable {

	private boolean active = false;

	private String url;

	private Header[] headers;

	private String body;

	private HttpRequest httpRequest;

	private WaitDialog progressDialog;

	private Context mContext;

	PaymentListener callback;

	/**
	 * Created when the class is first loaded, so it is bound to that thread's looper, and
	 * callbacks run there.
	 */
	public static final ResponseHandler handler = new ResponseHandler();

	public NetworkTask(Context context, String url, PaymentListener callback) {
		this(context, url, callback, null, null);
	}

	private NetworkTask(Context context, String url, PaymentListener callback,
			Header[] headers) {
		this(context, url, callback, headers, null);
	}

	public NetworkTask(Context context, String url, PaymentListener callback,
			Header[] headers, String body) {
		this.mContext = context;
		this.url = url;
		this.callback = callback;
		this.headers = headers;
		this.body = body;
	}

	public final void showMessage(String msg) {
		start();
		progressDialog.setWaitInfo(msg);
	}

	public final void start() {
		progressDialog = new WaitDialog(mContext, callback);
		progressDialog.setCancelable(false);
		progressDialog.disableBackKey();
		active = true;
		progressDialog.show();
		httpRequest = new HttpRequest(mContext, url, headers, body);
		new Thread(this).start();
	}

	/**
	 * 不显示界面，开始请求
	 */
	public final void startWithoutDialog() {
		active = true;
		httpRequest = new HttpRequest(mContext, url, headers, body);
		new Thread(this).start();
	}

	@Override
	public final void run() {
		// active is only ever set to true in this class, so the cancelled branch runs only if
		// other code clears it while execute is running.
		if (active) {
			HttpResponse response = this.httpRequest.execute();
			if (active) {
				handler.sendResult(this, response);
			} else {
				handler.sendResult(this, new HttpResponse(
						HttpResponse.ERROR_CANCELLED, "联网取消"));
			}
		}
	}

	/**
	 * 释放资源
	 */
	public final void free() {
		// Does nothing after startWithoutDialog, because progressDialog is then null.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
