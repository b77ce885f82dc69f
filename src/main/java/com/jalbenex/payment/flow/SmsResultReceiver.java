package com.jalbenex.payment.flow;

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
        // -1 is Activity.RESULT_OK; any other result code counts as a failed send. Results go
        // through smsHandler, so they run in order with the poll messages.
        switch (this.getResultCode()) {
            case -1:
                msg.obj = "sms send success";
                msg.what = 1;
                this.owner.smsHandler.sendMessage(msg);
                break;
            default:
                msg.obj = "sms send failed";
                msg.what = 2;
                this.owner.smsHandler.sendMessage(msg);
        }

    }
}
