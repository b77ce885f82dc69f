/*
 * Holds a process-wide singleton that keeps the latest context, a NetworkHelper and the network
 * type detected with it. getInstance creates the singleton on first use and otherwise only swaps
 * its context. refresh, called from connectivity broadcasts, swaps the context and re-runs
 * detection, which updates the flag that HttpRequest reads. The connection helper rethrows checked
 * failures unchecked through sneakyThrow.
 */
package com.android.network;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.payment.device.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求管理,保存有网络的一些状态,网络广播接收保存的状态用来更新保存其中
 * 
 */
public final class NetworkManager {

	protected Context mContext;

	private static NetworkManager instance;

	public static final String USER_AGENT = "android/MSAS1.1.2";

	private final static String tag = "mol_NetworkManager";

	private static void logMessage(String message) {
		Logger.log(tag, message);
	}

	public NetworkHelper networkState;

	private NetworkType networkType;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	private NetworkManager(Context context) {
		logMessage("newNetworkManager(): " + hashCode());
		mContext = context;
		networkState = new NetworkHelper();
		// Detection runs once here. Later updates come only from refresh.
		networkType = networkState.detectNetworkType(mContext);
	}

	/**
	 * 变更上下文并重新检测网络类型
	 * 
	 * @param context
	 */
	public static void refresh(Context context) {
		// Does nothing before the first getInstance call, so a broadcast that arrives earlier is
		// dropped.
		if (instance != null) {
			instance.updateContext(context);
			instance.networkType = instance.networkState
					.detectNetworkType(instance.mContext);
		}
	}

	/**
	 * 变更上下文
	 * 
	 * @param context
	 */
	private void updateContext(Context context) {
		// A null context is ignored and the previous one is kept.
		if (context != null) {
			mContext = context;
		}
	}

	/**
	 * 获得实例
	 * 
	 * @param context
	 * @return
	 */
	public static NetworkManager getInstance(Context context) {
		if (null == instance) {
			instance = new NetworkManager(context);
		} else {
			instance.updateContext(context);
		}
		return instance;
	}

	/**
	 * 删除实例
	 */
	private static void reset() {
		instance = null;
	}

	/**
	 * Sets the same defaults as HttpRequest.execute, except that no read timeout is set.
	 */
	private static HttpURLConnection openConnection(String urlp, String body) {
		try {
			logMessage("==open urlconnection== : " + urlp);
			URL url = new URL(urlp);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection
					.setRequestMethod(TextUtils.isEmpty(body) ? "GET" : "POST");
			connection.setRequestProperty("Accept", "*/*");
			connection.setConnectTimeout(20000);
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("User-Agent", USER_AGENT);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(false);
			return connection;
		} catch (Throwable thrown) {
			// sneakyThrow rethrows the original Throwable unchanged, for example a
			// MalformedURLException. The outer throw only marks this branch as ending, because
			// sneakyThrow itself never returns.
			throw NetworkManager.<RuntimeException> sneakyThrow(thrown);
		}
	}

	private static void release() {
	}

	/**
	 * 不经声明抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
