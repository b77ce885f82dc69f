/*
 * Holds the result code and message that are delivered to the caller as strings. A result is built
 * either from an explicit code and message, or by parsing a server JSON body whose "message" field
 * has the form "(code) text". normalizeResult rewrites selected server codes, and getBundle
 * packages the pair into a Bundle under MOLConst's result keys. The many public constants are
 * message texts and codes for the payment flows to use.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;

import com.jalbenex.payment.MOLConst;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class PaymentResult {
    private Bundle bundle;
    /**
     * "message" is the only field parseResponse reads from the server JSON.
     */
    private static final String KEY_MESSAGE = "message";
    public static final String SUCCESS_THANK_YOU = "Thank you. You have successfully paid ";
    public static final String SUCCESS_MOBILE_ACCOUNT = " using your mobile account. ";
    public static final String PAYMENT_SUCCESS = "payment success";
    public static final String MSG_SUCCESS_PIN = "Congratulation! You have successful paid ";
    public static final String MSG_SUCCESS_QUERY = "Congratulation! You have successful query. ";
    public static final String MSG_SUCCESS_PIN_SUFFIX = " with your MOLPoints Pin.";
    public static final String MSG_SUCCESS_WALLET = " with your MOLPoints Wallet. Remaining balance is ";
    public static final String MSG_NETWORK_TIMEOUT = "Network timeout.";
    public static final String MSG_USER_CANCELLED = "User cancel the payment.";
    public static final String MSG_NETWORK_ABORTED = "You aborted the payment network.";
    public static final String MSG_NETWORK_FAILED = "network failed";
    public static final String MSG_PAYMENT_IN_PROCESS = "Your payment is in process.";
    public static final String MSG_SESSION_EXPIRED = "Your payment session is expired.";
    public static final String MSG_PAYMENT_FAILED = "Your payment is failed to proceed.";
    public static final String MSG_PAYMENT_INCOMPLETE = "Payment has not complete or in middle of processing";
    public static final String MSG_PAYMENT_EXPIRED = "Payment has been failed as expired.";
    public static final String MSG_TRANSACTION_FAILED = "Payment for the given transaction failed.  ";
    public static final String Result_UnSupport = "The device unSupport.";
    /**
     * These messages match, character for character, the exceptions thrown in MOLPayment and
     * PayData, including the double spaces here and the leading space in
     * MSG_INVALID_APPLICATION_CODE.
     */
    public static final String MSG_INVALID_SECRET_KEY = "Invalid  SecretKey.";
    public static final String MSG_CONTEXT_NULL = "The context is null.";
    public static final String MSG_INVALID_REFERENCE_ID = "Invalid  Reference Id.";
    public static final String MSG_LISTENER_NULL = "The paymentListener is null.";
    public static final String MSG_CUSTOMER_ID_TOO_LONG = "The customerId's length is exceeds the maximum length(50)!";
    public static final String MSG_SERVICE_UNAVAILABLE = "Payment service is currently unavailable. Please try again later.";
    public static final String MSG_REQUEST_FAILED = "Sorry,we are unable to process your request at this time.Please try again later. ";
    public static final String MSG_DEVICE_NOT_SUPPORTED = "User's phone does not support payment.";
    public static final String MSG_INVALID_AMOUNT = "Invalid amount.";
    public static final String MSG_INVALID_CURRENCY_CODE = "Invalid CurrencyCode";
    public static final String MSG_NO_SIM_CARD = "No SIM Card available. User not allowed to proceed.";
    public static final String MSG_INVALID_CARRIER_CODE = "Invalid Carrier Code or not supported.";
    public static final String MSG_INVALID_AMOUNT_OR_CURRENCY = "Invalid Amount or Currency Code not supported.";
    public static final String MSG_MSISDN_BLACKLISTED = "MSISDN is blacklisted.";
    public static final String MSG_SDK_ERROR = "MOL SDK error.";
    /**
     * These CODE_ constants repeat values from MOLConst, for example 40104 is
     * Result_ChannelId_NoPermit_Invalid.
     */
    public static final String CODE_CHANNEL_NO_PERMIT = "40104";
    public static final String CODE_REDEMPTION_TYPE_INVALID = "40006";
    public static final String CODE_API_VERSION_INVALID = "40002";
    public static final String MSG_INVALID_APPLICATION_CODE = " Invalid Application Code.";

    public static final String MSG_UNAUTHORIZED_SERVER_IP = "Unauthorized Server IP Address.";
    public static final String CODE_PAYMENT_NOT_FOUND = "40400";
    public static final String MSG_INVALID_PIN = "Invalid serial number and pin combination. Please try again.";
    public static final String MSG_INSUFFICIENT_FUNDS = "Unable to pay due to insufficient funds.";
    public static final String MSG_INVALID_SECRET_KEY_SHORT = "Invalid secret key.";
    public static final String MSG_INVALID_CREDENTIALS = "Invalid email or password. Please try again.";
    public static final String CODE_NOT_TRANSACT_WALLET = "40106";
    public static final String CODE_TRANSACTION_EXPIRED = "40107";
    public static final String CODE_CLIENT_TOKEN_INVALID = "40108";
    public static final String MSG_NO_INTERNET = "No internet connection. Please open your internet connection and try again.";
    public static final String MSG_CANCEL_PAYMENT_PROMPT = "Cancel the payment?";
    public static final String MSG_SMS_SEND_FAILED = "SMS Messages Fail to Send\uff0cPlease Retry.";
    /**
     * Both fields are public and mutable; getBundle copies their values at the moment it is
     * called.
     */
    public String resultCode;
    public String resultInfo;

    /**
     * If parsing fails, both fields stay null.
     */
    private PaymentResult(String resultInfo) {
        parseResponse(resultInfo);
    }

    public PaymentResult(String resultCode, String resultInfo) {
        setResult(resultCode, resultInfo);
    }

    /**
     * Example: for "(40103) Invalid signature", lastIndexOf returns 6, so the code is
     * substring(1,6) = "40103" and the message is substring(8) = "Invalid signature", skipping ")
     * ". With no ")" the index is -1 and substring throws, leaving both fields unchanged. For a
     * message like "(40103)", the code is set but substring(8) throws, so resultInfo keeps its
     * previous value. A non-object JSON value causes a ClassCastException, which is also caught.
     */
    public final void parseResponse(String resultInfo) {
        JSONObject jsonObj = null;
        JSONTokener jsonTokener = new JSONTokener(resultInfo);
        try {
            jsonObj = (JSONObject) jsonTokener.nextValue();
            String message = jsonObj.getString(KEY_MESSAGE);
            int index = message.lastIndexOf(")");
            this.resultCode = message.substring(1, index);
            this.resultInfo = message.substring(index + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requires resultCode to be non-null. 40001, 40002, 40005, 40006 and 40104 become A10020 with
     * MSG_SDK_ERROR. 40103 keeps its code but gets the "Invalid secret key." text. Any other code
     * is left as it is.
     */
    public final void normalizeResult() {
        if ((this.resultCode.equals("40001")) || (this.resultCode.equals("40002")) || (this.resultCode.equals("40005")) || (this.resultCode.equals("40006")) || (this.resultCode.equals("40104"))) {
            this.resultInfo = MSG_SDK_ERROR;
            this.resultCode = MOLConst.Result_SDK_Error;
        } else if (this.resultCode.equals("40103")) {
            this.resultInfo = MSG_INVALID_SECRET_KEY_SHORT;
        }
    }


    public final void setResult(String resultCode, String resultInfo) {
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
    }


    /**
     * The same Bundle is reused on every call, so a Bundle returned earlier also shows values
     * written by later calls.
     */
    public final Bundle getBundle() {
        ensureBundle();
        this.bundle.putString(MOLConst.B_Key_Result, this.resultCode);
        this.bundle.putString(MOLConst.B_Key_Result_Info, this.resultInfo);
        return this.bundle;
    }


    private void ensureBundle() {
        if (this.bundle == null) {
            this.bundle = new Bundle();
        }
    }
}
