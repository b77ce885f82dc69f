/*
 * Parses a payment status reply from a JSON string, keeping amount, currency, status code and
 * date, payment and customer IDs, and normalising the date's seconds on the way in. The string
 * goes to the PayData constructor and is parsed again here; an error part way through leaves the
 * later fields unset without raising an error. The parsed values go back out through fillMap into
 * the parameter maps and toJsonString, and fillBundle saves amount, payment ID, currency and date
 * into a Bundle.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.jalbenex.payment.device.Logger;

public final class PaymentStatusRequest extends PayData {

	private String paymentId;
	private String currencyCode;
	private long amount;
	private String paymentStatusCode;
	private String paymentStatusDate;
	private String customerId;

	public PaymentStatusRequest(String jsonString) {
		super(jsonString);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("paymentId")) {
				paymentId = jsonObject.getString("paymentId");
			}
			if (jsonObject.has("currencyCode")) {
				currencyCode = jsonObject.getString("currencyCode");
			}
			if (jsonObject.has("amount")) {
				// getLong accepts a number or a numeric string; a value it cannot convert throws
				// and ends parsing, so the status code, date and customer ID then stay null.
				amount = jsonObject.getLong("amount");
			}
			if (jsonObject.has("paymentStatusCode")) {
				paymentStatusCode = jsonObject.getString("paymentStatusCode");
			}
			if (jsonObject.has("paymentStatusDate")) {
				// Cut the fractional seconds; a time without a zone is marked as UTC
				paymentStatusDate = jsonObject.getString("paymentStatusDate");
				// Only the first dot counts: its digits are cut and the zone after them is kept,
				// e.g. "10:15:30.250+08:00" becomes "10:15:30+08:00" and "10:15:30.250" becomes
				// "10:15:30Z". Without a dot, or with one at index 0, the value is kept as it is.
				int dot = paymentStatusDate.indexOf(".");
				if (dot > 0) {
					String zone = paymentStatusDate.substring(dot + 1).replaceFirst("^\\d*", "");
					paymentStatusDate = paymentStatusDate.substring(0, dot) + (zone.isEmpty() ? "Z" : zone);
				}
				Logger.debug("=====update date===", paymentStatusDate);
			}
			if (jsonObject.has("customerId")) {
				customerId = jsonObject.getString("customerId");
			}
		} catch (Exception je) {
		}
	}

	public final long getAmount() {
		return amount;
	}

	public final String getCurrencyCode() {
		return currencyCode;
	}

	public final String getPaymentStatusCode() {
		return paymentStatusCode;
	}

	private String getPaymentStatusDate() {
		return paymentStatusDate;
	}

	private String getPaymentId() {
		return paymentId;
	}

	public final HashMap getBaseParams() {
		try {
			HashMap baseMap = super.getBaseParams();
			fillMap(baseMap);
			return baseMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public final HashMap getParams() {
		try {
			HashMap map = super.getParams();
			fillMap(map);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * amount is always stored, even as 0; the status code and customer ID are not saved here, only
	 * in the parameter maps.
	 */
	public final void fillBundle(Bundle bundle) {
		if (bundle != null) {
			bundle.putLong("amount", amount);
			if (!TextUtils.isEmpty(paymentId)) {
				bundle.putString("paymentId", paymentId);
			}
			if (!TextUtils.isEmpty(currencyCode)) {
				bundle.putString("currencyCode", currencyCode);
			}
			if (!TextUtils.isEmpty(paymentStatusDate)) {
				bundle.putString("paymentStatusDate", paymentStatusDate);
			}
		}
	}

	/**
	 * Every field except amount is skipped when null or empty; amount is written as a decimal
	 * string, so 1500 becomes "1500".
	 */
	private void fillMap(HashMap map) {
		if (map != null) {
			if (!TextUtils.isEmpty(paymentId)) {
				map.put("paymentId", paymentId);
			}
			if (!TextUtils.isEmpty(currencyCode)) {
				map.put("currencyCode", currencyCode);
			}
			map.put("amount", String.valueOf(amount));
			if (!TextUtils.isEmpty(paymentStatusCode)) {
				map.put("paymentStatusCode", paymentStatusCode);
			}
			if (!TextUtils.isEmpty(paymentStatusDate)) {
				map.put("paymentStatusDate", paymentStatusDate);
			}
			if (!TextUtils.isEmpty(customerId)) {
				map.put("customerId", customerId);
			}
		}
	}

	/**
	 * There is no catch here, so an exception thrown by toJson reaches the caller, while getParams
	 * itself returns null on failure.
	 */
	public final String toJsonString() {
		return toJson(getParams());
	}

	private static String noResult() {
		return null;
	}

}
