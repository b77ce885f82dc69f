/*
 * Represents one wallet choice parsed from server JSON. It extends RegionBalance with a payable
 * amount, payable points and a preferred flag; a missing key leaves 0 or false. toJson writes
 * these three fields back on top of the parent's JSON.
 */
package com.jalbenex.payment.model;

import org.json.JSONObject;

public final class WalletOption extends RegionBalance {
    private long payableAmount;
    private long payablePoints;
    private boolean isPreferred = false;

    /**
     * Keys are read in order (points, amount, preferred), and a type error stops the reading, so
     * the remaining fields keep their defaults.
     */
    public WalletOption(JSONObject json) {
        super(json);
        try {
            if (json.has("payablePoints")) {
                payablePoints = json.getLong("payablePoints");
            }
            if (json.has("payableAmount")) {
                payableAmount = json.getLong("payableAmount");
            }
            if (json.has("isPreferred")) {
                isPreferred = json.getBoolean("isPreferred");
            }
        } catch (Exception ignored) {
        }

    }

    public final JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("payableAmount", payableAmount);
            json.put("payablePoints", payablePoints);
            json.put("isPreferred", isPreferred);
        } catch (Exception ignored) {
        }
        return json;
    }

    public final long getPayablePoints() {
        return payablePoints;
    }

    private long getPayableAmount() {
        return payableAmount;
    }

    public final boolean preferred() {
        return isPreferred;
    }

    /**
     * An equal balance counts as sufficient: a balance of 100 against 100 payable points returns
     * true.
     */
    public final boolean hasSufficientPoints() {
        return getPointsBalance() >= payablePoints;
    }

    /**
     * WalletQueryData.selectDefaultWallet uses this to mark the first wallet when no wallet is
     * marked preferred.
     */
    public final void setPreferred(boolean isPreferred) {
        this.isPreferred = isPreferred;
    }
}
