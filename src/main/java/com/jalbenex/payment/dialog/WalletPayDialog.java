package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenex.payment.device.PaymentUtils;
import com.jalbenex.payment.device.ResourceUtils;
import com.jalbenex.payment.flow.PaymentListener;
import com.jalbenex.payment.model.WalletOption;
import com.jalbenex.payment.model.WalletQueryData;

import java.util.ArrayList;

/**
 * Displays the wallet payment dialog box showing options for making payments.
 * Allows users to choose between different wallets and select the preferred wallet.
 */
public final class WalletPayDialog extends BaseDialog {

    /** View inflater used to create layouts from XML. */
    private LayoutInflater inflater;
    /** The view containing all dialog components. */
    private View view;
    /** List of available wallet options. */
    ArrayList wallets = new ArrayList();
    /** Text view displaying the user name. */
    private TextView email;
    /** Layout containing the button for other wallets. */
    private RelativeLayout otherWalletsLayout;
    /** Layout toggling the collapsible content. */
    private RelativeLayout folderLayout;
    /** Collapsible content container. */
    LinearLayout folderContent;
    /** Button to initiate payment process. */
    private Button payButton;
    /** Button image for folding/unfolding the content. */
    ImageButton folderImage;
    /** Text view shown together with the collapsible content. */
    TextView pointOperator;
    /** Text view displaying other wallets option. */
    private TextView otherWallets;
    /** Text view showing the payment amount. */
    private TextView payPoints;
    /** Text view showing currently selected money type. */
    private TextView moneyType;
    /** Text view showing the points still missing for the payment. */
    private TextView ownPoints;
    /** Text view showing points required for payment. */
    private TextView needPoints;
    /** Additional description text. */
    private TextView descriptionText;
    /** Text view showing wallet balance status. */
    private TextView balanceState;
    /** Reference to the sub-dialog for wallet selection. */
    WalletSelectDialog walletDialog;
    /** Container for balance-related information. */
    private LinearLayout balanceLayout;
    /** Current selected wallet option. */
    private WalletOption selectedWallet;
    /** Status of the folder layout (visible/hidden). */
    int folderVisibility;
    /** Description text provided during construction. */
    private String description;
    /** User query data containing wallet information. */
    private WalletQueryData user;

    /**
     * Creates a new wallet payment dialog with specified configuration.
     * Initializes all UI components and sets up listeners for user interactions.
     * 
     * @param context      the application context
     * @param callback     payment listener for transaction events
     * @param user         wallet query data with user information
     * @param description  payment description
     */
    public WalletPayDialog(Context context, PaymentListener callback,
                           WalletQueryData user, String description) {
        // BaseDialog receives the same callback that PayButtonListener later uses to submit the
        // payment.
        super(context, callback);

        inflater = LayoutInflater.from(context);
        this.user = user;
        this.description = description;
        view = inflater.inflate(ResourceUtils.getLayoutId(context, "mol_wall_pay"), null);

        folderLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId(context, "mol_isfolder"));
        folderContent = (LinearLayout) view.findViewById(ResourceUtils.getViewId(context, "mol_folder_content"));
        folderImage = (ImageButton) view.findViewById(ResourceUtils.getViewId(context, "mol_folder_image"));
        otherWallets = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_other_wallets"));
        payPoints = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_pay_points"));
        email = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_email"));
        payButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "mol_wallet_pays"));
        descriptionText = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_descriptionId"));
        needPoints = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_you_need_points"));
        ownPoints = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_you_own_points"));
        otherWalletsLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId(context, "mol_other_wallets_btn"));
        balanceLayout = (LinearLayout) view.findViewById(ResourceUtils.getViewId(context, "mol_is_banlance"));
        balanceState = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_balance_state"));
        pointOperator = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_point_opertor"));
        moneyType = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_money_type"));
        setContentView(view);
        // This must run before the null check below, because it loads selectedWallet and replaces
        // the wallets list.
        refreshWallets();
        // With no preferred wallet, the dialog skips binding and walletDialog stays null. The pay
        // button then keeps whatever state the layout gives it.
        if (selectedWallet != null) {
            bindData(context);
            // The select dialog gets the same list object held in wallets. The adapter's
            // setPreferred calls therefore change these WalletOption objects, and
            // PayCancelCallback re-runs bindData afterwards to read the new preferred wallet.
            walletDialog = new WalletSelectDialog(context, wallets, new PayCancelCallback(this,context));
        }
        // These listeners are attached even when no preferred wallet was found.
        folderLayout.setOnClickListener(new FolderToggleListener(this,context));
        payButton.setOnClickListener(new PayButtonListener(this,callback));
        otherWallets.setOnClickListener(new OtherWalletsListener(this, context));
    }

    /**
     * Loads the wallets, user name, description and preferred wallet,
     * and shows the other-wallets button only when there is more than one wallet.
     */
    private void refreshWallets() {
        // This replaces the empty list the field starts with. A null list from the user would
        // throw at the size check below.
        wallets = user.getWallets();
        // The user name is shown in parentheses, e.g. "(name)".
        email.setText("(" + user.getUserName() + ")");
        descriptionText.setText(description);
        selectedWallet = user.getPreferredWallet();
        // The other-wallets row needs at least two wallets. OtherWalletsListener uses the same
        // threshold.
        if (wallets.size() > 1) {
            otherWalletsLayout.setVisibility(View.VISIBLE);
        } else {
            otherWalletsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds wallet data to the dialog UI components.
     * 
     * @param context dialog context
     */
    final void bindData(Context context) {
        // The preferred wallet is read again on every call, because the select dialog may have
        // moved the preferred flag since construction.
        selectedWallet = user.getPreferredWallet();
        wallets = user.getWallets();
        // This requires a preferred wallet; if getPreferredWallet returns null, this line throws.
        moneyType.setText(user.getPreferredWallet().getName());
        payPoints.setText(user.getCurrencyCode() + " " + PaymentUtils.formatMoney(user.getAmount()));
        email.setText("(" + user.getUserName() + ")");
        descriptionText.setText(description);
        needPoints.setText(PaymentUtils.formatCount(selectedWallet.getPayablePoints()) + " MOLPoints");
        // The shortfall is payable points minus balance. For example, 500 payable and 320 in the
        // balance leaves 180 missing, so the balance row is shown and paying is disabled. A result
        // of zero or less enables the pay button and shows "0 MOLPoints".
        if (selectedWallet.getPayablePoints() - selectedWallet.getPointsBalance() > 0) {
            ownPoints.setText(PaymentUtils.formatCount(selectedWallet.getPayablePoints() - selectedWallet.getPointsBalance()) + " MOLPoints");
            balanceLayout.setVisibility(View.VISIBLE);
            payButton.setEnabled(false);
            payButton.setBackgroundResource(ResourceUtils.getDrawableId(context, "mol_btn_unable"));
        } else {
            ownPoints.setText("0 MOLPoints");
            balanceLayout.setVisibility(View.GONE);
            payButton.setEnabled(true);
            payButton.setBackgroundResource(ResourceUtils
                    .getDrawableId(context, "mol_btn_bg"));
        }
        // This reads, e.g., "Balance: 320 MOLPoints / " followed by the wallet's currency code and
        // formatted amount.
        balanceState.setText("Balance: " + PaymentUtils.formatCount(selectedWallet.getPointsBalance()) + " MOLPoints / " + 
                selectedWallet.getCurrencyCode() + " " + PaymentUtils.formatMoney(selectedWallet.getAmountBalance()));
    }

}
