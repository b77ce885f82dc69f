/*
 * Tracks device connectivity. detectNetworkType reads the active network from ConnectivityManager,
 * stores whether it is available in an instance flag that isAvailable returns, and classifies it
 * as Wi-Fi, plain mobile data or a WAP-style APN. The name of the current network is kept in a
 * static field shared by all instances. The private helpers format IP addresses and test for a
 * Wi-Fi connection.
 */
package com.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.jalbenex.payment.device.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkHelper {

	/**
	 * 当前网络名称
	 */
	public static String currentNetworkName = "WIFI";

	private final static String tag = NetworkHelper.class.getSimpleName();

	private static void logMessage(String message) {
		Logger.log(tag, message);
	}

	/**
	 * Starts true, so isAvailable reports a connection until detectNetworkType has found no active
	 * network.
	 */
	private boolean connected = true;

	private int counter = 0;

	/**
	 * detectNetworkType matches this string by substring, so any APN name contained in it, such as
	 * "uniwap" or just "wap", counts as WAP.
	 */
	public final static String APN_WAP_NAMES = "cmwapuniwap3gwap";

	private String defaultApn = "cmnet";

	public NetworkHelper() {

	}

	public final boolean isAvailable() {
		return this.connected;
	}

	/**
	 * Defaults to NET. NET is also returned when there is no active network, when a mobile network
	 * has an empty extra-info name, and for types other than Wi-Fi and mobile. Only the connected
	 * flag marks the offline case.
	 */
	public final NetworkType detectNetworkType(Context context) {
		NetworkType netType = NetworkType.NET;
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				this.connected = true;
				logMessage(info.toString());
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					netType = NetworkType.WIFI;
					currentNetworkName = "WIFI";
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					// For mobile data the extra info holds the APN name, which becomes the current
					// network name. "ctwap" is matched exactly before the substring test.
					currentNetworkName = info.getExtraInfo();
					if (!TextUtils.isEmpty(currentNetworkName)) {
						if (currentNetworkName.equals("ctwap")) {
							netType = NetworkType.CTWAP;
						} else if (APN_WAP_NAMES.contains(currentNetworkName)) {
							netType = NetworkType.WAP;
						} else {
							netType = NetworkType.NET;
						}
					}
				}
			} else {
				currentNetworkName = "NONE";
				this.connected = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netType;
	}

	/**
	 * Turns Wi-Fi on if it is off, then formats the 32-bit address low byte first. For example,
	 * 0x0100A8C0 gives 192.168.0.1.
	 */
	private static String getWifiIpAddress(Context context) {
		WifiManager manager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (!manager.isWifiEnabled()) {
			manager.setWifiEnabled(true);
		}
		WifiInfo wifiinfo = manager.getConnectionInfo();
		int i = wifiinfo.getIpAddress();
		String ip = (i & 0xff) + "." + ((i >> 8) & 0xff) + "."
				+ ((i >> 16) & 0xff) + "." + ((i >> 24) & 0xff);
		return ip;
	}

	/**
	 * Uses the same low-byte-first formatting as getWifiIpAddress, for an address already held as
	 * an int.
	 */
	private static String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}

	/**
	 * Returns the first non-loopback address, IPv4 or IPv6, in interface enumeration order. When
	 * there is none, or the enumeration fails, it returns a single space rather than null or an
	 * empty string.
	 */
	private static String getLocalIpAddress() {
		try {
			Enumeration<?> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				Enumeration<?> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			String msg = ex.toString();
			logMessage(msg);
		}
		return " ";
	}

	/**
	 * True only when the active network is Wi-Fi and connected, which is stricter than the
	 * isAvailable test used in detectNetworkType.
	 */
	private static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI
				&& info.isConnected()) {
			return true;
		}
		return false;
	}

}
