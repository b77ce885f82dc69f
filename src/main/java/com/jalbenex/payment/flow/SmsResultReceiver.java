package com.jalbenex.payment.flow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class SmsResultReceiver extends BroadcastReceiver {
    final CarrierBillingPayment owner;

    SmsResultReceiver(CarrierBillingPayment payment) {
        this.owner = payment;
    }

    public final void onReceive(Context context, Intent intent) {
        Message msg = new Message();
        // Any result code other than Activity.RESULT_OK counts as a failed send. Results go
        // through smsHandler, so they run in order with the poll messages.
        switch (this.getResultCode()) {
            case Activity.RESULT_OK:
                msg.obj = "sms send success";
                msg.what = CarrierBillingPayment.RESULT_OK;
                this.owner.smsHandler.sendMessage(msg);
                break;
            default:
                msg.obj = "sms send failed";
                msg.what = CarrierBillingPayment.RESULT_ERROR;
                this.owner.smsHandler.sendMessage(msg);
        }

    }
}
