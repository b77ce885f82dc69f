/*
 * Small static helpers for the payment flows: amount formatting, SIM operator lookup, toasts,
 * encrypted preference storage through CryptoUtils and PrefsStore, and reading a whole stream as
 * text. saveEncrypted and loadDecrypted work as a pair: values are stored after encryptAes and
 * read back through decryptAes, and both log failures instead of throwing.
 */
package com.jalbenex.payment.device;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * Formatting, device and storage helpers shared by the flows and dialogs.
 */
public final class PaymentUtils {

	/**
	 * Amounts are in cents: 500 gives "5.00".
	 */
	public static String formatMoney(long cents) {
		// Scale 2 moves the decimal point two places, so 500 becomes 5.00 and 7 becomes 0.07, and
		// toPlainString keeps large amounts out of exponent form.
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	public static String formatCount(long points) {
		return String.valueOf(points);
	}

	/**
	 * The SIM operator code, MCC followed by MNC, such as "50212".
	 */
	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}

	public static void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void saveEncrypted(Context context, String value, String prefsName, String key) {
		try {
			// Any exception is logged and swallowed, so callers cannot tell whether the value was
			// stored.
			PrefsStore.savePref(context, prefsName, CryptoUtils.encryptAes(value), key);
		} catch (Exception e) {
			Logger.error("PaymentUtils", "save " + key + " failed: " + e.getMessage());
		}
	}

	/**
	 * Returns "" when nothing is stored or the stored value cannot be read.
	 */
	public static String loadDecrypted(Context context, String prefsName, String key) {
		String stored = PrefsStore.loadPref(context, prefsName, key);
		if (TextUtils.isEmpty(stored)) {
			return "";
		}
		try {
			return CryptoUtils.decryptAes(stored);
		} catch (Exception e) {
			Logger.error("PaymentUtils", "load " + key + " failed: " + e.getMessage());
			return "";
		}
	}

	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		// The bytes are gathered first and decoded once at the end, so a multi-byte UTF-8
		// character split across two 4096-byte reads still decodes correctly.
		return out.toString("UTF-8");
	}
}
