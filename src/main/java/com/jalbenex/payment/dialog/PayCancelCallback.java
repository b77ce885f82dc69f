/*
 * Acts as the WalletSelectDialog listener for the pay dialog. Only onCancel does work: it re-runs
 * bindData on the pay dialog. The other PaymentListener methods are empty, and handleResponse
 * always returns false.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;

import com.android.network.HttpResponse;
import com.jalbenex.payment.flow.PaymentListener;

/**
 * Refreshes the wallet pay dialog with the latest preferred wallet when the
 * wallet selection dialog reports a cancel event.
 */
final class PayCancelCallback implements PaymentListener {
    final WalletPayDialog dialog;

    private final Context context;
    
    PayCancelCallback(WalletPayDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onCancel() {
        // bindData fetches the preferred wallet again from the pay dialog's user data, so the
        // amounts, shortfall and pay button state are recomputed for the current choice.
        dialog.bindData(this.context);
    }
    
    @Override
    public boolean handleResponse(HttpResponse response) { return false; }
    
    @Override
    public void onInputSubmitted(String first, String second) { }
    
    @Override
    public void submitPayment() { }
    
    @Override
    public void onBackPressed() { }
    
    @Override
    public void onSuccess() { }
    @Override
    public void onPause() { }
    @Override
    public void onStart() { }
    @Override
    public void onStop() { }
}
