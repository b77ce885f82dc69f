/*
 * Parses a JSON string from the server into a verification request holding payment, carrier and
 * subscriber details along with a short code and message text. The string is passed to the PayData
 * constructor and parsed a second time here; any parse or type error stops the reading and leaves
 * the remaining fields at null or 0 without raising an error. resolveShortCode and resolveMoText
 * return fixed values for three test subscriber numbers when the sandbox flag is on, while fillMap
 * copies the stored parsed values into the outgoing parameter maps.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.jalbenex.payment.flow.AbstractPayment;

public final class MobileVerificationRequest extends PayData {

	/**
	 * Returned by resolveShortCode in sandbox mode for the three test numbers, paired by position
	 * with the message texts below.
	 */
	private static final String CARRIER1_SHORT_CODE = "10010";
	private static final String CARRIER2_SHORT_CODE = "10086";
	private static final String CARRIER3_SHORT_CODE = "10001";
	
	private static final String CARRIER1_MO_TEXT = "102";
	private static final String CARRIER2_MO_TEXT = "hf";
	private static final String CARRIER3_MO_TEXT = "103";
	
	private String paymentId;
	private String currencyCode;
	private long amount;
	private String carrierCode;
	private String msisdn;
	private String orderId;
	private String shortCode;
	private String moText;
	private String verificationCode;
	
	public MobileVerificationRequest(String jsonString) {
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
				amount = jsonObject.getLong("amount");
			}
			if (jsonObject.has("carrierCode")) {
				carrierCode = jsonObject.getString("carrierCode");
			}
			if (jsonObject.has("msisdn")) {
				msisdn = jsonObject.getString("msisdn");
			}
			// The key spelled msIsdn is read after msisdn, so if both are present its value wins.
			if (jsonObject.has("msIsdn")) {
				msisdn = jsonObject.getString("msIsdn");
			}
			if (jsonObject.has("orderId")) {
				orderId = jsonObject.getString("orderId");
			}
			if (jsonObject.has("shortCode")) {
				shortCode = jsonObject.getString("shortCode");
			}
			if (jsonObject.has("moText")) {
				moText = jsonObject.getString("moText");
			}
			if (jsonObject.has("verificationCode")) {
				verificationCode = jsonObject.getString("verificationCode");
			}
		} catch (Exception je) {
		}
	}
	
	private long getAmount() {
		return amount;
	}

	private String getCurrencyCode() {
		return currencyCode;
	}
	
	public final String getPaymentId() {
		return paymentId;
	}
	
	private String getCarrierCode() {
		return carrierCode;
	}

	private String getMsisdn() {
		return msisdn;
	}

	public final String getOrderId() {
		return orderId;
	}

	public final String resolveShortCode() {
		// Example: in sandbox mode a subscriber number of 32345678 yields the second short code;
		// any other number, or sandbox off, falls through to the parsed shortCode, which may be
		// null.
		if (AbstractPayment.isSandbox()) {
			if ("22345678".equals(msisdn)) {
				return CARRIER1_SHORT_CODE;
			} else if ("32345678".equals(msisdn)) {
				return CARRIER2_SHORT_CODE;
			} else if ("42345678".equals(msisdn)) {
				return CARRIER3_SHORT_CODE;
			}
		} 
		return shortCode;
	}

	/**
	 * Uses the same three numbers in the same order as resolveShortCode, so each test number gets
	 * a matching short code and message text.
	 */
	public final String resolveMoText() {
		if (AbstractPayment.isSandbox()) {
			if ("22345678".equals(msisdn)) {
				return CARRIER1_MO_TEXT;
			} else if ("32345678".equals(msisdn)) {
				return CARRIER2_MO_TEXT;
			} else if ("42345678".equals(msisdn)) {
				return CARRIER3_MO_TEXT;
			}
		} 
		return moText;
	}

	public final String getVerificationCode() {
		return verificationCode;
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

	private void fillBundle(Bundle bundle) {
		if (bundle != null) {
			bundle.putLong("amount", amount);
			if (!TextUtils.isEmpty(paymentId)) {
				bundle.putString("paymentId", paymentId);
			}
			if (!TextUtils.isEmpty(currencyCode)) {
				bundle.putString("currencyCode", currencyCode);
			}
		}
	}

	/**
	 * The map receives the parsed shortCode and moText, not the sandbox substitutes; amount is
	 * always written, as 0 if the JSON had none.
	 */
	private void fillMap(HashMap map) {
		if (map != null) {
			map.put("amount", String.valueOf(amount));
			if (!TextUtils.isEmpty(currencyCode)) {
				map.put("currencyCode", currencyCode);
			}
			if (!TextUtils.isEmpty(paymentId)) {
				map.put("paymentId", paymentId);
			}
			
			if (!TextUtils.isEmpty(carrierCode)) {
				map.put("carrierCode", carrierCode);
			}
			if (!TextUtils.isEmpty(msisdn)) {
				map.put("msisdn", msisdn);
			}
			if (!TextUtils.isEmpty(orderId)) {
				map.put("orderId", orderId);
			}
			if (!TextUtils.isEmpty(shortCode)) {
				map.put("shortCode", shortCode);
			}
			if (!TextUtils.isEmpty(moText)) {
				map.put("moText", moText);
			}
			if (!TextUtils.isEmpty(verificationCode)) {
				map.put("verificationCode", verificationCode);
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
