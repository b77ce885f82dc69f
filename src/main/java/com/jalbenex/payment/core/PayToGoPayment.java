/*
 * Runs a carrier-billing payment on Android. A phone dialog collects input, a signed request is
 * posted to the server, the reply names the SMS to send, and the server is then polled for
 * confirmation until it reports success or failure or the retry time runs out. The errorCode field
 * holds the current step. onCallback uses it to tell a payment reply from a confirmation reply,
 * and onOk and onCancel use it to decide what the open dialog's buttons do. Timers and SMS results
 * arrive as Handler messages. A BroadcastReceiver registered while an SMS is pending turns the
 * send result into those messages.
 */
package com.jalbenex.payment.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.network.HttpData;
import com.android.network.HttpResult;
import com.jalbenex.payment.device.DeviceInfo;
import com.jalbenex.payment.device.Digest;
import com.jalbenex.payment.device.Formatter;
import com.jalbenex.payment.device.LogUtil;
import com.jalbenex.payment.model.ConfirmRequest;
import com.jalbenex.payment.model.ConfirmResponse;
import com.jalbenex.payment.model.Credentials;
import com.jalbenex.payment.model.PaymentRequest;
import com.jalbenex.payment.model.PaymentResponse;
import com.jalbenex.payment.ui.PayDialog;
import com.jalbenex.payment.ui.PhoneDialog;
import com.jalbenex.payment.ui.WaitDialog;

import org.json.JSONObject;

import java.util.UUID;

public final class PayToGoPayment extends BasePayment {

    /**
     * Both log helpers write to the same tag through LogUtil, so debug and info lines look alike.
     */
    private static void logDebug(String msg) {
        LogUtil.log("PayToGoPayment", msg);
    }

    private static void logInfo(String msg) {
        LogUtil.log("PayToGoPayment", msg);
    }

    /**
     * showProgress creates this on first use and reuses it for every later wait, so a payment has
     * at most one wait dialog.
     */
    private WaitDialog progressDialog;

    private static final String CARRIER_BILLING_PATH = "payments/carrierbilling";
    private PaymentRequest request;
    private PaymentResponse paymentResponse;
    private ConfirmRequest confirmRequest;
    private ConfirmResponse confirmResponse;

    private static String sentSmsAction = "SENT_SMS_ACTION";

    /**
     * Each instance gets its own action with a random UUID suffix, so one payment's SMS-sent
     * broadcast does not reach another payment's receiver.
     */
    private final String smsSentAction = sentSmsAction + "." + UUID.randomUUID();

    /**
     * Handler message codes: 1 and 2 come from smsReceiver, and 5 and 6 are delayed messages this
     * class queues itself.
     */
    private static final int MSG_SMS_SUCCESS = 1;
    private static final int MSG_SMS_FAILED = 2;
    private static final int MSG_SIMULATE_SMS = 5;
    private static final int MSG_SMS_RECONFIRM = 6;

    /**
     * Poll delays in milliseconds used by nextRetryDelay. MAX_RETRY_TIME caps the sum of scheduled
     * delays at five minutes.
     */
    private static final int RETRY_DELAY_1 = 10000;
    private static final int RETRY_DELAY_2 = 20000;
    private static final int RETRY_DELAY_3 = 30000;
    private static final int MAX_RETRY_TIME = 300000;

    private static final String WAIT_MESSAGE = "Please wait for your telco to confirm.";

    /**
     * Registering twice is prevented, and unregisterReceiver is never called on an unregistered
     * receiver, which Android rejects with an exception.
     */
    private boolean receiverRegistered = false;

    /**
     * Sum of poll delays scheduled since the last reset. sendSms and the MSG_SIMULATE_SMS path
     * reset it to 0.
     */
    private int retryElapsed = 0;

    public PayToGoPayment(Context context, Credentials credentials, Bundle bundleParam,
                          PaymentCallback callback) {

        super(context, callback);
        JSONObject deviceInfo = DeviceInfo.createDeviceInfoJson();

        // The request carries the credentials, the caller's bundle and a device-info JSON, and it
        // is also given paymentResult's bundle.
        request = new PaymentRequest(credentials, bundleParam, deviceInfo);
        request.setLocale(Formatter.getLocale(context));
        request.setBundle(paymentResult.getBundle());

        // paymentType is passed to callback.onBack whenever the flow reports back.
        paymentType = 1;
        currentStep = Channel_Easy2Pay;

        // The phone dialog opens from the constructor, so creating the object starts the flow. Its
        // input returns through onInputFinish.
        showPaymentDialog(context);
        LogUtil.log("PayToGoPayment", "start paytogo ");

    }


    /**
     * Called when the user has finished input; starts the payment request.
     */
    @Override
    public void onInputFinish(String phoneNumber, String planId) {

        super.onInputFinish(phoneNumber, planId);

        // Once input is finished, the payment request is posted at once. onPay checks the network
        // first.
        this.onPay();
    }

    @Override
    public void onOk() {

        super.onOk();
        // 1 (paid), a failure and a network error end the flow with the current result. No
        // internet re-posts the payment and a failed SMS is sent again. The cancel prompts end it
        // as a user cancel.
        switch (errorCode) {
            case 1:
            case STATE_PAYMENT_FAILED:
            case STATE_NETWORK_ERROR:
                callback.onBack(paymentType, paymentResult.getBundle());
                // The receiver is dropped after reporting back, so no SMS-sent broadcast is
                // handled once the flow is over.
                this.unregisterSmsReceiver(mContext);
                break;
            case STATE_NO_INTERNET:
                this.onPay();
                break;
            case STATE_RECONFIRM:
            case STATE_CANCEL_SMS:
            case STATE_USER_CANCEL:
                // A10002 replaces any earlier result, so the caller sees a user cancel.
                paymentResult.setResult("A10002", "User cancel the payment.");
                callback.onBack(paymentType, paymentResult.getBundle());
                this.unregisterSmsReceiver(mContext);
                break;
            case STATE_SMS_FAILED:
                sendSms();
                break;
        }
    }

    @Override
    public void onCancel() {

        super.onCancel();
        // Retry dialogs and their cancel prompts form pairs. Cancel on the phone dialog asks
        // STATE_RECONFIRM, and cancel there reopens the phone dialog. STATE_NO_INTERNET goes to
        // STATE_USER_CANCEL and back; STATE_SMS_FAILED goes to STATE_CANCEL_SMS and back.
        switch (errorCode) {
            case STATE_RECONFIRM:
                // Re-display the phone number dialog.
                showPaymentDialog(mContext);
                break;
            case STATE_PAYMENT_DIALOG:
                showCancelDialog(STATE_RECONFIRM);
                break;
            case STATE_NO_INTERNET:
                showCancelDialog(STATE_USER_CANCEL);
                break;
            case STATE_USER_CANCEL:
                showRetryDialog(STATE_NO_INTERNET, "No internet connection. Please open your internet connection and try again.");
                break;
            case STATE_SMS_FAILED:
                showCancelDialog(STATE_CANCEL_SMS);
                break;
            case STATE_CANCEL_SMS:
                showRetryDialog(STATE_SMS_FAILED, "SMS Messages Fail to Send\uff0cPlease Retry.");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPay() {

        super.onPay();

        // Without a network it asks to retry with STATE_NO_INTERNET and posts nothing. OK there calls onPay
        // again.
        if (!PaymentRequest.isNetworkAvailable(mContext)) {
            showRetryDialog(STATE_NO_INTERNET, "No internet connection. Please open your internet connection and try again.");
            return;
        }

        try {
            // The locale and payload are signed with the secret key into one query string, which
            // HttpData receives as request data.
            String signedQuery = Digest.sign(request.getLocale(), request.getPayload(), Credentials.getSecretKey());
            LogUtil.log("PayToGoPayment", "carrierbilling post data ===== " + signedQuery);
            HttpData data = new HttpData(mContext, getBaseUrl() + CARRIER_BILLING_PATH, this, null, signedQuery);
            data.execute(WAIT_MESSAGE);
            // STATE_CARRIER_REQUEST makes onCallback read the reply as a payment response.
            errorCode = STATE_CARRIER_REQUEST;

        } catch (Exception e) {
            // Any exception, whether from signing or from setting up the HTTP call, is reported as
            // A10019 with its message appended.
            paymentResult.setResult("A10019",
                    "The device unSupport." + e.getMessage());
            showErrorDialog(STATE_PAYMENT_FAILED, "Sorry,we are unable to process your request at this time.Please try again later. ");
            return;
        }
    }

    /**
     * Requests confirmation of the carrier billing payment from the server.
     */
    public void doConfirmation() {
        try {
            // The confirmation is built from the parsed payment response and its token, so this
            // must run only after onCallback has stored paymentResponse.
            confirmRequest = new ConfirmRequest(paymentResponse, paymentResponse.getToken());
            confirmRequest.setBundle(paymentResult.getBundle());
            String signedQuery = Digest.sign(confirmRequest.getBody(), confirmRequest.getParams(), Credentials.getSecretKey());
            LogUtil.log("PayToGoPayment", "doConfirmation postdata ====" + signedQuery);
            // The signed body and params go into the URL after "payments?" rather than into
            // request data as in onPay.
            String confirmUrl = getBaseUrl() + "payments?" + signedQuery;
            HttpData data = new HttpData(mContext, confirmUrl, this);
            data.execute(WAIT_MESSAGE);
            // Any value other than STATE_CARRIER_REQUEST makes onCallback treat the reply as a
            // confirmation.
            errorCode = STATE_CONFIRM_REQUEST;
        } catch (Exception e) {
            paymentResult.setResult("A10019",
                    "The device unSupport." + e.getMessage());
            showErrorDialog(STATE_PAYMENT_FAILED, "Payment service is currently unavailable. Please try again later.");
            return;
        }
    }

    @Override
    public boolean onCallback(HttpResult result) {

        // errorCode picks the branch: STATE_CARRIER_REQUEST is set after posting the payment
        // request, and STATE_CONFIRM_REQUEST after posting a confirmation. Any other value is treated as a confirmation response.
        if (errorCode == STATE_CARRIER_REQUEST) {
            // The body is parsed only when super.onCallback returns false. The checksum is
            // verified against the secret key before any field is used.
            if (!super.onCallback(result)) {
                paymentResponse = new PaymentResponse(result.body);
                if (Digest.verify(paymentResponse.getBody(), Credentials.getSecretKey(),
                        paymentResponse.getChecksum())) {
                    // When isSmsRequired is true, no SMS is sent: a MSG_SIMULATE_SMS message goes
                    // to confirmation 5 seconds later. Otherwise sendSms sends the SMS and starts
                    // polling.
                    if (request.isSmsRequired()) {
                        handler.sendEmptyMessageDelayed(MSG_SIMULATE_SMS, 5000L);
                        showProgress(mContext);
                    } else {
                        sendSms();
                    }
                } else {
                    // A checksum mismatch is reported as 40103, and the flow stops at the
                    // failed-payment dialog.
                    paymentResult.setResult("40103", "Invalid secret key.");
                    showErrorDialog(STATE_PAYMENT_FAILED, "Sorry,we are unable to process your request at this time.Please try again later. ");
                }
            }
        } else {
            // handleResponseError handles every non-200 reply, including queuing retries, and
            // returns true so nothing is parsed.
            if (!handleResponseError(result)) {
                confirmResponse = new ConfirmResponse(result.body);
                if (Digest.verify(confirmResponse.getBody(), Credentials.getSecretKey(),
                        confirmResponse.getChecksum())) {
                    // handleStatusAndFinish returns true only for status 00. For 01 it may have
                    // queued another poll, and for other statuses it has already shown the failure
                    // dialog.
                    if (handleStatusAndFinish(confirmResponse.getStatus())) {
                        paymentResult.setResult("A10000", "Congratulations! You have successfully paid ");
                        confirmResponse.setBundle(paymentResult.getBundle());
                        // errorCode 1 makes OK on this dialog take onOk's first branch, which
                        // reports the result back.
                        errorCode = 1;
                        // Show payment successful message
                        String infoMessage = "Thank you. You have successfully paid "
                                + confirmResponse.getCurrencyCode() + " "
                                + Formatter.formatAmount(confirmResponse.getAmount())
                                + " using your mobile account.  (OrderID: "
                                + paymentResponse.getOrderId() + ")";
                        showErrorDialog(errorCode, infoMessage);
                    }
                } else {
                    paymentResult.setResult("40103", "Invalid secret key.");
                    showErrorDialog(STATE_PAYMENT_FAILED, "Sorry,we are unable to process your request at this time.Please try again later. ");
                }
            }
        }
        // Every path returns true, whatever the outcome.
        return true;
    }

    @Override
    public boolean handleStatusAndFinish(String status) {
        // Example: 01 at retryElapsed 60000 queues a poll 30000 ms later and returns false, while
        // 01 at 300000 sets A10005 and shows the failure dialog. 02 maps to A10006 and any other
        // status to A10007.
        if (status.equals("00")) {
            return true;
        } else if (status.equals("01")) {
            if (scheduleRetry()) {
                return false;
            } else {
                paymentResult.setResult("A10005",
                        "Payment has not complete or in middle of processing");
            }
        } else if (status.equals("02")) {
            paymentResult.setResult("A10006",
                    "Payment has been failed as expired.");
        } else {
            paymentResult.setResult("A10007",
                    "Payment for the given transaction failed.  ");
        }
        showErrorDialog(STATE_PAYMENT_FAILED, "Sorry,we are unable to process your request at this time.Please try again later. ");
        return false;
    }

    /**
     * Check for errors in the response
     *
     * @return true if there is an error, false if response is acceptable.
     */
    private boolean handleResponseError(HttpResult result) {
        // Only 200 counts as success. 400, 401 and 404 take the error body from result.message and
        // fail without retrying.
        switch (result.statusCode) {
            case 200:
                return false;
            case 400:
            case 401:
            case 404:
                paymentResult.setErrorResponse(result.message);
                paymentResult.parseErrorResponse();
                showErrorDialog(STATE_PAYMENT_FAILED, "Sorry,we are unable to process your request at this time.Please try again later. ");
                return true;
            // A timeout, or any other status such as 500, polls confirmation again until the retry
            // budget is spent, then reports A10001 or A10004 with a network-error dialog.
            case 408:
                if (!scheduleRetry()) {
                    paymentResult.setResult("A10001",
                            "Network timeout.");
                    showErrorDialog(STATE_NETWORK_ERROR, "Network timeout.");
                }
                return true;
            default:
                if (!scheduleRetry()) {
                    paymentResult.setResult("A10004",
                            result.message);
                    showErrorDialog(STATE_NETWORK_ERROR, "Payment service is currently unavailable. Please try again later.");
                }
                return true;
        }
    }

    /**
     * Wait and retry with a progress dialog.
     *
     * @return true if retry scheduled, false if we have exceeded the maximum
     * allowable time for retry
     */
    private boolean scheduleRetry() {
        // The check runs before nextRetryDelay adds to retryElapsed. At 270000 a last 30000 ms
        // poll is queued, reaching 300000, and the next call returns false.
        if (retryElapsed < MAX_RETRY_TIME) {
            handler.sendEmptyMessageDelayed(MSG_SMS_RECONFIRM, nextRetryDelay());
            // The wait dialog stays up until the queued poll dismisses it.
            showProgress(mContext);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void launchPay() {

        super.launchPay();

    }

    private void showPaymentDialog(Context context) {

        new PhoneDialog(context, this, request).show();
        // STATE_PAYMENT_DIALOG marks the phone dialog, so cancelling it asks for cancel
        // confirmation (STATE_RECONFIRM).
        errorCode = STATE_PAYMENT_DIALOG;
    }

    /**
     * Returns the next delay and adds it to retryElapsed. From 0 the delays are 10000, 10000,
     * 20000 and 20000, then 30000 each, so retryElapsed goes 10000, 20000, 40000, 60000, 90000 and
     * on to 300000.
     */
    private int nextRetryDelay() {
        switch (retryElapsed) {
            case 0:
                retryElapsed += RETRY_DELAY_1;
                return RETRY_DELAY_1;
            case RETRY_DELAY_1:
                retryElapsed += RETRY_DELAY_1;
                return RETRY_DELAY_1;
            case RETRY_DELAY_2:
                retryElapsed += RETRY_DELAY_2;
                return RETRY_DELAY_2;
            case 2 * RETRY_DELAY_2:
                retryElapsed += RETRY_DELAY_2;
                return RETRY_DELAY_2;
            default:
                retryElapsed += RETRY_DELAY_3;
                return RETRY_DELAY_3;
        }
    }

    /**
     * Bound to the thread that created the object. Every timer and SMS result passes through here,
     * so the dialog changes below run on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (this) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SMS_SUCCESS:
                        logDebug("===send SMS Success==");
                        // A successful send only drops the receiver. The poll queued by sendSms
                        // still runs.
                        unregisterSmsReceiver(mContext);
                        break;
                    case MSG_SIMULATE_SMS:
                        logDebug("===receive SMS_Simulate_Sending==");
                        dismissProgress();
                        // A fresh retry budget is started before the first confirmation, as
                        // sendSms does.
                        retryElapsed = 0;
                        doConfirmation();
                        break;
                    case MSG_SMS_RECONFIRM:
                        logDebug("===SMS_ReConfirm1==" + retryElapsed);
                        // A poll only closes the wait dialog and asks for confirmation again. The
                        // reply decides whether another poll is queued.
                        dismissProgress();
                        doConfirmation();
                        break;


                    case MSG_SMS_FAILED:
                        logDebug("===send SMS Failed==");
                        // Stops the confirmation poll queued in sendSms, so a failed send shows
                        // only the retry dialog. Choosing OK on it (STATE_SMS_FAILED) sends the SMS again.
                        handler.removeMessages(MSG_SMS_RECONFIRM);
                        unregisterSmsReceiver(mContext);
                        dismissProgress();
                        showRetryDialog(STATE_SMS_FAILED, "SMS Messages Fail to Send\uff0cPlease Retry.");
                        break;
                }
            }
        }
    };


    private void unregisterSmsReceiver(Context context) {
        // Does nothing when not registered, so each end-of-flow path can call it without checking.
        if (!receiverRegistered)
            return;

        if (null != smsReceiver)
            context.unregisterReceiver(smsReceiver);

        receiverRegistered = false;
    }

    private void registerSmsReceiver(Context context) {

        logDebug("===regist SMSReceiver ==");
        // An existing registration is kept, so a resent SMS reuses the same receiver.
        if (receiverRegistered)
            return;
        receiverRegistered = true;
        context.registerReceiver(smsReceiver, new IntentFilter(smsSentAction));
        logDebug("===regist SMSReceiver Success==");
    }

    private void sendSms() {

        String destinationAddress = null;
        String text = null;
        destinationAddress = paymentResponse.getSmsNumber();
        text = paymentResponse.getSmsMessage();

        // Both the SMS number and the text from the payment response must be non-empty. Otherwise
        // A10020 is reported and nothing is sent.
        if (!TextUtils.isEmpty(destinationAddress) && !TextUtils.isEmpty(text)) {

            errorCode = STATE_SMS_SENDING;

            SmsManager smsManager = SmsManager.getDefault();
            Intent paidIntent = new Intent(smsSentAction);
            // The sent intent is limited to this app's package and uses the per-instance action,
            // so it matches only this object's receiver filter.
            paidIntent.setPackage(mContext.getPackageName());
            PendingIntent sentPI = PendingIntent.getBroadcast(
                    mContext, 0, paidIntent, PendingIntent.FLAG_IMMUTABLE); // 当Intent发送时需要处理的动作
            smsManager.sendTextMessage(destinationAddress, null, text, sentPI,
                    null);
            logDebug("===send SMS" + "==" + destinationAddress + "==" + text);

            showProgress(mContext);
            // Each send gets the full poll budget again. The first confirmation poll comes 10000
            // ms later.
            retryElapsed = 0;
            handler.sendEmptyMessageDelayed(MSG_SMS_RECONFIRM, nextRetryDelay());
            this.registerSmsReceiver(mContext);
        } else {
            paymentResult.setResult("A10020", "MOL SDK error.(SMS con is null)");
            showErrorDialog(STATE_PAYMENT_FAILED, "Payment service is currently unavailable. Please try again later.");
        }
    }

    private void showProgress(Context context) {
        if (progressDialog == null) {
            progressDialog = new WaitDialog(context, this, PayDialog.TYPE_PAY_TO_GO);
        }

        // setCancelable(false) keeps back presses from closing the wait dialog, so only
        // dismissProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.lockCancel();
        progressDialog.setInfo(WAIT_MESSAGE);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context _context, Intent _intent) {
            Message message = new Message();

            // getResultCode holds the outcome that the SMS service set on the sent broadcast. Any
            // code other than RESULT_OK counts as a failure.
            switch (getResultCode()) // 判断短信是否发送成功
            {
                case Activity.RESULT_OK:
                    message.obj = "sms send success";
                    message.what = MSG_SMS_SUCCESS;
                    handler.sendMessage(message);
                    break;
                default: // 发送不成功
                    message.obj = "sms send failed";
                    message.what = MSG_SMS_FAILED;
                    handler.sendMessage(message);
                    break;
            }
        }
    };
}
