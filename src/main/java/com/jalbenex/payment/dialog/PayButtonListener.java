package com.jalbenex.payment.dialog;

import android.view.View;

import com.jalbenex.payment.flow.PaymentListener;

/**
 * Listener for payment button clicks.
 * Submits the payment and dismisses the dialog.
 */
final class PayButtonListener
    implements View.OnClickListener
{
    final WalletPayDialog dialog;
    private final PaymentListener callback;

    PayButtonListener(WalletPayDialog dialog, PaymentListener callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    public void onClick(View view) {
        // The payment is submitted first and the dialog closed afterwards. bindData disables this
        // button whenever points fall short.
        callback.submitPayment();
        dialog.dismiss();
    }
}
