/*
 * Lists the account's wallets in a dialog and records the user's choice on the Wallet objects
 * themselves. A tap on an available wallet marks it selected through WalletAdapter, dismisses the
 * dialog and tells the owner through onCancel. A tap on an unavailable wallet only shows an
 * "Insufficient Balance." toast.
 */
package com.jalbenex.payment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalbenex.payment.model.Wallet;
import com.jalbenex.payment.core.PaymentCallback;
import com.jalbenex.payment.device.ResourceUtil;
import com.jalbenex.payment.ui.adapter.WalletAdapter;

import java.util.ArrayList;

public final class WalletSelectDialog extends PayDialog {

    private LayoutInflater inflater;
    private View view;
    private ListView walletListView;
    private WalletAdapter walletAdapter;
    private LinearLayout selectorList;
    private ArrayList wallets = new ArrayList();

    public WalletSelectDialog(final Context context, ArrayList wallets,
            final PaymentCallback callback) {
        super(context, callback);
        inflater = LayoutInflater.from(context);

        view = inflater.inflate(ResourceUtil.getLayoutId(context,
                "mol_wall_select"), null);

        walletListView = (ListView) view.findViewById(ResourceUtil.getId(
                context, "mol_wallet_select_list"));

        setContentView(view);

        // region Init
        selectorList = (LinearLayout) findViewById(ResourceUtil.getId(context,
                "mol_selectorList"));

        this.wallets = wallets;

        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) selectorList
                .getLayoutParams();

        // Three or more wallets fix the list container to the mol_select_wallet_height dimension;
        // with fewer, the layout's own height stays.
        if (this.wallets.size() >= 3) {
            ll.height = (int) context.getResources().getDimension(
                    ResourceUtil.getDimenId(context, "mol_select_wallet_height"));
            selectorList.setLayoutParams(ll);
        }

        walletAdapter = new WalletAdapter(context, this.wallets);
        walletListView.setAdapter(walletAdapter);
        // endregion

        // region Listeners
        walletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                                    long id) {
                // position indexes this.wallets, the same list the adapter shows, so row and
                // wallet match.
                Wallet wallet = (Wallet) WalletSelectDialog.this.wallets.get(position);

                if (wallet.isAvailable()) {
                    walletAdapter.setSelected(position);
                    dismiss();
                    // listener is inherited from PayDialog; WalletPayDialog answers onCancel by
                    // refreshing its balance views.
                    WalletSelectDialog.this.listener.onCancel();
                } else {
                    Toast.makeText(context, "Insufficient Balance.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // endregion

        // focus on the selected wallet
        if (this.wallets != null) {
            for (int i = 0; i < this.wallets.size(); i++) {
                if (((Wallet) this.wallets.get(i)).isSelected()) {
                    walletListView.setSelection(i);
                }
            }
        }
    }
}
