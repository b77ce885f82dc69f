/*
 * Runs a payment with a prepaid PIN and serial. The constructor builds the request model and opens
 * the PIN dialog. onInputSubmitted stores the credentials and submits a signed request, and
 * handleResponse verifies the signed reply and checks its payment status. Dialog outcomes return
 * through onCancel and onBackPressed, which branch on currentState to retry, reopen the PIN dialog
 * or report to the callback.
 */
package com.jalbenex.payment.flow;

import android.content.Context;
import android.os.Bundle;

import com.android.network.HttpResponse;
import com.android.network.NetworkTask;
import com.jalbenex.payment.MOLConst;
import com.jalbenex.payment.dialog.PinInputDialog;
import com.jalbenex.payment.device.DeviceInfo;
import com.jalbenex.payment.device.Logger;
import com.jalbenex.payment.device.PaymentUtils;
import com.jalbenex.payment.device.SignatureUtils;
import com.jalbenex.payment.model.PayData;
import com.jalbenex.payment.model.PaymentStatusRequest;
import com.jalbenex.payment.model.PinInputRequest;

import org.json.JSONObject;

public final class PinPayment extends AbstractPayment {
    private static final String PIN_PATH = "payments/pin";
    private PinInputRequest pinRequest;
    private PaymentStatusRequest pinResult;

    private static void logPinPayment(String msg) {
        Logger.log("====pinpayment====", msg);
    }

    /**
     * Copies request data into the result bundle before anything can be reported. The PIN dialog
     * opens in STATE_INIT before the constructor returns.
     */
    public PinPayment(Context context, PayData payData, Bundle user, ListenerWrapper l) {
        super(context, l);

        JSONObject info = DeviceInfo.buildInfoJson();
        this.pinRequest = new PinInputRequest(payData, user, info);
        this.pinRequest.fillBundle(this.paymentResult.getBundle());
        paymentType = MOLConst.Action_PinPay;
        this.showPinDialog(context);
    }

    @Override
    public final void onInputSubmitted(String pin, String serial) {
        super.onInputSubmitted(pin, serial);
        // The dialog passes the pin first, then the serial.
        this.pinRequest.setPinCredentials(serial, pin);
        this.submitPayment();
    }

    /**
     * Back or OK in a finished or failed state reports the result. In STATE_OFFLINE it resends
     * the request. The cancel-confirm states report a user cancel, and after an invalid pin the
     * pin dialog reopens.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        switch (this.currentState) {
            case STATE_PAID:
            case STATE_FAILED:
            case STATE_NETWORK_ERROR:
                this.callback.onBack(this.paymentType, this.paymentResult.getBundle());
                break;
            case STATE_OFFLINE:
                this.submitPayment();
                break;
            case STATE_CANCEL_OFFLINE:
            case STATE_RECONFIRM:
            case STATE_CANCEL_RETRY:
                this.paymentResult.setResult("A10002", "User cancel the payment.");
                this.callback.onBack(this.paymentType, this.paymentResult.getBundle());
                break;
            case STATE_INVALID_CREDENTIALS:
                this.showPinDialog(this.mContext);
                break;
            default:
                break;
        }

    }

    @Override
    public final void onCancel() {
        super.onCancel();
        switch (this.currentState) {
            case STATE_INIT:
                this.showCancelDialog(STATE_RECONFIRM);
                break;
            case STATE_OFFLINE:
                this.showCancelDialog(STATE_CANCEL_OFFLINE);
                break;
            case STATE_CANCEL_OFFLINE:
                this.showRetryDialog(STATE_OFFLINE, "No internet connection. Please open your internet connection and try again.");
                break;
            case STATE_RECONFIRM:
            case STATE_CANCEL_RETRY:
                this.showPinDialog(this.mContext);
                break;
            case STATE_NETWORK_ERROR:
                break;
            case STATE_INVALID_CREDENTIALS:
                this.showCancelDialog(STATE_CANCEL_RETRY);
                break;
            default:
                break;
        }

    }

    @Override
    public final void submitPayment() {
        super.submitPayment();
        // With no network, a retry dialog in STATE_OFFLINE is shown and nothing is sent.
        // onBackPressed in that state calls this method again.
        if (PinInputRequest.isNetworkAvailable(this.mContext)) {
            String data = SignatureUtils.buildSignedQuery(this.pinRequest.getBaseParams(), this.pinRequest.getParams(), PayData.getSecretKey());
            // The serial ("code") and pin are masked, so the card cannot be read from the log.
            logPinPayment("pinpay post data  ==== " + data.replaceAll("(^|&)(code|pin)=[^&]*", "$1$2=***"));

            try {
                NetworkTask httpTask = new NetworkTask(this.mContext, getBaseUrl() + PIN_PATH, this, null, data);

                httpTask.start();
                // handleResponse replaces this state with STATE_RESPONSE when the reply arrives.
                this.currentState = STATE_REQUESTING;
            } catch (Exception e) {
                // A failure to set up the task is reported as A10019 with the exception message
                // appended.
                this.paymentResult.setResult("A10019", "The device unSupport." + e.getMessage());
                this.showErrorDialog(STATE_FAILED, "Payment service is currently unavailable. Please try again later.");
            }
        } else {
            this.showRetryDialog(STATE_OFFLINE, "No internet connection. Please open your internet connection and try again.");
        }

    }

    @Override
    public final boolean handleResponse(HttpResponse response) {
        // Set first, so any dialog the base class shows records its own state over it. The method
        // always returns true.
        this.currentState = STATE_RESPONSE;
        boolean handled = super.handleResponse(response);
        if (!handled) {
            this.pinResult = new PaymentStatusRequest(response.content);
            // The reply counts only if its signature over the base params matches the one computed
            // with the secret key; otherwise the result is 40103.
            if (SignatureUtils.verifySignature(this.pinResult.getBaseParams(), PayData.getSecretKey(), this.pinResult.getSignature())) {
                // For any status other than "00", checkPaymentStatus has already set the result
                // and shown a failure dialog.
                if (this.checkPaymentStatus(this.pinResult.getPaymentStatusCode())) {
                    String msg = "Congratulation! You have successful paid " + this.pinResult.getCurrencyCode() + " " + PaymentUtils.formatMoney(this.pinResult.getAmount()) + " with your ZentraPoints Pin.";
                    this.paymentResult.setResult("A10000", msg);
                    this.pinResult.fillBundle(this.paymentResult.getBundle());
                    // STATE_PAID makes OK on the success dialog report the result to the
                    // callback.
                    this.currentState = STATE_PAID;
                    this.showErrorDialog(this.currentState, msg);
                }
            } else {
                this.paymentResult.setResult("40103", "Invalid secret key.");
                this.showErrorDialog(STATE_FAILED, "Payment service is currently unavailable. Please try again later.");
            }
        }

        return true;
    }

    @Override
    public final void onStop() {
    }

    private void showPinDialog(Context context) {
        // Resets to STATE_INIT each time, so cancelling the reopened dialog asks for confirmation
        // again.
        this.currentState = STATE_INIT;
        PinInputDialog dialog = new PinInputDialog(context, this, this.pinRequest.getDescription());
        dialog.show();
    }

}
