/*
 * Turns a payment-history JSON reply into fields, then copies them into parameter maps and a state
 * Bundle. getParams and getBaseParams each take the map built by the superclass, add this class's
 * fields through fillMap, and return null if either step throws. toJsonString serializes the
 * getParams map with the inherited toJson. Numeric fields default to 0 and strings to null, and
 * any empty string is left out of both the map and the Bundle.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Read from a server JSON reply; unlike the status and update requests, paymentStatusDate is kept
 * exactly as received, fractional seconds included.
 */
public final class PaymentHistoryRequest extends PayData {
	private String paymentId;
	private String currencyCode;
	private String paymentStatusCode;
	private String paymentStatusDate;
	private String customerId;

	private long amount;
	/**
	 * 0 when the reply has no channelId.
	 */
	private int channelId;
	
	public PaymentHistoryRequest(String jsonString) {
		super(jsonString);
		JSONObject jsonObject;
		// Parsing stops at the first field that fails; amount and channelId are read first, so a
		// bad channelId leaves every string field null.
		try {
			// Text that is not a JSON object throws here and the exception is swallowed, so every
			// field keeps its default.
			jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("amount")) {
				// getLong also accepts numeric strings, so "1500" gives 1500, and a fraction such
				// as 12.7 is truncated to 12.
				amount = jsonObject.getLong("amount");
			}
			if (jsonObject.has("channelId")) {
				// getInt coerces in the same way, so a value of "7" reads as 7.
				channelId = jsonObject.getInt("channelId");
			}
			if (jsonObject.has("currencyCode")) {
				currencyCode = jsonObject.getString("currencyCode");
			}
			if (jsonObject.has("customerId")) {
				customerId = jsonObject.getString("customerId");
			}
			if (jsonObject.has("paymentId")) {
				paymentId = jsonObject.getString("paymentId");
			}
			if (jsonObject.has("paymentStatusCode")) {
				paymentStatusCode = jsonObject.getString("paymentStatusCode");
			}
			if (jsonObject.has("paymentStatusDate")) {
				paymentStatusDate = jsonObject.getString("paymentStatusDate");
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

	private int getChannelId() {
		return channelId;
	}

	private String getCustomerId() {
		return customerId;
	}

	public final HashMap getBaseParams() {
		try {
			// If the superclass returns null, fillMap skips it and null is returned unchanged.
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
	 * paymentStatusCode and channelId are not saved to the bundle.
	 */
	public final void fillBundle(Bundle bundle) {
		if (bundle != null) {
			// Stored unconditionally, so a reply without an amount restores as 0 rather than being
			// absent.
			bundle.putLong("amount", amount);
			if (!TextUtils.isEmpty(currencyCode)) {
				bundle.putString("currencyCode", currencyCode);
			}
			if (!TextUtils.isEmpty(customerId)) {
				bundle.putString("customerId", customerId);
			}
			if (!TextUtils.isEmpty(paymentId)) {
				bundle.putString("paymentId", paymentId);
			}
			if (!TextUtils.isEmpty(paymentStatusDate)) {
				bundle.putString("paymentStatusDate", paymentStatusDate);
			}
		}
	}

	private void fillMap(HashMap map) {
		if (map != null) {
			if (!TextUtils.isEmpty(paymentId)) {
				map.put("paymentId", paymentId);
			}
			if (!TextUtils.isEmpty(currencyCode)) {
				map.put("currencyCode", currencyCode);
			}
			map.put("amount", String.valueOf(amount));
			// channelId and amount are always sent, as "0" when absent.
			map.put("channelId", String.valueOf(channelId));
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

	public final String toJsonString() {
		// No try here: if getParams fails, toJson receives its null result, and anything toJson
		// throws reaches the caller.
		return toJson(getParams());
	}

}
