/*
 * Holds a payment result parsed from JSON and writes it back out into request parameter maps, a
 * Bundle or a JSON string. The constructor passes the JSON to PayData, then reads each known key
 * only if it is present. getParams and getBaseParams extend the parent's maps through putFields,
 * and toJsonString serializes getParams.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class PaymentInfo extends PayData {

	private long amount;
	private String customerId;
	private String paymentStatusCode;
	private String currencyCode;
	private String paymentStatusDate;
	private String paymentId;

	private String username;
	private PointsPaymentRequest wallet;

	public PaymentInfo(String json) {
		super(json);
		// Fields are read in order and any exception ends parsing silently, so a wrongly typed key
		// leaves that field and every later one at its default: amount 0, others null.
		try {
			
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.has("paymentId"))
				this.paymentId = jsonObj.getString("paymentId");
			
			if (jsonObj.has("amount"))
				this.amount = jsonObj.getLong("amount");
			
			if (jsonObj.has("currencyCode"))
				this.currencyCode = jsonObj.getString("currencyCode");
			
			if (jsonObj.has("paymentStatusCode"))
				this.paymentStatusCode = jsonObj
					.getString("paymentStatusCode");
		
			if (jsonObj.has("paymentStatusDate"))
				this.paymentStatusDate = jsonObj.getString("paymentStatusDate");
				
			if (jsonObj.has("customerId"))
				this.customerId = jsonObj.getString("customerId");
			
			if (jsonObj.has("username"))
				this.username = jsonObj.getString("username");
			
			if (jsonObj.has("wallet"))
				this.wallet = new PointsPaymentRequest(jsonObj.getJSONObject("wallet"));
			
			
		} catch (Exception e) {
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

	public final PointsPaymentRequest getWallet() {
		return wallet;
	}

	@Override
	public final HashMap getBaseParams() {
		try {
			HashMap base = super.getBaseParams();
			putFields(base);

			return base;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null is returned if the parent call or putFields throws, so callers must allow for it.
		return null;
	}

	@Override
	public final HashMap getParams() {
		try {
	
			HashMap params = super.getParams();
			putFields(params);
			return params;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Only amount, paymentId, currencyCode and paymentStatusDate are kept; status code,
	 * customerId, username and wallet are left out.
	 */
	public final void saveToBundle(Bundle bundle) {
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

	private void putFields(HashMap map) {
		if (map != null) {

			if (!TextUtils.isEmpty(paymentId)) {
				map.put("paymentId", paymentId);
			}
			// Amount is always added as a decimal string, so an unparsed amount goes out as "0";
			// the string fields are added only when non-empty, and putFields does not add wallet.
			map.put("amount", ""+amount);
			if (!TextUtils.isEmpty(currencyCode)) {
				map.put("currencyCode", currencyCode);
			}
			if (!TextUtils.isEmpty(paymentStatusCode)) {
				map.put("paymentStatusCode", paymentStatusCode);
			}
			if (!TextUtils.isEmpty(paymentStatusDate)) {
				map.put("paymentStatusDate", paymentStatusDate);
			}
			if (!TextUtils.isEmpty(customerId)) {
				map.put("customerId", customerId);
			}
			if (!TextUtils.isEmpty(username)) {
				map.put("username", username);
			}
		}
	}

	@Override
	public final String toJsonString() {
		
		// Built on getParams, so the JSON carries the parent's parameters plus the values from
		// putFields.
		return toJson(getParams());
	}

}
