/*
 * Shows the payment details of a wallet account and lets the user pay from it or switch wallets.
 * The constructor inflates the layout and looks up every view by resource name. It fills the text
 * through updateWalletViews and, when a default wallet exists, refreshBalance, then builds a
 * WalletSelectDialog over the same wallet list. Picking a wallet there ends with that dialog
 * calling onCancel on the listener given here, which reruns refreshBalance so the points and pay
 * button follow account.getDefaultWallet(). The pay button forwards to the caller's onPay and then
 * dismisses this dialog.
 */
package com.jalbenex.payment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.network.HttpResult;
import com.jalbenex.payment.model.Account;
import com.jalbenex.payment.model.Wallet;
import com.jalbenex.payment.core.PaymentCallback;
import com.jalbenex.payment.device.Formatter;
import com.jalbenex.payment.device.ResourceUtil;

import java.util.ArrayList;

public final class WalletPayDialog extends PayDialog {
	// region Fields
	private LayoutInflater inflater;

	private View view;

	private RelativeLayout folderToggle;
	private LinearLayout folderContent;
	private ImageButton folderImage;
	private TextView otherWalletsLabel;
	private TextView payPointsText;
	private TextView emailText;
	private Button payButton;
	private TextView descriptionText;
	private TextView needPointsText;
	private TextView ownPointsText;
	private RelativeLayout otherWalletsButtonLayout;
	private LinearLayout balanceLayout;
	private TextView balanceStateText;
	private TextView pointOperatorText;
	private TextView moneyTypeText;
	/**
	 * Only a scratch copy of folderContent's visibility for the toggle handler.
	 */
	private int folderVisibility;
	private Account account;
	private String description;
	/**
	 * Raw list of Wallet objects taken from the account. The object held at construction is the
	 * one handed to WalletSelectDialog, so later reassignments here do not change the list that
	 * dialog shows.
	 */
	private ArrayList wallets = new ArrayList();
	private Wallet selectedWallet;
	private WalletSelectDialog walletSelectDialog;

	// endregion Fields

	private void updateWalletViews() {
		wallets = account.getWallets();

		emailText.setText("(" + account.getUserName() + ")");
		descriptionText.setText(description);
		// The constructor checks this for null right after this call. A null default wallet skips
		// the balance refresh until a wallet is picked in walletSelectDialog.
		selectedWallet = account.getDefaultWallet();

		// The other-wallets row appears only with two or more wallets; with one or none it is
		// GONE.
		if (wallets.size() > 1)
			otherWalletsButtonLayout.setVisibility(View.VISIBLE);
		else
			otherWalletsButtonLayout.setVisibility(View.GONE);
	}

	private void refreshBalance(final Context context) {
		selectedWallet = account.getDefaultWallet();
		wallets = account.getWallets();

		moneyTypeText.setText(account.getDefaultWallet().getName());

		String formattedAmount = Formatter.formatAmount(account.getAmount());
		payPointsText.setText(account.getCurrencyCode() + " " + formattedAmount);
		emailText.setText("(" + account.getUserName() + ")");
		descriptionText.setText(description);

		needPointsText.setText(Formatter.formatPoints(selectedWallet
				.getRequiredPoints()) + " PayPoints");

		// Shortfall is required minus owned points: required 500 and owned 320 give 180, shown in
		// ownPointsText with the balance row visible and the pay button disabled on the
		// mol_btn_unable background. Owning as many or more shows "0 PayPoints", hides the row and
		// enables pay.
		if (selectedWallet.getRequiredPoints() - selectedWallet.getOwnPoints() > 0) {
			ownPointsText.setText(Formatter.formatPoints(selectedWallet
					.getRequiredPoints()
					- selectedWallet.getOwnPoints())
					+ " PayPoints");
			balanceLayout.setVisibility(View.VISIBLE);
			payButton.setEnabled(false);
			payButton.setBackgroundResource(ResourceUtil.getDrawableId(context,
					"mol_btn_unable"));
		} else {
			ownPointsText.setText("0 PayPoints");
			balanceLayout.setVisibility(View.GONE);
			payButton.setEnabled(true);
			payButton.setBackgroundResource(ResourceUtil.getDrawableId(context,
					"mol_btn_bg"));
		}

		// Combines the selected wallet's points with its currency code and formatted money
		// balance.
		balanceStateText.setText("Balance: "
				+ Formatter.formatPoints(selectedWallet.getOwnPoints())
				+ " PayPoints / " + selectedWallet.getCurrencyCode() + " "
				+ Formatter.formatAmount(selectedWallet.getBalance()));
	}

	public WalletPayDialog(final Context context,
			final PaymentCallback callback, Account account, String description) {
		super(context, callback);
		inflater = LayoutInflater.from(context);

		this.account = account;
		this.description = description;

		// Layout and view ids are resolved at runtime by resource name through ResourceUtil.
		view = inflater.inflate(ResourceUtil.getLayoutId(context,
				"mol_wall_pay"), null);

		folderToggle = (RelativeLayout) view.findViewById(ResourceUtil.getId(
				context, "mol_isfolder"));

		folderContent = (LinearLayout) view
				.findViewById(ResourceUtil.getId(context,
						"mol_folder_content"));

		folderImage = (ImageButton) view.findViewById(ResourceUtil.getId(
				context, "mol_folder_image"));

		otherWalletsLabel = (TextView) view.findViewById(ResourceUtil.getId(
				context, "mol_other_wallets"));

		payPointsText = (TextView) view.findViewById(ResourceUtil.getId(
				context, "mol_pay_points"));

		emailText = (TextView) view.findViewById(ResourceUtil.getId(context,
				"mol_email"));

		payButton = (Button) view.findViewById(ResourceUtil.getId(context,
				"mol_wallet_pays"));

		descriptionText = (TextView) view.findViewById(ResourceUtil.getId(
				context, "mol_descriptionId"));

		needPointsText = (TextView) view.findViewById(ResourceUtil.getId(
				context, "mol_you_need_points"));

		ownPointsText = (TextView) view.findViewById(ResourceUtil.getId(
				context, "mol_you_own_points"));

		otherWalletsButtonLayout = (RelativeLayout) view
				.findViewById(ResourceUtil.getId(context,
						"mol_other_wallets_btn"));

		balanceLayout = (LinearLayout) view.findViewById(ResourceUtil.getId(
				context, "mol_is_banlance"));

		balanceStateText = (TextView) view.findViewById(ResourceUtil.getId(
				context, "mol_balance_state"));

		pointOperatorText = (TextView) view.findViewById(ResourceUtil.getId(
				context, "mol_point_opertor"));

		moneyTypeText = (TextView) view.findViewById(ResourceUtil.getId(
				context, "mol_money_type"));

		setContentView(view);

		// region Init
		updateWalletViews();
		// Without a default wallet, the balance views keep their layout defaults until a wallet is
		// picked in the select dialog, which is created either way.
		if (selectedWallet != null) {
			refreshBalance(context);
		}
		// Created once here and reused on every tap of the other-wallets label.
		walletSelectDialog = new WalletSelectDialog(context, wallets,
				new PaymentCallback() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onPay() {
					}

					@Override
					public void onOk() {
					}

					@Override
					public void onInputFinish(String type, String password) {
					}

					@Override
					public void onError() {
					}

					// WalletSelectDialog calls onCancel after an available wallet is picked, so
					// this is the refresh trigger, not a cancel path.
					@Override
					public void onCancel() {
						refreshBalance(context);
					}

					@Override
					public boolean onCallback(HttpResult result) {
						return false;
					}

					@Override
					public void onWalletPay() {
					}

					@Override
					public void launchPay() {
					}

				});
		// endregion

		// region Listeners
		folderToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips between GONE and VISIBLE together with the arrow image and
				// pointOperatorText; folder content left INVISIBLE matches neither branch and
				// stays as it is.
				folderVisibility = folderContent.getVisibility();

				if (folderVisibility == View.GONE) {
					folderContent.setVisibility(View.VISIBLE);
					folderImage.setBackgroundResource(ResourceUtil
							.getDrawableId(context, "mol_unfolder"));
					pointOperatorText.setVisibility(View.VISIBLE);
				} else if (folderVisibility == View.VISIBLE) {
					folderContent.setVisibility(View.GONE);
					folderImage.setBackgroundResource(ResourceUtil
							.getDrawableId(context, "mol_folder"));
					pointOperatorText.setVisibility(View.GONE);
				}
			}
		});

		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// onPay runs before the dismiss, while this dialog is still showing.
				callback.onPay();
				dismiss();
			}
		});

		otherWalletsLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same two-wallet threshold as the row's visibility; a single wallet gets a toast
				// instead.
				if (wallets.size() >= 2) {
					walletSelectDialog.show();
				} else {
					Formatter.showToast("Only one wallet.", context);
				}
			}
		});
		// endregion Listeners
	}
}
