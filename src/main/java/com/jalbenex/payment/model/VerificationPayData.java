/*
 * Builds the request payload for the verification step. It copies the base PayData fields from a
 * MobileVerificationRequest, takes that request's payment id and verification code, and adds both
 * plus the client info to the maps from getBaseParams and getParams. toJsonString renders
 * getParams, returning null if anything throws.
 */
package com.jalbenex.payment.model;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class VerificationPayData extends PayData {
    private String paymentId;
    private String verificationCode;
    private JSONObject clientInfo;

    /**
     * The request is passed to PayData's copy constructor, so the reference id, version and
     * signature come from it.
     */
    private VerificationPayData(MobileVerificationRequest verificationRequest, JSONObject clientInfo) {
        super(verificationRequest);
        this.clientInfo = clientInfo;

        this.paymentId = verificationRequest.getPaymentId();
        this.verificationCode = verificationRequest.getVerificationCode();
    }

    @Override
    public final HashMap getBaseParams() {
        try {
            HashMap params = super.getBaseParams();
            putFields(params);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final HashMap getParams() {
        try {
            HashMap params = super.getParams();
            putFields(params);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void noOp() {
    }

    /**
     * An empty payment id or verification code is omitted; clientInfo is stored as its JSON text.
     */
    private void putFields(HashMap params) {
        if (params != null) {
            if (!TextUtils.isEmpty(this.paymentId)) {
                params.put(KEY_PAYMENT_ID, this.paymentId);
            }
            if (!TextUtils.isEmpty(this.verificationCode)) {
                params.put(KEY_VERIFICATION_CODE, this.verificationCode);
            }
            if (this.clientInfo != null) {
                params.put(KEY_CLIENT_INFO, this.clientInfo.toString());
            }
        }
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
