/*
 * Runs walletPay against PayoutStandIn. The login dialog signs in through payments/molpoints/auth,
 * which returns the user's wallets, and the pay dialog then pays from one of them through
 * payments/molpoints/wallet. The server counts one point per hundredth, so an order of 500 needs
 * 500 points.
 */
package com.jalbenex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletPaymentTest extends PaymentTestBase {

    @Before
    public void setUpUser() {
        standIn.addWalletUser("amy@example.com", "secret12");
        // Amy's only wallet is preferred and holds 2000 points, enough for every 500 order in
        // these tests.
        standIn.addWallet("amy@example.com", "MY", "Malaysia", "MYR", 2000, true);
    }

    private void login(String referenceId, String email, String password) {
        payment.walletPay(activity, order(referenceId, 500), listener);
        awaitDialog("mol_wallet_pay");
        type("mol_wallet_email", email);
        type("mol_wallet_pwd", password);
        click("mol_wallet_pay");
    }

    @Test
    public void paidWalletEndsInSuccessAndRemembersTheEmail() {
        standIn.setStatus("ref-wallet-paid", "00");
        login("ref-wallet-paid", "amy@example.com", "secret12");

        awaitDialog("mol_wallet_pays");
        // An order of 500 hundredths is MYR 5.00 and needs 500 points; the 2000-point balance
        // reads as MYR 20.00.
        assertEquals("MYR 5.00", text("mol_pay_points"));
        assertEquals("(amy@example.com)", text("mol_email"));
        assertEquals("500 MOLPoints", text("mol_you_need_points"));
        assertEquals("Balance: 2000 MOLPoints / MYR 20.00", text("mol_balance_state"));
        click("mol_isfolder");
        assertEquals(View.VISIBLE, view("mol_folder_content").getVisibility());
        click("mol_wallet_pays");

        awaitDialog("mol_alter_msg");
        // The server takes points only when the status is "00", so 2000 − 500 leaves 1500 points,
        // shown as MYR 15.00.
        assertTrue(text("mol_alter_msg"), text("mol_alter_msg").endsWith("Remaining balance is 1500 MOLPoints/MYR 15.00."));
        click("mol_affirm");
        Bundle result = awaitResult();
        assertEquals(MOLConst.Action_WalletPay, (int) types.get(0));
        assertEquals(MOLConst.Result_Success, result.getString(MOLConst.B_Key_Result));
        assertEquals(standIn.paymentFor("ref-wallet-paid").paymentId, result.getString(MOLConst.B_Key_PaymentId));
        assertEquals(500, result.getLong(MOLConst.B_Key_Amount));

        String stored = activity.getSharedPreferences("mol_email", 0).getString("mol_email_key", "");
        // The email is expected to be stored in a form that doesn't read as the address, yet it is
        // still refilled as plain text on the next login.
        assertFalse(stored.isEmpty() || stored.contains("amy"));
        payment.walletPay(activity, order("ref-wallet-next", 500), listener);
        awaitDialog("mol_wallet_pay");
        assertEquals("amy@example.com", text("mol_wallet_email"));
        // Only the email is refilled; the password field starts empty.
        assertEquals("", text("mol_wallet_pwd"));
    }

    @Test
    public void otherWalletsRebindAndShortWalletsAreRefused() {
        standIn.addWalletUser("bob@example.com", "secret34");
        standIn.addWallet("bob@example.com", "MY", "Malaysia", "MYR", 300, true);
        // Bob's preferred Malaysia wallet holds 300, too little for 500, while the Singapore
        // wallet holds 900.
        standIn.addWallet("bob@example.com", "SG", "Singapore", "MYR", 900, false);
        login("ref-wallet-two", "bob@example.com", "secret34");

        Dialog payDialog = awaitDialog("mol_wallet_pays");
        assertEquals("Malaysia", text("mol_money_type"));
        // The shortfall of 500 − 300 = 200 is expected to be shown, with paying disabled.
        assertEquals("200 MOLPoints", text("mol_you_own_points"));
        assertFalse(view("mol_wallet_pays").isEnabled());

        click("mol_other_wallets");
        // Position 1 is expected to be Singapore, the second wallet the server lists.
        pick(1);
        assertTrue(payDialog.isShowing());
        // The list dialog was shown after payDialog, so view() would search the list; the pay
        // dialog is searched directly instead.
        assertEquals("Singapore", ((TextView) payDialog.findViewById(id("mol_money_type"))).getText().toString());
        assertTrue(payDialog.findViewById(id("mol_wallet_pays")).isEnabled());

        payDialog.findViewById(id("mol_other_wallets")).performClick();
        pick(0);
        // Picking Malaysia again is refused with a toast, and the list stays open.
        assertEquals("Insufficient Balance.", ShadowToast.getTextOfLatestToast());
        assertTrue(awaitDialog("mol_wallet_select_list").isShowing());
    }

    private void pick(int position) {
        ListView list = (ListView) awaitDialog("mol_wallet_select_list").findViewById(id("mol_wallet_select_list"));
        // Clicks the row through its adapter view, as a tap would, so the item-click listener
        // receives the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void wrongLoginOffersRetry() {
        login("ref-wallet-wrong", "amy@example.com", "wrong999");
        awaitDialog("mol_alter_msg");
        assertEquals("Invalid email or password. Please try again.", text("mol_alter_msg"));
        click("mol_affirm");
        awaitDialog("mol_wallet_pay");
        assertEquals("amy@example.com", text("mol_wallet_email"));
    }

    @Test
    public void unpaidByDefault() {
        login("ref-wallet-unpaid", "amy@example.com", "secret12");
        awaitDialog("mol_wallet_pays");
        click("mol_wallet_pays");
        awaitDialog("mol_alter_msg");
        // No setStatus is made, so the server answers "01" and no points are taken.
        assertEquals("Your payment is in process.", text("mol_alter_msg"));
        click("mol_affirm");
        assertEquals(MOLConst.Result_InComplete, awaitResult().getString(MOLConst.B_Key_Result));
    }

    @Test
    public void cancelOnLoginOrPayEndsInUserCancel() {
        payment.walletPay(activity, order("ref-wallet-cancel", 500), listener);
        back(awaitDialog("mol_wallet_pay"));
        awaitDialog("mol_alter_msg");
        assertEquals("Cancel the payment?", text("mol_alter_msg"));
        click("mol_affirm");
        assertEquals(MOLConst.Result_User_CancelPayment, awaitResult().getString(MOLConst.B_Key_Result));

        // awaitResult reads index 0, so the first cancel's Bundle is cleared before waiting for
        // the second.
        results.clear();
        login("ref-wallet-cancel2", "amy@example.com", "secret12");
        back(awaitDialog("mol_wallet_pays"));
        awaitDialog("mol_alter_msg");
        click("mol_affirm");
        assertEquals(MOLConst.Result_User_CancelPayment, awaitResult().getString(MOLConst.B_Key_Result));
        // Both cancels came before paying, so no wallet payment request was sent.
        assertEquals(0, standIn.hits("payments/molpoints/wallet"));
    }

    @Test
    public void loginChecksSendNothing() {
        payment.walletPay(activity, order("ref-wallet-checks", 500), listener);
        awaitDialog("mol_wallet_pay");
        // The five-character password fails on length and the hyphenated one fails on its
        // characters, both with the same message.
        String[][] cases = {
                {"", "secret12", "Email is required."},
                {"amy@example.com", "", "PassWord is required."},
                {"amy.example.com", "secret12", "Invalid Email Address."},
                {"amy@example.com", "abc12", "Please enter 6 to 20 Numbers or letters of the password."},
                {"amy@example.com", "secret-12", "Please enter 6 to 20 Numbers or letters of the password."},
        };
        for (String[] input : cases) {
            type("mol_wallet_email", input[0]);
            type("mol_wallet_pwd", input[1]);
            click("mol_wallet_pay");
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the cases reached the login request.
        assertEquals(0, standIn.hits("payments/molpoints/auth"));
    }
}
