/*
 * Builds a confirmation request from an existing PayData, a Bundle of arguments and a client-info
 * JSON object, and adds its own fields to the parameter maps the superclass produces. The
 * subscriber number and carrier code are not set by the constructor but through their setters, so
 * they reach the maps only if those setters run before getParams, getBaseParams or toJsonString.
 * fillBundle saves the reference and customer IDs into a state Bundle.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.jalbenex.payment.flow.AbstractPayment;

public final class Easy2PayConfirmRequest extends PayData {

	private long amount;
	private String currencyCode;
	private String description;
	private String customerId;

	private String msisdn;
	private String carrierCode;
	
	private JSONObject clientInfo;

	/**
	 * args must not be null; a missing amount key reads as 0 and missing string keys as null.
	 */
	public Easy2PayConfirmRequest(PayData payData, Bundle args,
			JSONObject info) {
		super(payData);
		clientInfo = info;
		amount = args.getLong("amount");
		currencyCode = args.getString("currencyCode");
		description = args.getString("description");
		customerId = args.getString("customerId");
	}
	
	/**
	 * True only when the sandbox flag is on and the subscriber number equals that fixed test
	 * value; the number stays null until setMsisdn runs.
	 */
	public final boolean isTestSubscriber() {
		if (AbstractPayment.isSandbox() 
				&& "12345678".equals(msisdn)) {
			return true;
		} 
		return false;
	}

	public final long getAmount() {
		return amount;
	}

	public final String getCurrencyCode() {
		return currencyCode;
	}

	public final void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public final void setCarrierCode(String carrierCode) {
		this.carrierCode = carrierCode;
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

	public final void fillBundle(Bundle stateBundle) {
		if (stateBundle != null) {
			if (!TextUtils.isEmpty(this.getReferenceId())) {
				stateBundle.putString("referenceId", this.getReferenceId());
			}
			if (!TextUtils.isEmpty(customerId)) {
				stateBundle.putString("customerId", customerId);
			}
		}
	}

	/**
	 * Null or empty strings are left out, but amount is always written as a decimal string, so 0
	 * is sent when no amount was given.
	 */
	private void fillMap(HashMap params) {
		if (params != null) {
			if (!TextUtils.isEmpty(description)) {
				params.put("description", description);
			}
			if (!TextUtils.isEmpty(customerId)) {
				params.put("customerId", customerId);
			}
			if (!TextUtils.isEmpty(currencyCode)) {
				params.put("currencyCode", currencyCode);
			}
			if (!TextUtils.isEmpty(carrierCode)) {
				params.put("carrierCode", carrierCode);
			}
			if (!TextUtils.isEmpty(msisdn)) {
				params.put("msisdn", msisdn);
			}
			params.put("amount", String.valueOf(amount));
			if (clientInfo != null) {
				params.put("clientInfo", clientInfo.toString());
			}
		}
	}

	public final String getDescription() {
		if (TextUtils.isEmpty(description)) {
			return "Easy2Pay Confirmation";
		}
		return description;
	}

	public final String toJsonString() {
		try {
			return toJson(getParams());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
