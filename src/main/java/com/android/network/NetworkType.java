package com.android.network;

/**
 * Network kinds told apart by NetworkHelper.detectNetworkType.
 */
public enum NetworkType {
	NET, WIFI, CTWAP, WAP
}
