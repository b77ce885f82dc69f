/*
 * Handles a tap on a row in the wallet selection dialog. A wallet with sufficient points is marked
 * preferred through the adapter, the dialog closes, and its listener's onCancel is called.
 * Otherwise a long toast appears and the dialog stays open.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalbenex.payment.model.WalletOption;

/**
 * Handles wallet selection from the wallet selection dialog.
 */
final class WalletItemClickListener implements AdapterView.OnItemClickListener {
    final WalletSelectDialog walletDialog;
    private final Context context;

    WalletItemClickListener(WalletSelectDialog walletSelectDialog, Context context) {
        walletDialog = walletSelectDialog;
        this.context = context;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (((WalletOption) walletDialog.wallets.get(position)).hasSufficientPoints()) {
            // selectWallet sets the preferred flag before onCancel runs, so the rebind that
            // follows sees the newly chosen wallet.
            walletDialog.adapter.selectWallet(position);
            walletDialog.dismiss();
            walletDialog.listener.onCancel();
        } else {
            Toast.makeText(context, "Insufficient Balance.", Toast.LENGTH_LONG).show();
        }
    }
}
