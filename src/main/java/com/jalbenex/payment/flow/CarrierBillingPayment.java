/*
 * Runs a carrier-billing payment that is paid by SMS. The constructor builds the request from pay
 * data, the user bundle, device info and the SIM operator, then asks for a phone number.
 * submitPayment posts the signed request, and handleResponse, keyed on currentState, verifies the
 * signed reply and sends the SMS it names, or skips that step for a test subscriber. After that,
 * SmsHandler messages trigger sendConfirmation polls, and each poll's status either finishes the
 * payment, schedules another poll on a growing delay until 300000 ms of delay have been used, or
 * fails. SmsResultReceiver feeds the SMS send result into the same handler.
 */
package com.jalbenex.payment.flow;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.network.HttpResponse;
import com.android.network.NetworkTask;
import com.jalbenex.payment.MOLConst;
import com.jalbenex.payment.dialog.BaseDialog;
import com.jalbenex.payment.dialog.PhoneNumberDialog;
import com.jalbenex.payment.dialog.WaitDialog;
import com.jalbenex.payment.device.DeviceInfo;
import com.jalbenex.payment.device.Logger;
import com.jalbenex.payment.device.PaymentUtils;
import com.jalbenex.payment.device.SignatureUtils;
import com.jalbenex.payment.model.Easy2PayConfirmRequest;
import com.jalbenex.payment.model.MobileVerificationRequest;
import com.jalbenex.payment.model.PayData;
import com.jalbenex.payment.model.PaymentHistoryRequest;
import com.jalbenex.payment.model.PaymentIdRequest;

import org.json.JSONObject;

public final class CarrierBillingPayment extends AbstractPayment {
    private static final String CARRIER_BILLING_PATH = "payments/carrierbilling";
    /**
     * The four models are filled in order: carrierRequest in the constructor, carrierResponse from
     * the first reply, confirmRequest from carrierResponse, and carrierResult from each
     * confirmation reply.
     */
    private Easy2PayConfirmRequest carrierRequest;
    private MobileVerificationRequest carrierResponse;
    private PaymentHistoryRequest carrierResult;
    private PaymentIdRequest confirmRequest;

    /**
     * Used both for the PendingIntent sent with the SMS and for the receiver's IntentFilter, so
     * the two always match.
     */
    private static String SMS_SENT_ACTION = "SENT_SMS_ACTION";
    private static final String WAIT_MESSAGE = "Please wait for your telco to confirm.";
    /**
     * Message.what codes that the receiver posts for a sent or a failed SMS.
     */
    static final int RESULT_OK = 1;
    static final int RESULT_ERROR = 2;
    /**
     * These share the handler's what values with RESULT_OK and RESULT_ERROR, so they must stay
     * distinct. SmsHandler switches on all four.
     */
    static final int MSG_SIMULATE = 5;
    static final int MSG_RECONFIRM = MSG_SIMULATE + 1;
    /**
     * nextRetryDelay chooses among these by matching retryElapsedMs exactly against its case
     * labels 0, 10000, 20000 and 40000, so changing a step changes which totals match.
     */
    private static final int DELAY_STEP_1 = 10000;
    private static final int DELAY_STEP_2 = 20000;
    private static final int DELAY_STEP_3 = 30000;
    // Poll the telco status for up to 5 minutes.
    private static final int MAX_RETRY_WINDOW = 300000;
    /**
     * Sum of all poll delays scheduled since the SMS went out or the simulated send began. It is
     * package-visible because SmsHandler resets and logs it.
     */
    int retryElapsedMs = 0;
    WaitDialog progressDialog;
    /**
     * Lets register and unregister each run once. Unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    private static void logPayToGo(String msg) {
        Logger.log("PayToGoPayment", msg);
    }
    private static void logPayToGoAlt(String msg) {
        Logger.log("PayToGoPayment", msg);
    }

    /**
     * Uses the no-argument Handler constructor, so it is bound to the Looper of the thread that
     * constructs this payment.
     */
    Handler smsHandler = new SmsHandler(this);
    BroadcastReceiver smsReceiver = new SmsResultReceiver(this);

    /**
     * fillBundle copies request data into the result bundle, so every later report carries it. The
     * phone number dialog opens before the constructor returns.
     */
    public CarrierBillingPayment(Context context, PayData payData, Bundle user, ListenerWrapper l) {
        super(context, l);

        JSONObject info = DeviceInfo.buildInfoJson();
        this.carrierRequest = new Easy2PayConfirmRequest(payData, user, info);

        String operator = PaymentUtils.getSimOperator(context);
        this.carrierRequest.setCarrierCode(operator);
        this.carrierRequest.fillBundle(this.paymentResult.getBundle());
        this.paymentType = MOLConst.Action_Easy2Pay;

        this.showPaymentDialog(context);
        logPayToGo( "start paytogo ");
    }

    @Override
    public final void onInputSubmitted(String phoneNumber, String second) {
        super.onInputSubmitted(phoneNumber, second);
        this.carrierRequest.setMsisdn(phoneNumber);
        this.submitPayment();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        switch (this.currentState) {
            case STATE_PAID:
            case STATE_FAILED:
            case STATE_NETWORK_ERROR:
                this.callback.onBack(this.paymentType, this.paymentResult.getBundle());
                this.unregisterSmsReceiver(this.mContext);
                break;
            case STATE_RECONFIRM:
            case STATE_USER_CANCEL:
            case STATE_CANCEL_SMS:
                this.paymentResult.setResult("A10002", "User cancel the payment.");
                this.callback.onBack(this.paymentType, this.paymentResult.getBundle());
                this.unregisterSmsReceiver(this.mContext);
                break;
            case STATE_NO_INTERNET:
                this.submitPayment();
                break;
            case STATE_SMS_FAILED:
                this.sendSms();
                break;
            default:
                break;
        }

    }

    @Override
    public final void onCancel() {
        super.onCancel();
        switch (this.currentState) {
            case STATE_RECONFIRM:
                this.showPaymentDialog(this.mContext);
                break;
            case STATE_NETWORK_ERROR:
                break;
            case STATE_PAYMENT_DIALOG:
                this.showCancelDialog(STATE_RECONFIRM);
                break;
            case STATE_NO_INTERNET:
                this.showCancelDialog(STATE_USER_CANCEL);
                break;
            case STATE_USER_CANCEL:
                this.showRetryDialog(STATE_NO_INTERNET, "No internet connection. Please open your internet connection and try again.");
                break;
            case STATE_SMS_FAILED:
                this.showCancelDialog(STATE_CANCEL_SMS);
                break;
            case STATE_CANCEL_SMS:
                this.showRetryDialog(STATE_SMS_FAILED, "SMS Messages Fail to Send，Please Retry.");
                break;
            default:
                break;
        }

    }

    @Override
    public final void submitPayment() {
        super.submitPayment();
        if (Easy2PayConfirmRequest.isNetworkAvailable(this.mContext)) {
            // The signed query is given to the task as its data, unlike sendConfirmation, which
            // appends it to the URL.
            String data = SignatureUtils.buildSignedQuery(this.carrierRequest.getBaseParams(), this.carrierRequest.getParams(), PayData.getSecretKey());
            logPayToGo("carrierbilling post data ===== " + data);

            try {
                NetworkTask httpTask = new NetworkTask(this.mContext, getBaseUrl() + CARRIER_BILLING_PATH, this, null, data);
                httpTask.showMessage(WAIT_MESSAGE);
                // handleResponse tells the first reply apart from confirmation replies by this
                // state.
                this.currentState = STATE_CARRIER_REQUEST;
            } catch (Exception e) {
                this.paymentResult.setResult("A10019", "The device unSupport." + e.getMessage());
                this.showErrorDialog(STATE_FAILED, "Sorry,we are unable to process your request at this time.Please try again later. ");
            }
        } else {
            this.showRetryDialog(STATE_NO_INTERNET, "No internet connection. Please open your internet connection and try again.");
        }

    }

    public final void sendConfirmation() {
        // Needs carrierResponse to already hold the verified first reply; only SmsHandler messages
        // posted after that reply lead here.
        this.confirmRequest = new PaymentIdRequest(this.carrierResponse, this.carrierResponse.getPaymentId());
        this.confirmRequest.fillBundle(this.paymentResult.getBundle());
        String data = SignatureUtils.buildSignedQuery(this.confirmRequest.getBaseParams(), this.confirmRequest.getParams(), PayData.getSecretKey());
        logPayToGo("doConfirmation postdata ====" + data);
        try {
            // The signed query becomes the query string of the payments path.
            String url = getBaseUrl() + "payments?" + data;
            NetworkTask httpTask = new NetworkTask(this.mContext, url, this);
            httpTask.showMessage(WAIT_MESSAGE);
            this.currentState = STATE_CONFIRM_REQUEST;
        } catch (Exception e) {
            this.paymentResult.setResult("A10019", "The device unSupport." + e.getMessage());
            this.showErrorDialog(STATE_FAILED, "Payment service is currently unavailable. Please try again later.");
        }

    }

    @Override
    public final boolean handleResponse(HttpResponse response) {
        // The method always returns true, since every outcome is handled here.
        boolean showMessage;
        if (this.currentState == STATE_CARRIER_REQUEST) {
            // Uses the base mapping, which for this payment type shows the generic failure text
            // for 400, 401 and 404 instead of retry dialogs.
            showMessage = super.handleResponse(response);
            if (!showMessage) {
                this.carrierResponse = new MobileVerificationRequest(response.content);
                // The reply is accepted only if its signature over the base params matches the one
                // computed with the secret key; otherwise the result is 40103.
                if (SignatureUtils.verifySignature(this.carrierResponse.getBaseParams(), PayData.getSecretKey(), this.carrierResponse.getSignature())) {
                    // A test subscriber gets no real SMS: MSG_SIMULATE fires after 5000 ms and
                    // starts the confirmation polls as if the SMS had gone out.
                    if (carrierRequest.isTestSubscriber()) {
                        smsHandler.sendEmptyMessageDelayed(MSG_SIMULATE, 5000);
                        this.showWaitDialog(this.mContext);
                    } else {
                        sendSms();
                    }
                } else {
                    this.paymentResult.setResult("40103", "Invalid secret key.");
                    this.showErrorDialog(STATE_FAILED, "Sorry,we are unable to process your request at this time.Please try again later. ");
                }
            }
        } else {
            // Any state other than STATE_CARRIER_REQUEST is treated as a confirmation reply, where
            // timeouts and unexpected statuses are polled again instead of failing at once.
            showMessage = this.handleNetworkError(response);
            String msg;
            if (!showMessage) {
                this.carrierResult = new PaymentHistoryRequest(response.content);
                if (SignatureUtils.verifySignature(this.carrierResult.getBaseParams(), PayData.getSecretKey(), this.carrierResult.getSignature())) {
                    // Returns false for "01" both when another poll was scheduled and when the
                    // window has run out. In the first case only the wait dialog is shown.
                    if (this.handlePaymentStatus(this.carrierResult.getPaymentStatusCode())) {
                        msg = "Congratulation! You have successful paid ";
                        this.paymentResult.setResult("A10000", msg);
                        this.carrierResult.fillBundle(this.paymentResult.getBundle());
                        // STATE_PAID makes OK on the success dialog report the result to the
                        // callback.
                        this.currentState = STATE_PAID;
                        // The OrderID comes from the first reply, and the amount and currency come
                        // from the confirmation reply.
                        msg = "Thank you. You have successfully paid " + this.carrierResult.getCurrencyCode() + " " + PaymentUtils.formatMoney(this.carrierResult.getAmount()) + " using your mobile account.  " + "(OrderID: " + this.carrierResponse.getOrderId() + ")";
                        this.showErrorDialog(this.currentState, msg);
                    }
                } else {
                    this.paymentResult.setResult("40103", "Invalid secret key.");
                    msg = "Sorry,we are unable to process your request at this time.Please try again later. ";
                    this.showErrorDialog(STATE_FAILED, msg);
                }
            }
        }

        return true;
    }

    @Override
    public final boolean handlePaymentStatus(String paymentStatus) {
        if (paymentStatus.equals("00")) {
            return true;
        } else {
            if (paymentStatus.equals("01")) {
                if (scheduleRetry()) return false;
                this.paymentResult.setResult("A10005", "Payment has not complete or in middle of processing");
            } else {
                if (paymentStatus.equals("02")) {
                    this.paymentResult.setResult("A10006", "Payment has been failed as expired.");
                } else {
                    this.paymentResult.setResult("A10007", "Payment for the given transaction failed.  ");
                }
            }

            this.showErrorDialog(STATE_FAILED, "Sorry,we are unable to process your request at this time.Please try again later. ");
            return false;
        }
    }

    // if retry not success, go back or show error
    private boolean handleNetworkError(HttpResponse response) {
        // The client errors 400, 401 and 404 fail at once. A 408 or any other non-200 status is
        // polled again until the window is used up, and only then reported as A10001 or A10004.
        switch (response.statusCode) {
            case 200:
                return false;
            case 400:
            case 401:
            case 404:
                paymentResult.parseResponse(response.message);
                paymentResult.normalizeResult();
                showErrorDialog(STATE_FAILED, "Sorry,we are unable to process your request at this time.Please try again later. ");
                return true;
            case 408:
                if (!scheduleRetry()) {
                    paymentResult.setResult("A10001", "Network timeout.");
                    showErrorDialog(STATE_NETWORK_ERROR, "Network timeout.");
                }
                return true;
            default:
                if (!scheduleRetry()) {
                    paymentResult.setResult("A10004", response.message);
                    showErrorDialog(STATE_NETWORK_ERROR, "Payment service is currently unavailable. Please try again later.");
                }
                return true;
        }
    }

    private boolean scheduleRetry() {
        // The check uses the total before the next delay is added, so the last poll can bring it
        // to exactly 300000. Example: at 270000 a 30000 delay is scheduled, taking the total to
        // 300000, and the next call returns false.
        if (retryElapsedMs < MAX_RETRY_WINDOW) {
            smsHandler.sendEmptyMessageDelayed(MSG_RECONFIRM, nextRetryDelay());
            showWaitDialog(mContext);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onStop() {
    }

    private void showPaymentDialog(Context context) {
        this.currentState = STATE_PAYMENT_DIALOG;
        PhoneNumberDialog dialog = new PhoneNumberDialog(context, this, this.carrierRequest);
        dialog.show();
    }

    private int nextRetryDelay() {
        // Example from a fresh SMS: 0 gives 10000 (total 10000), then 10000 (total 20000), 20000
        // (total 40000), 20000 (total 60000), then 30000 on every later call. Any total that
        // matches no case label falls to the 30000 default.
        switch (retryElapsedMs) {
            case 0:
            case DELAY_STEP_1:
                retryElapsedMs += DELAY_STEP_1;
                return DELAY_STEP_1;
            case DELAY_STEP_2:
            case DELAY_STEP_2 + DELAY_STEP_2:
                retryElapsedMs += DELAY_STEP_2;
                return DELAY_STEP_2;
            default:
                retryElapsedMs += DELAY_STEP_3;
                return DELAY_STEP_3;
        }
    }

    final void unregisterSmsReceiver(Context context) {
        if (!receiverRegistered) return;
        if (smsReceiver != null) {
            context.unregisterReceiver(smsReceiver);
        }
        receiverRegistered = false;
    }

    private void registerSmsReceiver(Context context) {
        //注册短信发送广播
        logPayToGo("===regist SMSReceiver ==");
        // The check comes after the first log line, so a repeat call still logs but does not
        // register again.
        if (receiverRegistered) return;
        receiverRegistered = true;
        context.registerReceiver(smsReceiver, new IntentFilter(SMS_SENT_ACTION));
        logPayToGo("===regist SMSReceiver Success==");
    }

    private void sendSms() {
        // Both the short code and the message text from the reply are required. If either is
        // empty, the payment fails with A10020 and no SMS is sent.
        if (TextUtils.isEmpty(this.carrierResponse.resolveShortCode()) || TextUtils.isEmpty(this.carrierResponse.resolveMoText())) {
            this.paymentResult.setResult("A10020", "Zentra SDK error.(SMS con is null)");
            this.showErrorDialog(STATE_FAILED, "Payment service is currently unavailable. Please try again later.");
        } else {
            this.currentState = STATE_SMS_SENDING;
            SmsManager sm = SmsManager.getDefault();
            Intent sentIntent = new Intent(SMS_SENT_ACTION);
            // The sent-status broadcast carries SMS_SENT_ACTION, the action registerSmsReceiver
            // listens for.
            PendingIntent sentPI = PendingIntent.getBroadcast(this.mContext, 0, sentIntent, 0);
            sm.sendTextMessage(this.carrierResponse.resolveShortCode(), null, this.carrierResponse.resolveMoText(), sentPI, null);
            logPayToGo("===send SMS==" + this.carrierResponse.resolveShortCode() + "==" + this.carrierResponse.resolveMoText());

            this.showWaitDialog(this.mContext);
            // Reset before nextRetryDelay, so the first confirmation poll waits 10000 ms and each
            // send, including a resend from STATE_SMS_FAILED, gets a fresh window.
            retryElapsedMs = 0;
            smsHandler.sendEmptyMessageDelayed(MSG_RECONFIRM, nextRetryDelay());

            registerSmsReceiver(this.mContext);
        }
    }

    private void showWaitDialog(Context context) {
        // A single WaitDialog is created on first use and reused for every wait. Each show
        // reapplies setCancelable(false) and the disabled back key.
        if (this.progressDialog == null) {
            this.progressDialog = new WaitDialog(context, this, BaseDialog.TYPE_P2G);
        }

        this.progressDialog.setCancelable(false);
        this.progressDialog.disableBackKey();
        this.progressDialog.setWaitInfo(WAIT_MESSAGE);
        this.progressDialog.show();
    }

    void dismissWaitDialog() {
        // Dismisses only a dialog that exists and is showing, so SmsHandler can call this on any
        // message.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

}
