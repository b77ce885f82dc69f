/*
 * Performs one synchronous HTTP exchange over HttpURLConnection and turns every outcome, including
 * exceptions, into an HttpResponse instead of throwing. execute first checks the connectivity flag
 * cached in the shared NetworkManager. It then configures the connection, writes the body if there
 * is one, and maps the status code to a response. The finally block disconnects afterwards. Each
 * instance is built with a fixed url, headers and body, and keeps its connection in a field so
 * that abort can release it.
 */
package com.android.network;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.payment.device.Logger;
import com.jalbenex.payment.device.PaymentUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;

public final class HttpRequest {
	private final Context mContext;
	private final NetworkManager networkManager;
	private String url;
	private Header[] headers;
	private final String body;
	private HttpURLConnection connection;
	private static final String tag = "mol_httprequest";

	private static void logMessage(String message) {
		Logger.log(tag, message);
	}

	public HttpRequest(Context context, String url, Header[] headers,
			String body) {
		mContext = context;
		// Getting the singleton here also replaces its stored context with this one. The
		// availability flag read in execute belongs to that shared instance and is updated by
		// refresh.
		networkManager = NetworkManager.getInstance(mContext);
		this.url = url;
		this.body = body;
		this.headers = headers;
	}

	private void stop() {
		abort();
	}

	private void close() {
		abort();
	}

	/**
	 * 执行请求 同步方式
	 */
	public final HttpResponse execute() {
		try {
			// isAvailable returns the flag from the last detectNetworkType call, not a live check.
			// When it is false, the IOException thrown here is caught below and becomes an
			// ERROR_IO response.
			if (!networkManager.networkState.isAvailable()) {
				throw new IOException("no network connect");
			}
			Logger.log("mol_NetworkManager", "==open urlconnection== : " + url);
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			// A null or empty body means GET. Any non-empty body switches to POST and is written
			// further down.
			urlConnection
					.setRequestMethod(TextUtils.isEmpty(body) ? "GET" : "POST");
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.setRequestProperty("User-Agent",
					NetworkManager.USER_AGENT);
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			// Redirects are not followed, so a 302 reaches the switch and its Location header is
			// returned as the message.
			urlConnection.setInstanceFollowRedirects(false);
			connection = urlConnection;
			// Caller headers are set after the defaults, so a header with the same name, such as
			// Content-Type, replaces the default value.
			if (headers != null) {
				for (int i = 0; i < headers.length; i++) {
					connection.setRequestProperty(headers[i].getName(),
							headers[i].getValue());
				}
			}
			if (!TextUtils.isEmpty(body)) {
				connection.setDoOutput(true);
				OutputStream paramOS = connection.getOutputStream();
				// The body is sent as UTF-8 bytes, and the stream is closed before the status is
				// read.
				paramOS.write(this.body.getBytes("UTF-8"));
				paramOS.flush();
				paramOS.close();
			}
			int resultCode = -1;
			// If the first read of the status throws, it is read once more. A second failure goes
			// to the outer catch blocks, so the initial -1 is never returned.
			try {
				resultCode = connection.getResponseCode();
			} catch (Exception e) {
				resultCode = connection.getResponseCode();
			}
			logMessage("== Response info ==" + "httpcode:" + resultCode
					+ "==mes:" + connection.getResponseMessage());
			switch (resultCode) {
			// Only 200 reads the success stream into content, with message OK. Codes 400, 401 and
			// 404 put the error-stream text into message. Any other code gives a message such as
			// "httpcode:500".
			case 200:
				return new HttpResponse(resultCode, "OK", PaymentUtils
						.readStream(connection.getInputStream()));
			case HttpURLConnection.HTTP_BAD_REQUEST:
			case HttpURLConnection.HTTP_UNAUTHORIZED:
			case HttpURLConnection.HTTP_NOT_FOUND:
				return new HttpResponse(resultCode, PaymentUtils
						.readStream(connection.getErrorStream()));
			case HttpURLConnection.HTTP_MOVED_TEMP:
				return new HttpResponse(resultCode, connection
						.getHeaderField("Location"));
			default:
				return new HttpResponse(resultCode, "httpcode:" + resultCode);
			}
		} catch (ConnectTimeoutException | SocketTimeoutException e) {
			return new HttpResponse(HttpStatus.SC_REQUEST_TIMEOUT,
					e.getMessage());
		} catch (IOException e) {
			if (Logger.debugEnabled) {
				e.printStackTrace();
			}
			return new HttpResponse(HttpResponse.ERROR_IO, e.getMessage());
		} catch (Exception e) {
			if (Logger.debugEnabled) {
				e.printStackTrace();
			}
			return new HttpResponse(HttpResponse.ERROR_EXCEPTION,  e.getMessage());
		} finally {
			// Runs after the returned response is built, so the bodies have already been read into
			// strings before the connection is disconnected.
			abort();
		}
	}

	/**
	 * Does nothing if execute never stored a connection. Disconnect failures are only printed when
	 * debug logging is on.
	 */
	private void abort() {
		try {
			if (connection == null) {
				return;
			}
			connection.disconnect();
		} catch (Exception e) {
			if (Logger.debugEnabled) {
				e.printStackTrace();
			}
		}
	}
}
