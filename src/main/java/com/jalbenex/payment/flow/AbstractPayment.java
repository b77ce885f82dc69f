/*
 * Base for the payment flows: it maps HTTP status codes and payment status codes to a result code
 * and message in paymentResult. It then either hands paymentResult's bundle to the callback or
 * shows a dialog that gets this object as its listener. Subclasses set paymentType and drive
 * currentState, and the dialog helpers record the state before showing, so a later onCancel or
 * onBackPressed in a subclass can branch on it. The sandbox flag, the base URL override and the
 * debug switch are static, so every instance shares them.
 */
package com.jalbenex.payment.flow;

import android.content.Context;
import android.text.TextUtils;

import com.android.network.HttpResponse;
import com.jalbenex.payment.MOLConst;
import com.jalbenex.payment.device.Logger;
import com.jalbenex.payment.dialog.BaseDialog;
import com.jalbenex.payment.dialog.MessageDialog;
import com.jalbenex.payment.model.PaymentResult;

/**
 * Gives every listener method a body. onSuccess, onStart and onPause are final and empty, so no
 * flow can react to them, while the others can be overridden.
 */
public class AbstractPayment implements PaymentListener {

    /**
     * Values for currentState. Each is a distinct int, and the subclasses' onCancel and
     * onBackPressed switch on them, so a new state needs a new number. STATE_INIT is 0, which is
     * also what an unset currentState holds.
     */
    protected static final int STATE_INIT = 0;
    protected static final int STATE_PAID = 1;
    protected static final int STATE_RESPONSE = 2;
    protected static final int STATE_REQUESTING = 3;
    protected static final int STATE_OFFLINE = 4;
    protected static final int STATE_CANCEL_OFFLINE = 5;
    protected static final int STATE_RECONFIRM = 6;
    protected static final int STATE_FAILED = 7;
    protected static final int STATE_CANCEL_RETRY = 8;
    protected static final int STATE_NETWORK_ERROR = 9;
    protected static final int STATE_INVALID_CREDENTIALS = 10;
    protected static final int STATE_LOGIN_DIALOG = 11;
    protected static final int STATE_LOGIN_REQUEST = 12;
    protected static final int STATE_WALLET_DIALOG = 13;
    protected static final int STATE_SMS_SENT = 14;
    protected static final int STATE_CANCEL_LOGIN = 15;
    protected static final int STATE_CANCEL_WALLET = 16;
    protected static final int STATE_PAYMENT_DIALOG = 17;
    protected static final int STATE_NO_INTERNET = 18;
    protected static final int STATE_CONFIRM_REQUEST = 19;
    protected static final int STATE_USER_CANCEL = 20;
    protected static final int STATE_CARRIER_REQUEST = 21;
    protected static final int STATE_AWAIT_SMS = 22;
    protected static final int STATE_SMS_SENDING = 23;
    protected static final int STATE_SMS_FAILED = 24;
    protected static final int STATE_CANCEL_SMS = 25;

    private static final String SANDBOX_HOST = "sandbox.api.zentra.example/payout/";
    private static final String PRODUCTION_HOST = "api.zentra.example/payout/";

    /**
     * Starts as the user-cancel result, so a report sent before any response or status has set it
     * carries code A10002.
     */
    protected PaymentResult paymentResult = new PaymentResult("A10002", "User cancel the payment.");
    protected ListenerWrapper callback;
    protected Context mContext;

    /**
     * Defaults to a PIN payment and is overwritten by subclass constructors; handleResponse picks
     * its branch from it.
     */
    protected int paymentType = MOLConst.Action_PinPay;
    protected int currentState;

    /**
     * Static, so setSandbox affects every payment at once. In sandbox mode the retry and error
     * dialogs append the result code to their text.
     */
    private static boolean sandbox = false;
    private static boolean testMode = false;
    /**
     * Empty means no override, and getBaseUrl then builds the URL from the sandbox flag.
     */
    private static String baseUrl = "";

    /**
     * The callback receives every final result, and mContext is used for every dialog.
     */
    public AbstractPayment(Context context, ListenerWrapper l) {
        this.callback = l;
        mContext = context;
    }

    @Override
    public final void onSuccess() {}

    @Override
    public void onCancel() {}

    @Override
    public final void onStart() {}

    @Override
    public void submitPayment() {}

    @Override
    public boolean handleResponse(HttpResponse response) {
        int statusCode = response.statusCode;
        String msg;
        switch (paymentType) {
            // A query shows no dialog and hands each error straight to the callback.
            case MOLConst.Action_Query:
                switch (statusCode) {
                    case 200:
                        return false;
                    
                    case 400:
                    case 401:
                    case 404:
                        // The result is read from the error body and reported as is, without the
                        // normalizeResult step the payment branch uses.
                        paymentResult.parseResponse(response.message);
                        callback.onBack(paymentType, paymentResult.getBundle());
                        return true;
                    
                    // A timeout maps to A10001, and any other non-200 status maps to A10004
                    // carrying the raw response message.
                    case 408:
                        paymentResult.setResult("A10001", "Network timeout.");
                        callback.onBack(paymentType, paymentResult.getBundle());
                        return true;
                    
                    default:
                        paymentResult.setResult("A10004", response.message);
                        callback.onBack(paymentType, paymentResult.getBundle());
                        return true;
                }
            
            default:
                switch (statusCode) {
                    case 200:
                        return false;
                    
                    case 400:
                    case 401:
                    case 404:
                        // The error body sets paymentResult, including the resultCode tested
                        // below, before normalizeResult runs on it.
                        paymentResult.parseResponse(response.message);
                        
                        paymentResult.normalizeResult();
                        
                        // Fallback text for any result code not matched below.
                        msg = "Payment service is currently unavailable. Please try again later.";
                        // This check comes first, so carrier billing always gets the generic message
                        // and never the retry dialogs for the codes below.
                        if (paymentType == MOLConst.Action_Easy2Pay) {
                            msg = "Sorry,we are unable to process your request at this time.Please try again later. ";
                        } else if (paymentResult.resultCode.equals("40007")) {
                            // invalid serial number and pin
                            showRetryDialog(STATE_INVALID_CREDENTIALS, "Invalid serial number and pin combination. Please try again.");
                            return true;
                        } else if (paymentResult.resultCode.equals("40105")) {
                            // invalid email or password
                            showRetryDialog(STATE_INVALID_CREDENTIALS, "Invalid email or password. Please try again.");
                            return true;
                        } else if (paymentResult.resultCode.equals("40008")) {
                            //balance error, show error.
                            msg = "Unable to pay due to insufficient funds.";
                        }
                        showErrorDialog(STATE_FAILED, msg);
                        return true;
                    
                    // Timeouts and unexpected statuses use STATE_NETWORK_ERROR rather than
                    // STATE_FAILED. The subclasses' onBackPressed reports both, but their onCancel
                    // does nothing for STATE_NETWORK_ERROR.
                    case 408:
                        paymentResult.setResult("A10001", "Network timeout.");
                        msg = "Network timeout.";
                        showErrorDialog(STATE_NETWORK_ERROR, msg);
                        return true;
                    
                    default:
                        paymentResult.setResult("A10004", response.message);
                        msg = "Payment service is currently unavailable. Please try again later.";
                        showErrorDialog(STATE_NETWORK_ERROR, msg);
                        return true;
                }
        }
    }

    /**
     * Requires a non-null status, since equals is called on it. "00" returns true and shows
     * nothing. "01" gives A10005, "02" gives A10006 and any other value gives A10007; each sets
     * the result, shows an error dialog in STATE_FAILED and returns false without calling the
     * callback here.
     */
    public final boolean checkPaymentStatus(String paymentStatus) {
        if (paymentStatus.equals("00")) {
            return true;
        } else {
            if (paymentStatus.equals("01")) {
                paymentResult.setResult("A10005", "Payment has not complete or in middle of processing");
                showErrorDialog(STATE_FAILED, "Your payment is in process.");
                return false;
            } else {
                if (paymentStatus.equals("02")) {
                    paymentResult.setResult("A10006", "Payment has been failed as expired.");
                    showErrorDialog(STATE_FAILED, "Your payment session is expired.");
                } else {
                    paymentResult.setResult("A10007", "Payment for the given transaction failed.  ");
                    showErrorDialog(STATE_FAILED, "Your payment is failed to proceed.");
                }
                return false;
            }
        }
    }

    /**
     * Same status mapping as checkPaymentStatus, but with no dialog: any non-"00" status goes
     * straight to the callback.
     */
    public boolean handlePaymentStatus(String paymentStatus) {
        if (paymentStatus.equals("00")) {
            return true;
        } else {
            if (paymentStatus.equals("01")) {
                paymentResult.setResult("A10005", "Payment has not complete or in middle of processing");
            } else {
                if (paymentStatus.equals("02")) {
                    paymentResult.setResult("A10006", "Payment has been failed as expired.");
                } else {
                    paymentResult.setResult("A10007", "Payment for the given transaction failed.  ");
                }
            }

            callback.onBack(paymentType, paymentResult.getBundle());
            return false;
        }
    }

    @Override
    public void onInputSubmitted(String first, String second) {}

    @Override
    public final void onPause() {}

    @Override
    public void onStop() {}

    @Override
    public void onBackPressed() {}

    /**
     * Sets currentState before the dialog shows, so the listener call that follows is read against
     * the state passed in.
     */
    protected final void showCancelDialog(int state) {
        currentState = state;
        new MessageDialog(mContext, this, "Cancel the payment?", MessageDialog.SHOW_CANCEL_FLAG, getThemeId()).show();
    }

    /**
     * Example: in sandbox mode with resultCode 40105, the text ends in "(40105)". This dialog
     * keeps its cancel button and labels the confirm button RETRY.
     */
    protected final void showRetryDialog(int state, String msg) {
        currentState = state;
        if (sandbox) {
            msg += "(" + paymentResult.resultCode + ")";
        }
        MessageDialog dialog = new MessageDialog(mContext, this, msg, MessageDialog.SHOW_CANCEL_FLAG, getThemeId());
        dialog.setAffirmText("RETRY");
        dialog.show();
    }

    /**
     * Error dialogs hide the cancel button, disable the back key and offer only OK. In sandbox
     * mode " (code)" is appended to the text.
     */
    protected final void showErrorDialog(int state, String msg) {
        currentState = state;
        if (sandbox) {
            msg += " (" + paymentResult.resultCode + ")";
        }
        MessageDialog dialog = new MessageDialog(mContext, this, msg, MessageDialog.HIDE_CANCEL_FLAG, getThemeId());
        dialog.disableBackKey();
        dialog.setAffirmText("OK");
        dialog.show();
    }

    public static void setSandbox(boolean newSandbox) {
        sandbox = newSandbox;
    }

    public static boolean isSandbox() {
        return sandbox;
    }

    /**
     * A non-empty baseUrl wins over the sandbox and production hosts.
     */
    public static String getBaseUrl() {
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        String result = "https://";
        result += sandbox ? SANDBOX_HOST : PRODUCTION_HOST;
        return result;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * testMode becomes true only when the key equals the fixed test key. Debug logging is only
     * ever switched on here, never off, because the old Logger.debugEnabled value is ORed in.
     */
    public static void applyTestKey(String key) {
        testMode = TextUtils.isEmpty(key) ? false : "moltest1".equals(key);
        Logger.debugEnabled = testMode || Logger.debugEnabled;
    }

    /**
     * Carrier billing dialogs use the TYPE_P2G theme, and every other flow uses TYPE_LOGO.
     */
    private int getThemeId() {
        if (this instanceof CarrierBillingPayment) {
            return BaseDialog.TYPE_P2G;
        }
        return BaseDialog.TYPE_LOGO;
    }
}
