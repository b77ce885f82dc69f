package com.jalbenex.payment.flow;

import android.content.Context;
import android.os.Bundle;

import com.jalbenex.payment.PaymentListener;

/**
 * Hands each flow's result on to the host listener that MOLPayment last attached.
 */
public final class ListenerWrapper {

    private PaymentListener listener;

    public final void attach(Context context, PaymentListener listener) {
        this.listener = listener;
    }

    public final void onBack(int paymentType, Bundle result) {
        listener.onBack(paymentType, result);
    }
}
