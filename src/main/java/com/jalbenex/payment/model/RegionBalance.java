/*
 * Holds one region's balance, read from a JSON object using the key constants and written back by
 * toJson; subclasses reuse the constructor and extend toJson. Reading stops at the first key that
 * fails, leaving the fields after it at null or 0.
 */
package com.jalbenex.payment.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class RegionBalance{
	/**
	 * Shared key names for reading and writing, public so other classes can use the same
	 * spellings.
	 */
	public static final String REGION_ID_KEY = "regionId";
	public static final String NAME_KEY = "name";
	public static final String CURRENCY_CODE_KEY = "currencyCode";
	public static final String AMOUNT_BALANCE_KEY = "amountBalance";
	public static final String POINTS_BALANCE_KEY = "pointsBalance";
	public static final String PAYABLE_AMOUNT_KEY = "payableAmount";
	public static final String PAYABLE_POINTS_KEY = "payablePoints";
	public static final String IS_PREFERRED_KEY = "isPreferred";
	public static final String PAID_AMOUNT_KEY = "paidAmount";
	public static final String PAID_POINTS_KEY = "paidPoints";
	
	private String regionId;
	private String name;
	private String currencyCode;
	private long amountBalance;
	private long pointsBalance;

	/**
	 * json must not be null; a present balance key whose value is not numeric throws, the
	 * exception is swallowed, and the fields after it stay unset.
	 */
	public RegionBalance(JSONObject json) {
		try {
			if (json.has(REGION_ID_KEY)) {
				regionId = json.getString(REGION_ID_KEY);
			}
			if (json.has(NAME_KEY)) {
				name = json.getString(NAME_KEY);
			}
			if (json.has(CURRENCY_CODE_KEY)) {
				currencyCode = json.getString(CURRENCY_CODE_KEY);
			}
			if (json.has(AMOUNT_BALANCE_KEY)) {
				amountBalance = json.getLong(AMOUNT_BALANCE_KEY);
			}
			if (json.has(POINTS_BALANCE_KEY)) {
				pointsBalance = json.getLong(POINTS_BALANCE_KEY);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns a new object on each call; empty strings are left out, but both balances are always
	 * written, so a missing balance comes back as 0.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(regionId)) {
				json.put(REGION_ID_KEY, regionId);
			}
			if (!TextUtils.isEmpty(name)) {
				json.put(NAME_KEY, name);
			}
			if (!TextUtils.isEmpty(currencyCode)) {
				json.put(CURRENCY_CODE_KEY, currencyCode);
			}
			json.put(AMOUNT_BALANCE_KEY, amountBalance);
			json.put(POINTS_BALANCE_KEY, pointsBalance);
		} catch (Exception e) {
		}
		return json;
	}

	public final String getCurrencyCode() {
		return currencyCode;
	}

	public final long getPointsBalance() {
		return pointsBalance;
	}

	public final long getAmountBalance() {
		return amountBalance;
	}

	public final String getRegionId() {
		return regionId;
	}

	public final String getName() {
		return name;
	}
}
