/*
 * Builds a wallet authorisation request from a WalletQueryData, taking its auth token and
 * preferred wallet, and adds the token and that wallet's region ID to the superclass parameter
 * maps.
 */
package com.jalbenex.payment.model;

import android.text.TextUtils;

import java.util.HashMap;

public final class WalletAuthRequest extends PayData {

    private String authToken;
    private String walletRegionId;
    private WalletOption walletRegion;

    /**
     * queryData must not be null; with no preferred wallet the region ID stays null and is left
     * out of the maps.
     */
    public WalletAuthRequest(WalletQueryData queryData) {
        super(queryData);
        authToken = queryData.getAuthToken();
        walletRegion = queryData.getPreferredWallet();
        if (walletRegion != null) {
            walletRegionId = walletRegion.getRegionId();
        }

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

    private void fillMap(HashMap map) {
        if (map != null) {
            if (!TextUtils.isEmpty(walletRegionId)) {
                map.put("walletRegionId", walletRegionId);
            }
            if (!TextUtils.isEmpty(authToken)) {
                map.put("authToken", authToken);
            }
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

    /**
     * Delegates to the preferred wallet's own points check, so it needs a preferred wallet to have
     * been found at construction.
     */
    public final boolean isWalletAvailable() {
        return walletRegion.hasSufficientPoints();
    }

}
