/*
 * Turns payment-server replies into a PaymentResult, and either hands its bundle to ResultCallback
 * or shows a MessageDialog built with this object. It also holds process-wide options for the
 * service address. onCallback and the two status handlers map an HTTP status or a status string to
 * an error code. When paymentType is 2 the bundle goes straight to callback.onBack; otherwise a
 * dialog opens. Each dialog helper stores a STATE_ value in errorCode before showing, so a
 * subclass answering the dialog's callback can tell which dialog it came from. The PaymentCallback
 * hooks are empty here for subclasses to fill in.
 */
package com.jalbenex.payment.core;

import android.content.Context;
import android.text.TextUtils;

import com.android.network.HttpResult;
import com.jalbenex.payment.model.PaymentResult;
import com.jalbenex.payment.device.LogUtil;
import com.jalbenex.payment.ui.MessageDialog;
import com.jalbenex.payment.ui.PayDialog;

public class BasePayment implements PaymentCallback {
    /**
     * Values for currentStep, which starts at STATE_IDLE.
     */
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_PROCESSING = 1;
    protected static final int STATE_SUCCESS = 2;
    protected static final int STATE_FAILED = 3;

    // The dialog or request that errorCode marks
    protected static final int STATE_WALLET_DIALOG = 13;
    protected static final int STATE_CANCEL_WALLET = 16;
    protected static final int STATE_OFFLINE = 4;
    protected static final int STATE_CANCEL_OFFLINE = 5;
    protected static final int STATE_RECONFIRM = 6;
    protected static final int STATE_PAYMENT_FAILED = 7;
    protected static final int STATE_NETWORK_ERROR = 9;
    protected static final int STATE_CANCEL_RETRY = 8;
    protected static final int STATE_INVALID_CREDENTIALS = 10;

    protected static final int STATE_LOGIN_DIALOG = 11;
    protected static final int STATE_CANCEL_LOGIN = 15;
    protected static final int STATE_LOGIN_REQUEST = 12;
    protected static final int STATE_SMS_SENT = 14;
    protected static final int STATE_PAYMENT_DIALOG = 17;
    protected static final int STATE_NO_INTERNET = 18;
    protected static final int STATE_CONFIRM_REQUEST = 19;
    protected static final int STATE_USER_CANCEL = 20;
    protected static final int STATE_CARRIER_REQUEST = 21;
    protected static final int STATE_AWAIT_SMS = 22;
    protected static final int STATE_SMS_SENDING = 23;
    protected static final int STATE_SMS_FAILED = 24;
    protected static final int STATE_CANCEL_SMS = 25;

    // payment channels
    public static final int Channel_Pin = 4;
    public static final int Channel_Wallet = 5;
    public static final int Channel_6 = 6;
    public static final int Channel_Easy2Pay = 8;
    public static final int Channel_11 = 11;
    public static final int Channel_10 = 10;
    public static final int Channel_0 = 0;

    public static final int Channel_Maybank2u = 12;
    public static final int Channel_FPX = 13;

    protected ResultCallback callback;
    protected Context mContext;
    /**
     * Starts as a user-cancel result, so a bundle reported before any setError carries code
     * A10002.
     */
    protected PaymentResult paymentResult = new PaymentResult(
            "A10002", "User cancel the payment.");
    // 2: results are reported straight to the callback instead of a dialog
    protected int paymentType = 1;
    protected int currentStep = STATE_IDLE;
    /**
     * Set by showCancelDialog, showRetryDialog and showErrorDialog just before a dialog opens and
     * not reset afterwards, so it names the last dialog shown.
     */
    protected int errorCode;

    public BasePayment(Context context, ResultCallback callback) {
        this.callback = callback;
        mContext = context;
    }

    @Override
    public void onPay() {
    }

    @Override
    public void onOk() {
    }

    /**
     * Returns false only for status 200, leaving the reply for the caller to read; any other
     * status is handled here and returns true. 400, 401 and 404 keep the reply's own message
     * through setMessage, while 408 and every other status replace code and message through
     * setError. For example, a 408 in mode 2 sends a bundle with A10001 and "Network timeout." to
     * onBack.
     */
    @Override
    public boolean onCallback(HttpResult result) {
        if (paymentType == 2) {
            switch (result.statusCode) {
                case 200:
                    return false;
                case 400:
                case 401:
                case 404:
                    paymentResult.setMessage(result.message);
                    callback.onBack(paymentType, paymentResult.getBundle());
                    return true;
                case 408:
                    paymentResult
                            .setError("A10001", "Network timeout.");
                    callback.onBack(paymentType, paymentResult.getBundle());
                    return true;
                default:
                    paymentResult
                            .setError("A10004", result.message);
                    callback.onBack(paymentType, paymentResult.getBundle());
                    return true;
            }
        } else {
            switch (result.statusCode) {
                case 200:
                    return false;
                case 400:
                case 401:
                case 404:
                    paymentResult.setMessage(result.message);
                    paymentResult.complete();
                    // Carrier billing gets the same generic message for every 4xx, whatever the
                    // response code.
                    if (currentStep == Channel_Easy2Pay) {
                        showErrorDialog(STATE_PAYMENT_FAILED,
                                "Sorry,we are unable to process your request at this time."
                                        + "Please try again later. ");
                    } else {
                        // The dialog is picked by paymentResult.responseCode: 40007 and 40105 open
                        // a two-button RETRY dialog under STATE_INVALID_CREDENTIALS, while 40008
                        // and any other code open a single OK dialog under STATE_PAYMENT_FAILED.
                        if (paymentResult.responseCode.equals("40007")) {
                            showRetryDialog(STATE_INVALID_CREDENTIALS,
                                    "Invalid serial number and pin combination. Please try again.");
                        } else if (paymentResult.responseCode.equals("40105")) {
                            showRetryDialog(STATE_INVALID_CREDENTIALS,
                                    "Invalid email or password. Please try again.");
                        } else if (paymentResult.responseCode.equals("40008")) {
                            showErrorDialog(STATE_PAYMENT_FAILED,
                                    "Unable to pay due to insufficient funds.");
                        } else {
                            showErrorDialog(STATE_PAYMENT_FAILED,
                                    "Payment service is currently unavailable. Please try again later.");
                        }
                    }
                    return true;
                case 408:
                    paymentResult
                            .setError("A10001", "Network timeout.");
                    // Timeouts and unexpected statuses use STATE_NETWORK_ERROR, kept apart from
                    // STATE_PAYMENT_FAILED for response failures, so the dialog handler can tell them
                    // apart.
                    showErrorDialog(STATE_NETWORK_ERROR,
                            "Network timeout.");
                    return true;
                default:
                    paymentResult
                            .setError("A10004", result.message);
                    showErrorDialog(STATE_NETWORK_ERROR,
                            "Payment service is currently unavailable. Please try again later.");
                    return true;
            }
        }
    }

    /***
     * Shows an error dialog for any status other than complete.
     *
     * @param statusCode
     * @return Success:true, Failed:false
     */
    public final boolean handleStatusAndNotify(String statusCode) {
        if (statusCode.equals("00")) { // complete
            return true;
        } else if (statusCode.equals("01")) {
            paymentResult.setError("A10005",
                    "Payment has not complete or in middle of processing");
            showErrorDialog(STATE_PAYMENT_FAILED,
                    "Your payment is in process.");
        } else if (statusCode.equals("02")) {
            paymentResult.setError("A10006",
                    "Payment has been failed as expired.");
            showErrorDialog(STATE_PAYMENT_FAILED,
                    "Your payment session is expired.");
        } else {
            paymentResult.setError("A10007",
                    "Payment for the given transaction failed.  ");
            showErrorDialog(STATE_PAYMENT_FAILED,
                    "Your payment is failed to proceed.");
        }

        return false;
    }

    /***
     * Reports any status other than complete to the callback.
     *
     * @param statusCode
     * @return success:true failed:false
     */
    public boolean handleStatusAndFinish(String statusCode) {
        if (statusCode.equals("00")) { // complete
            return true;
        } else if (statusCode.equals("01")) {
            paymentResult.setError("A10005",
                    "Payment has not complete or in middle of processing");
        } else if (statusCode.equals("02")) {
            paymentResult.setError("A10006",
                    "Payment has been failed as expired.");
        } else {
            paymentResult.setError("A10007",
                    "Payment for the given transaction failed.  ");
        }
        // report the result
        callback.onBack(paymentType, paymentResult.getBundle());
        return false;
    }

    @Override
    public void onError() {
    }

    @Override
    public void onInputFinish(String pin, String serial) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWalletPay() {
    }

    @Override
    public void launchPay() {
    }

    /**
     * Two-button confirmation; errorCode lets the listener tell this dialog's answer from the
     * others.
     */
    protected final void showCancelDialog(int errorCode) {
        this.errorCode = errorCode;

        MessageDialog dialog = new MessageDialog(mContext,
                this, "Cancel the payment?",
                MessageDialog.BUTTON_MODE_DOUBLE, getPaymentType()
        );
        dialog.show();
    }

    protected final void showRetryDialog(int errorCode, String content) {
        this.errorCode = errorCode;

        // In sandbox mode the server code is appended for display, e.g. "Invalid email or
        // password. Please try again.(40105)"; the error dialog variant adds a space before the
        // parenthesis.
        if (isSandboxMode())
            content += "(" + paymentResult.responseCode + ")";

        MessageDialog dialog = new MessageDialog(mContext,
                this, content, MessageDialog.BUTTON_MODE_DOUBLE, getPaymentType()
        );

        dialog.setAffirmText("RETRY");
        dialog.show();
    }

    /**
     * Single OK button; unlike the retry dialog it calls lockCancel before showing.
     */
    protected final void showErrorDialog(int errorCode, String content) {
        this.errorCode = errorCode;

        if (isSandboxMode())
            content += " (" + paymentResult.responseCode + ")";

        MessageDialog dialog = new MessageDialog(mContext, this,
                content, MessageDialog.BUTTON_MODE_SINGLE, getPaymentType()
        );
        dialog.lockCancel();
        dialog.setAffirmText("OK");
        dialog.show();
    }

    //region Options

    private static boolean sandboxMode = false;
    private static boolean useHttps = false;

    private static final String SANDBOX_PAYOUT_URL = "sandbox-api.payments.example/payout/";
    private static final String PAYOUT_URL = "api.payments.example/payout/";

    private static String baseUrl = "";

    public static void setSandboxMode(boolean state) {
        sandboxMode = state;
    }

    public static boolean isSandboxMode() {
        return sandboxMode;
    }

    /**
     * A non-empty baseUrl, settable only through the private setBaseUrl, overrides the built
     * address; otherwise the scheme follows useHttps and the host path follows sandboxMode.
     */
    public static String getBaseUrl() {
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }

        return (useHttps ? "http://" : "https://") +
                (sandboxMode ? SANDBOX_PAYOUT_URL : PAYOUT_URL);
    }

    private static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static void setTestMode(String pwd) {
        useHttps = !TextUtils.isEmpty(pwd) && "TEST_MODE_PASSWORD".equals(pwd);
        // Ors with the current flag, so this can switch debug logging on but never off.
        LogUtil.debug = useHttps || LogUtil.debug;
    }

    /**
     * Chooses the dialog style passed to every MessageDialog built here: PayToGoPayment instances
     * and their subclasses get TYPE_PAY_TO_GO, all others TYPE_DEFAULT.
     */
    private int getPaymentType() {
        if (this instanceof PayToGoPayment) {
            return PayDialog.TYPE_PAY_TO_GO;
        }

        return PayDialog.TYPE_DEFAULT;
    }

    //endregion
}
