package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalbenex.payment.device.ResourceUtils;
import com.jalbenex.payment.wallet.adapter.WalletAdapter;
import com.jalbenex.payment.flow.PaymentListener;
import com.jalbenex.payment.model.WalletOption;

import java.util.ArrayList;

/**
 * Popup dialog for selecting between available wallet options.
 * Displays wallets as a scrollable list with selection capability.
 */
public final class WalletSelectDialog
    extends BaseDialog
{

    /** List view displaying wallets for selection. */
    private ListView walletList;
    /** Container view for wallet selector. */
    private LinearLayout selectorList;
    /** Inflater for creating views. */
    private LayoutInflater inflater;
    /** Main view container. */
    private View view;
    /** Adapter for managing wallet data in list view. */
    WalletAdapter adapter;
    /** List of wallet options to display. */
    ArrayList wallets = new ArrayList();

    /**
     * Creates a wallet selection dialog with specified wallets and configuration.
     * Initializes UI components and sets up event listeners.
     * 
     * @param context   the application context
     * @param wallets   list of wallet options to display
     * @param listener  payment listener for wallet selection events
     */
    public WalletSelectDialog(Context context, ArrayList wallets, PaymentListener listener) {

        super(context, listener);

        inflater = LayoutInflater.from(context);
        view = inflater.inflate(ResourceUtils.getLayoutId(context, "mol_wall_select"), null);

        walletList = (ListView) view.findViewById(ResourceUtils
                .getViewId(context, "mol_wallet_select_list"));
        // The content view must be set before the dialog-level findViewById below, which searches
        // it. walletList was instead found directly on the inflated view.
        setContentView(view);

        selectorList = (LinearLayout) findViewById(ResourceUtils.getViewId(context, "mol_selectorList"));
        this.wallets = wallets;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selectorList
                .getLayoutParams();
        // With three or more wallets, the container is fixed to a dimension resource so the list
        // scrolls inside it. With fewer, the layout's own height is kept. The cast requires a
        // LinearLayout parent in the layout.
        if (this.wallets.size() >= 3) {
            int height = (int)context.getResources().getDimension(
                    ResourceUtils.getDimenId(context, "mol_select_wallet_height"));
            params.height = height;
            selectorList.setLayoutParams(params);
        }

        // The adapter and this dialog share one list, so flags changed by selectWallet are visible
        // through both.
        adapter = new WalletAdapter(context, this.wallets);
        walletList.setAdapter(adapter);
        walletList
                .setOnItemClickListener(new WalletItemClickListener(this,context));

        if (this.wallets != null) {
            // The list scrolls to the preferred wallet. If several are flagged, the last one wins.
            for (int i = 0; i < this.wallets.size(); i++) {
                if (((WalletOption) this.wallets.get(i)).preferred()) {
                    walletList.setSelection(i);
                }
            }
        }
    }

}
