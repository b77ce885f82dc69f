package com.jalbenex.payment.wallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenex.payment.device.PaymentUtils;
import com.jalbenex.payment.device.ResourceUtils;
import com.jalbenex.payment.model.WalletOption;

import java.util.List;

/**
 * Adapter for displaying wallet items in a list view.
 * Manages the wallets data set and provides the view for each wallet item.
 * Allows tracking and changing the selected wallet.
 */
public final class WalletAdapter extends BaseAdapter {

    /** List of wallet data to display. */
    private List wallets;
    /** Inflater for creating views from XML layouts. */
    private LayoutInflater inflater;
    /** Index of currently selected wallet (-1 if none selected). */
    private int selectedIndex = -1;
    /** Current application context. */
    private Context context;

    /**
     * Creates a new wallet adapter.
     *
     * @param context  the application context
     * @param wallets  list of wallet data to display
     */
    public WalletAdapter(Context context, List wallets) {
        this.context = context;
        this.wallets = wallets;
        // The inflater comes from the system service of the given context.
        inflater = (LayoutInflater) this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the total number of wallet items.
     *
     * @return the count of wallets in the adapter
     */
    public int getCount() {
        return wallets.size();
    }

    /**
     * Returns the wallet at the specified index.
     *
     * @param pos  position of the wallet to retrieve
     * @return the wallet data at the specified position
     * @throws IndexOutOfBoundsException if position is out of range
     */
    public Object getItem(int pos) {
        return wallets.get(pos);
    }

    /**
     * Returns the row ID for the item at the specified position.
     *
     * @param pos  position of the item whose row ID is desired
     * @return the row ID of the item at the specified position
     */
    public long getItemId(int pos) {
        // The position itself serves as the row id, so ids are not stable across list changes.
        return pos;
    }

    /**
     * Creates or updates the view for a wallet item.
     * Binds wallet data to view components and
     * handles selection state.
     *
     * @param pos         position of the item within the adapter's data set
     * @param convertView existing view to reuse (may be null)
     * @param parent      parent view group that this view will be attached to
     * @return the view corresponding to the data at the specified position
     */
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        WalletOption wallet = (WalletOption) wallets.get(pos);

        // New rows inflate once and cache their child views in a tag. Recycled rows reuse that
        // cached holder instead of searching again.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtils
                    .getLayoutId(context, "mol_wallet_select_item"), null);
            holder = new ViewHolder();

            holder.moneyType = (TextView) convertView.findViewById(ResourceUtils
                    .getViewId(context, "mol_money_type"));

            holder.totalPoints = (TextView) convertView
                    .findViewById(ResourceUtils.getViewId(
                            context, "mol_total_money_points"));

            holder.payTotal = (TextView) convertView
                    .findViewById(ResourceUtils.getViewId(
                            context, "mol_pay_toall_money"));
            holder.selectedIcon = (ImageView) convertView
                    .findViewById(ResourceUtils.getViewId(
                            context, "mol_is_selected"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each call, because a recycled row may still show another wallet's
        // data.
        holder.moneyType.setText(wallet.getName());
        holder.totalPoints.setText(PaymentUtils.formatCount(wallet.getPointsBalance()) 
                + " MOLPoints");
        holder.payTotal.setText(wallet.getCurrencyCode() + " " 
                + PaymentUtils.formatMoney(wallet.getAmountBalance()));
        // The red marker follows the wallet's preferred flag, not selectedIndex. It moves once the
        // row is redrawn after selectWallet.
        if (wallet.preferred()) {
            holder.selectedIcon.setBackgroundColor(Color.RED);
        } else {
            holder.selectedIcon.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    /**
     * Selects a wallet at the specified position and updates preferred status.
     * Resets preferred status for all other wallets.
     * 
     * @param position  position of the wallet to select
     */
    public void selectWallet(int position) {
        // After this call exactly one wallet is preferred. An out-of-range position throws only
        // after every flag has already been cleared, leaving none preferred.
        selectedIndex = position;
        for (int i = 0; i < wallets.size(); i++) {
            ((WalletOption) wallets.get(i)).setPreferred(false);
        }
        ((WalletOption) wallets.get(position)).setPreferred(true);
    }

    /** The child views of one row, cached in its tag. */
    private static final class ViewHolder {
        TextView moneyType;
        TextView totalPoints;
        TextView payTotal;
        ImageView selectedIcon;
    }
}
