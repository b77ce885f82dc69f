/*
 * Builds the request payload for carrier billing. It copies the base fields from a PayData, reads
 * the amount, description, customer id and currency code from the caller's Bundle, and can take
 * credentials through setCredentials. getBaseParams and getParams both merge these fields into the
 * string map that PayData builds, and toJsonString renders getParams as a JSON string. Exceptions
 * in these methods are printed and turned into a null return.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalbenex.payment.MOLConst;
import com.jalbenex.payment.device.SignatureUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class CarrierPayData extends PayData {

    private JSONObject clientInfo;
    private String username;
    private String hashedPassword;
    private long amount;
    private String description;
    private String customerId;
    private String currencyCode;


    /**
     * super(basePayData) copies the application code, reference id, version and signature. A
     * missing amount in the Bundle reads as 0.
     */
    public CarrierPayData(PayData basePayData, Bundle params, JSONObject clientInfo) {
        super(basePayData);
        this.clientInfo = clientInfo;
        this.amount = params.getLong(MOLConst.B_Key_Amount);
        this.description = params.getString(MOLConst.B_Key_Description);
        this.customerId = params.getString(MOLConst.B_Key_CustomerId);
        this.currencyCode = params.getString(MOLConst.B_Key_CurrencyCode);
    }

    /**
     * Only the value returned by SignatureUtils.md5Hex is kept, never the password itself. This
     * must be called before getParams for the credentials to appear in the payload.
     */
    public final void setCredentials(String username, String password) {
        this.username = username;
        this.hashedPassword = SignatureUtils.md5Hex(password);
    }

    @Override
    public final HashMap getBaseParams() {
        try {
            HashMap map = super.getBaseParams();
            putFields(map);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final HashMap getParams() {
        try {
            // PayData.getParams calls the overridden getBaseParams, which has already run
            // putFields. This second putFields call rewrites the same keys with the same values.
            HashMap map = super.getParams();
            putFields(map);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Only the reference id and customer id are copied, and each is skipped when empty.
     */
    public final void fillBundle(Bundle bundle) {
        if (bundle != null) {
            if (!TextUtils.isEmpty(getReferenceId())) {
                bundle.putString(KEY_REFERENCE_ID, getReferenceId());
            }
            if (!TextUtils.isEmpty(this.customerId)) {
                bundle.putString(KEY_CUSTOMER_ID, this.customerId);
            }
        }
    }

    /**
     * Empty strings are omitted from the map. The amount is always written as a decimal string,
     * for example 1500 becomes "1500" and a missing amount becomes "0". clientInfo is stored as
     * its JSON text.
     */
    private void putFields(HashMap params) {
        if (params != null) {
            if (!TextUtils.isEmpty(this.description)) {
                params.put(KEY_DESCRIPTION, this.description);
            }
            if (!TextUtils.isEmpty(this.customerId)) {
                params.put(KEY_CUSTOMER_ID, this.customerId);
            }
            if (!TextUtils.isEmpty(this.username)) {
                params.put(KEY_USERNAME, this.username);
            }
            if (!TextUtils.isEmpty(this.hashedPassword)) {
                params.put(KEY_HASHED_PASSWORD, this.hashedPassword);
            }
            if (!TextUtils.isEmpty(this.currencyCode)) {
                params.put(KEY_CURRENCY_CODE, this.currencyCode);
            }
            params.put(KEY_AMOUNT, this.amount + "");
            if (clientInfo != null) {
                params.put(KEY_CLIENT_INFO, this.clientInfo.toString());
            }
        }
    }

    /**
     * Never returns null: a missing description becomes "".
     */
    public final String getDescription() {
        return TextUtils.isEmpty(this.description) ? "" : this.description;
    }

    @Override
    public final String toJsonString() {
        try {
            return toJson(getParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
