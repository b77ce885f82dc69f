/*
 * Immutable result that holds an HTTP status or a negative local error code, a message and a
 * content body. Every constructor logs the formatted response as soon as it is built, and toString
 * returns the same text.
 */
package com.android.network;

import com.jalbenex.payment.device.Logger;

import java.io.Serializable;

public final class HttpResponse implements Serializable {

	private static final long serialVersionUID = 2128857642334028245L;

	/**
	 * http状态码
	 */
	public final int statusCode;

	/**
	 * 消息
	 */
	public final String message;

	/**
	 * 内容
	 */
	public final String content;

	/**
	 * 请求被取消
	 */
	public final static int ERROR_CANCELLED = -6;

	/**
	 * 不能成功请求，IO异常
	 */
	public final static int ERROR_IO = -1;

	/**
	 * 不能请求,异常
	 */
	public final static int ERROR_EXCEPTION = -2;

	private final static String tag = "mol_response";

	private static void logMessage(String message) {
		Logger.log(tag, message);
	}

	private HttpResponse(int statusCode) {
		this.statusCode = statusCode;
		message = "";
		content = "";
		logMessage(getMessage());
	}

	/**
	 * Used for error, redirect and timeout results. content is set to an empty string rather than
	 * left null.
	 */
	public HttpResponse(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
		this.content = "";
		logMessage(getMessage());
	}

	public HttpResponse(int statusCode, String message, String content) {
		this.statusCode = statusCode;
		this.message = message;
		this.content = content;
		logMessage(getMessage());
	}

	/**
	 * Builds, for example, "[Response] [Code] 408 [Message] Read timed out [Content] " from the
	 * three fields. A null message prints as "null".
	 */
	private String getMessage() {
		StringBuilder builder = new StringBuilder();
		builder.append("[Response]");
		builder.append(" [Code] ").append(statusCode);
		builder.append(" [Message] ").append(message);
		builder.append(" [Content] ").append(content);

		return builder.toString();
	}

	@Override
	public final String toString() {
		return getMessage();
	}
}
