/*
 * Builds a PIN-entry request from an existing PayData, a Bundle and client-info JSON, with the
 * card serial and PIN supplied later through setPinCredentials. fillMap adds these to the
 * superclass parameter maps together with a fixed channel ID, and fillBundle keeps the reference
 * and customer IDs.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class PinInputRequest extends PayData {

	 /**
	  * Sent in every non-null parameter map as the string "4".
	  */
	 private static final int CHANNEL_ID = 4;
	
	private String currencyCode;
	private String description;
	private String customerId;
	
	private String pin;
	private String code;
	
	private JSONObject clientInfo;

	public PinInputRequest(PayData payData, Bundle args,
			JSONObject info) {
		super(payData);
		clientInfo = info;
		currencyCode = args.getString("currencyCode");
		description = args.getString("description");
		customerId = args.getString("customerId");
	}
	
	/**
	 * The serial is stored as code and sent under the key code; until this is called neither code
	 * nor pin appears in the maps.
	 */
	public final void setPinCredentials(String serial, String pin) {
		this.pin = pin;
		this.code = serial;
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
	 * clientInfo is sent as its JSON text, not as a nested object.
	 */
	private void fillMap(HashMap params) {
		if (params != null) {
			if (!TextUtils.isEmpty(description)) {
				params.put("description", description);
			}
			if (!TextUtils.isEmpty(customerId)) {
				params.put("customerId", customerId);
			}
			if (!TextUtils.isEmpty(code)) {
				params.put("code", code);
			}
			if (!TextUtils.isEmpty(pin)) {
				params.put("pin", pin);
			}
			if (!TextUtils.isEmpty(currencyCode)) {
				params.put("currencyCode", currencyCode);
			}
			params.put("channelId", String.valueOf(CHANNEL_ID));
			if (clientInfo != null) {
				params.put("clientInfo", clientInfo.toString());
			}
		}
	}

	/**
	 * Falls back to a fixed label when the Bundle gave no description or an empty one.
	 */
	public final String getDescription() {
		if (TextUtils.isEmpty(description)) {
			return "MOL Pin Input";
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
