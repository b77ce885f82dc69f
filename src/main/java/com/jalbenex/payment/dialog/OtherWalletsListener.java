/*
 * Opens the pay dialog's wallet selection dialog when there is more than one wallet; otherwise it
 * shows a short toast.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.View;

import com.jalbenex.payment.device.PaymentUtils;

/**
 * Listener for the other wallets button that opens the wallet selection dialog.
 */
final class OtherWalletsListener implements View.OnClickListener {
    final WalletPayDialog dialog;
    private final Context context;

    OtherWalletsListener(WalletPayDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    public void onClick(View view) {
        // With zero or one wallet the toast is shown; refreshWallets also hides the other-wallets
        // layout in that case.
        if (dialog.wallets.size() >= 2) {
            dialog.walletDialog.show();
        } else {
            PaymentUtils.showToast("Only one wallet.", this.context);
        }
    }
}
