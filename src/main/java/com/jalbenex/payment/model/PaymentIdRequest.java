/*
 * Carries a single payment ID on top of an existing PayData, taken either from a Bundle or passed
 * in directly, and adds it to the outgoing parameter maps and to a saved-state Bundle.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

public final class PaymentIdRequest extends PayData {
	private String paymentId;

	/**
	 * args must not be null; a missing key leaves paymentId null, so the ID is then left out of
	 * the maps and the Bundle.
	 */
	public PaymentIdRequest(PayData payData, Bundle args) {
		super(payData);
		paymentId = args.getString("paymentId");
	}

	public PaymentIdRequest(PayData payData, String paymentId) {
		super(payData);
		this.paymentId = paymentId;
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
			if (!TextUtils.isEmpty(paymentId)) {
				stateBundle.putString("paymentId", paymentId);
			}
		}
	}

	/**
	 * Skips the put when the ID is null or empty, so the superclass entries pass through
	 * unchanged.
	 */
	private void fillMap(HashMap params) {
		if (params != null && !TextUtils.isEmpty(paymentId)) {
			params.put("paymentId", paymentId);
		}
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
