/*
 * Runs the carrier-billing steps that arrive as messages: the SMS sent or failed result from the
 * receiver, the simulated send for test subscribers, and each delayed confirmation poll, all
 * calling back into the owning payment.
 */
package com.jalbenex.payment.flow;

import android.os.Handler;
import android.os.Message;

import com.jalbenex.payment.device.Logger;

final class SmsHandler extends Handler {
    final CarrierBillingPayment owner;

    SmsHandler(CarrierBillingPayment payment) {
        this.owner = payment;
    }

    @Override
    public final void handleMessage(Message msg) {
        synchronized (this) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
                // A successful send only drops the receiver; the poll that sendSms scheduled still
                // runs.
                case CarrierBillingPayment.RESULT_OK:
                    Logger.log("PayToGoPayment", "===send SMS Success==");
                    owner.unregisterSmsReceiver(this.owner.mContext);
                    break;
                // A failed send removes the pending poll before asking the user to retry, so no
                // confirmation runs for an SMS that never went out.
                case CarrierBillingPayment.RESULT_ERROR:
                    Logger.log("PayToGoPayment", "===send SMS Failed==");
                    this.owner.smsHandler.removeMessages(CarrierBillingPayment.MSG_RECONFIRM);
                    this.owner.unregisterSmsReceiver(this.owner.mContext);
                    this.owner.dismissWaitDialog();
                    this.owner.showRetryDialog(AbstractPayment.STATE_SMS_FAILED, "SMS Messages Fail to Send，Please Retry.");
                    break;
                // Resets the elapsed delay, so the simulated flow starts with the full poll
                // window.
                case CarrierBillingPayment.MSG_SIMULATE:
                    Logger.log("PayToGoPayment", "===receive SMS_Simulate_Sending==");
                    this.owner.dismissWaitDialog();
                    owner.retryElapsedMs = 0;
                    this.owner.sendConfirmation();
                    break;
                // Does not reset retryElapsedMs, so repeated polls keep counting toward the
                // window.
                case CarrierBillingPayment.MSG_RECONFIRM:
                    Logger.log("PayToGoPayment", "===SMS_ReConfirm1==" + this.owner.retryElapsedMs);
                    this.owner.dismissWaitDialog();
                    this.owner.sendConfirmation();
            }

        }
    }}
