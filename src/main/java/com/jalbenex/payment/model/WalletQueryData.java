/*
 * Parses a wallet query response and can serialize it back into a request. The PayData(String)
 * constructor reads the base fields; this constructor then reads the payment id, amount, customer
 * id, auth token, username, currency code and a list of WalletOption objects. After that,
 * selectDefaultWallet makes sure one wallet is marked preferred. getBaseParams adds the non-empty
 * fields to PayData's map, and toJsonString reaches it through the inherited getParams.
 */
package com.jalbenex.payment.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WalletQueryData extends PayData {
    private String paymentId;// 交易ID
    private long amount; //交易总额
    private String customerId;
    private String authToken;//服务器校验
    private String username;
    private String currencyCode;

    /**
     * Holds WalletOption objects in server order, and is never null after construction.
     */
    private ArrayList wallets;

    /**
     * Any exception stops parsing. Fields after the failure keep their defaults and
     * selectDefaultWallet is skipped; for example, a wallets entry that is not an object keeps the
     * wallets added before it and leaves no wallet marked preferred.
     */
    public WalletQueryData(String payData) {
        super(payData);
        wallets = new ArrayList();
        try {
            JSONObject json = new JSONObject(payData);
            if (json.has(KEY_PAYMENT_ID)) {
                paymentId = json.getString(KEY_PAYMENT_ID);
            }
            if (json.has(KEY_AMOUNT)) {
                amount = json.getLong(KEY_AMOUNT);
            }
            if (json.has(KEY_CUSTOMER_ID)) {
                customerId = json.getString(KEY_CUSTOMER_ID);
            }
            if (json.has(KEY_AUTH_TOKEN)) {
                authToken = json.getString(KEY_AUTH_TOKEN);
            }
            if (json.has(KEY_USERNAME)) {
                username = json.getString(KEY_USERNAME);
            }
            if (json.has(KEY_CURRENCY_CODE)) {
                currencyCode = json.getString(KEY_CURRENCY_CODE);
            }

            if (json.has(KEY_WALLETS)) {
                JSONArray array = json.getJSONArray(KEY_WALLETS);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject wallet = array.getJSONObject(i);
                        this.wallets.add(new WalletOption(wallet));
                    }
                }
            }
            // This must run after the list is filled, because it marks the first wallet when none
            // is marked preferred.
            selectDefaultWallet();
        } catch (Exception e) {

        }

    }

    public final String getAuthToken() {
        return authToken;
    }

    public final ArrayList getWallets() {//钱包信息
        return this.wallets;
    }

    public final long getAmount() {
        return amount;
    }

    public final String getUserName() {
        return username;
    }

    public final String getCurrencyCode() {
        return currencyCode;
    }

    private String getPaymentId() {
        return paymentId;
    }

    @Override
    public final HashMap getBaseParams() {
        try {
            HashMap params = super.getBaseParams();
            if (params != null) {
                if (!TextUtils.isEmpty(paymentId)) {
                    params.put(KEY_PAYMENT_ID, paymentId);
                }
                // The amount is always written, as a decimal string, for example 0 becomes "0".
                params.put(KEY_AMOUNT, amount + "");
                if (!TextUtils.isEmpty(customerId)) {
                    params.put(KEY_CUSTOMER_ID, customerId);
                }
                if (!TextUtils.isEmpty(authToken)) {
                    params.put(KEY_AUTH_TOKEN, authToken);
                }

                if (!TextUtils.isEmpty(username)) {
                    params.put(KEY_USERNAME, username);
                }

                if (!TextUtils.isEmpty(currencyCode)) {
                    params.put(KEY_CURRENCY_CODE, currencyCode);
                }
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void putFields(HashMap params) {
        if (params != null) {
            if (!TextUtils.isEmpty(paymentId)) {
                params.put(KEY_PAYMENT_ID, paymentId);
            }
            params.put(KEY_AMOUNT, amount + "");
            if (!TextUtils.isEmpty(customerId)) {
                params.put(KEY_CUSTOMER_ID, customerId);
            }
            if (!TextUtils.isEmpty(authToken)) {
                params.put(KEY_AUTH_TOKEN, authToken);
            }

            if (!TextUtils.isEmpty(username)) {
                params.put(KEY_USERNAME, username);
            }

            if (!TextUtils.isEmpty(currencyCode)) {
                params.put(KEY_CURRENCY_CODE, currencyCode);
            }
        }
    }

    public final String toJsonString() {
        // getParams is not overridden here, so the inherited PayData.getParams returns this
        // class's getBaseParams.
        return toJson(getParams());
    }


    /**
     * Wallets that are already marked preferred are left as they are. An empty list leaves nothing
     * selected.
     */
    private void selectDefaultWallet() {
        WalletOption walletOption = getPreferredWallet();
        if ((walletOption == null) && (wallets.size() > 0)) {
            walletOption = (WalletOption) wallets.get(0);
            if (walletOption != null) {
                walletOption.setPreferred(true);
            }
        }
    }


    /**
     * Returns the first preferred wallet in list order, or null if none is marked, so with several
     * marked preferred the earliest one wins.
     */
    public final WalletOption getPreferredWallet() {
        if (wallets != null) {
            Iterator iterator = wallets.iterator();
            while (iterator.hasNext()) {
                WalletOption walletOption = (WalletOption) iterator.next();
                if (walletOption.preferred()) {
                    return walletOption;
                }
            }
        }
        return null;
    }
}
