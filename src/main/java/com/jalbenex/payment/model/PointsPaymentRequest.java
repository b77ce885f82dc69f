/*
 * Extends a region balance with the paid amount and paid points, reading both from the same JSON
 * object and adding them to the superclass's JSON output.
 */
package com.jalbenex.payment.model;

import org.json.JSONObject;

public final class PointsPaymentRequest extends RegionBalance {
	private long paidAmount;
	private long paidPoints;

	public PointsPaymentRequest(JSONObject json) {
		super(json);
		try {
			if (json.has("paidAmount")) {
				paidAmount = json.getLong("paidAmount");
			}
			if (json.has("paidPoints")) {
				paidPoints = json.getLong("paidPoints");
			}
		} catch (Exception e) {
		}
	}

	public final JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			// Both paid values are always written, as 0 when they were absent from the input.
			json.put("paidAmount", paidAmount);
			json.put("paidPoints", paidPoints);

		} catch (Exception e) {
		}
		return json;
	}

	private long getPaidAmount() {
		return paidAmount;
	}

	private long getPaidPoints() {
		return paidPoints;
	}

}
