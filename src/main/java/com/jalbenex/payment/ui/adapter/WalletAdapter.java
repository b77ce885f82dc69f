/*
 * Binds a list of Wallet objects to list rows showing name, points, money balance and a selection
 * marker. Selection lives in each Wallet's selected flag: setSelected clears every flag and sets
 * one, and getView paints the marker red for a flagged wallet and white otherwise. Rows are
 * recycled through a ViewHolder kept as the view's tag.
 */
package com.jalbenex.payment.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenex.payment.model.Wallet;
import com.jalbenex.payment.device.Formatter;
import com.jalbenex.payment.device.ResourceUtil;

import java.util.List;

public final class WalletAdapter extends BaseAdapter {

    private Context context;
    private List wallets;
    private LayoutInflater inflater;
    /**
     * Last position passed to setSelected; -1 until then.
     */
    private int selectedIndex = -1;

    public WalletAdapter(Context context, List wallets) {
        this.context = context;
        this.wallets = wallets;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return wallets.size();
    }

    @Override
    public Object getItem(int position) {
        return wallets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        Wallet wallet = (Wallet) wallets.get(position);

        // A new row finds its views once and stores them in a ViewHolder tag. A recycled row reads
        // the holder back, so every field below is set again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtil.getLayoutId(context,
                    "mol_wallet_select_item"), null);

            holder = new ViewHolder();

            holder.moneyTypeText = (TextView) convertView
                    .findViewById(ResourceUtil.getId(context, "mol_money_type"));

            holder.pointsText = (TextView) convertView
                    .findViewById(ResourceUtil.getId(context,
                            "mol_total_money_points"));

            holder.payAllText = (TextView) convertView
                    .findViewById(ResourceUtil
                            .getId(context, "mol_pay_toall_money"));

            holder.selectedIcon = (ImageView) convertView
                    .findViewById(ResourceUtil.getId(context,
                            "mol_is_selected"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.moneyTypeText.setText(wallet.getName());
        holder.pointsText.setText(Formatter.formatPoints(wallet.getOwnPoints())
                + " PayPoints");
        holder.payAllText.setText(wallet.getCurrencyCode()
                + " "
                + Formatter
                .formatAmount(wallet.getBalance()));

        // Both branches set a colour, so a recycled row that showed a selected wallet does not
        // keep its red marker.
        if (((Wallet) wallets.get(position)).isSelected()) {
            holder.selectedIcon.setBackgroundColor(Color.RED);
        } else {
            holder.selectedIcon.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }

    /**
     * Clearing all flags first leaves exactly one wallet selected afterwards; e.g. choosing
     * position 2 after 0 unflags 0.
     */
    public void setSelected(int position) {
        selectedIndex = position;
        for (int i = 0; i < wallets.size(); i++) {
            Wallet item = (Wallet) wallets.get(i);
            item.setSelected(false);
        }

        ((Wallet) wallets.get(position)).setSelected(true);
    }

    /**
     * Caches a row's four views so getView skips findViewById on recycled rows.
     */
    private static final class ViewHolder {
        TextView pointsText;
        TextView payAllText;
        TextView moneyTypeText;
        ImageView selectedIcon;
    }
}
