/*
 * Runs pinPay end to end against PayoutStandIn, which knows one card worth 1000 MYR. Each test
 * opens the PIN dialog, types a serial and pin, and follows the alerts through to the listener's
 * Bundle. The server leaves payments at "01" unless setStatus gives "00". Its hit count on
 * payments/pin shows whether a PIN request was ever sent.
 */
package com.jalbenex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.jalbenex.payment.device.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinPaymentTest extends PaymentTestBase {

    @Before
    public void setUpCard() {
        standIn.addPinCard("SER12345", "PIN98765", 1000, "MYR");
    }

    private void start(String referenceId) {
        payment.pinPay(activity, order(referenceId, 1000), listener);
        awaitDialog("mol_pin_input");
    }

    private void submit(String serial, String pin) {
        type("mol_serial_no", serial);
        type("mol_pin_code", pin);
        click("mol_pin_input");
    }

    @Test
    public void paidCardEndsInSuccess() {
        // Keyed by referenceId because the paymentId doesn't exist yet; the server falls back to
        // the referenceId when no status is set for the paymentId.
        standIn.setStatus("ref-pin-paid", "00");
        start("ref-pin-paid");
        assertEquals("Gold pack", text("mol_description"));

        submit("SER12345", "PIN98765");
        awaitDialog("mol_alter_msg");
        // The server charges the card's value of 1000, which is expected to show as MYR 10.00.
        assertTrue(text("mol_alter_msg"), text("mol_alter_msg").contains("MYR 10.00"));
        click("mol_affirm");

        Bundle result = awaitResult();
        assertEquals(MOLConst.Action_PinPay, (int) types.get(0));
        assertEquals(MOLConst.Result_Success, result.getString(MOLConst.B_Key_Result));
        assertEquals("ref-pin-paid", result.getString(MOLConst.B_Key_ReferenceId));
        assertEquals(standIn.paymentFor("ref-pin-paid").paymentId, result.getString(MOLConst.B_Key_PaymentId));
        assertEquals(1000, result.getLong(MOLConst.B_Key_Amount));
    }

    @Test
    public void debugLogKeepsTheCardOut() {
        Bundle order = order("ref-pin-log", 1000);
        // moltest1 is the key that SdkRulesTest shows turning debug logging on, and this test
        // expects a pin-payment log line that includes the customerId.
        order.putString("customerId", "moltest1");
        payment.pinPay(activity, order, listener);
        awaitDialog("mol_pin_input");
        submit("SER12345", "PIN98765");
        awaitDialog("mol_alter_msg");
        // Debug logging is static. Switching it off before the asserts means a failing assert
        // can't leave it on for later tests.
        Logger.debugEnabled = false;

        String logged = ShadowLog.getLogsForTag("====pinpayment====").get(0).msg;
        // The serial and pin are sent as code and pin, and both must appear only masked in the
        // log.
        assertTrue(logged, logged.contains("pin=***") && logged.contains("code=***") && logged.contains("moltest1"));
        assertFalse(logged, logged.contains("PIN98765") || logged.contains("SER12345"));
    }

    @Test
    public void unpaidByDefault() {
        start("ref-pin-unpaid");
        submit("SER12345", "PIN98765");
        awaitDialog("mol_alter_msg");
        // No setStatus is made here, so the server reports "01" and the flow ends InComplete.
        assertEquals("Your payment is in process.", text("mol_alter_msg"));
        click("mol_affirm");
        assertEquals(MOLConst.Result_InComplete, awaitResult().getString(MOLConst.B_Key_Result));
    }

    @Test
    public void wrongCardOffersRetryWithCodeInSandbox() {
        // The base URL stays on the server despite test mode, because the override set in
        // startStandIn wins (see SdkRulesTest). In test mode the error text is expected to carry
        // the server's 40007 code.
        MOLPayment.setTestMode(true);
        standIn.setStatus("ref-pin-retry", "00");
        start("ref-pin-retry");
        submit("SER12345", "WRONG1");

        awaitDialog("mol_alter_msg");
        assertEquals("Invalid serial number and pin combination. Please try again.(40007)", text("mol_alter_msg"));
        assertEquals("RETRY", text("mol_affirm"));
        click("mol_affirm");

        awaitDialog("mol_pin_input");
        submit("SER12345", "PIN98765");
        awaitDialog("mol_alter_msg");
        click("mol_affirm");
        assertEquals(MOLConst.Result_Success, awaitResult().getString(MOLConst.B_Key_Result));
    }

    @Test
    public void cancelAsksFirstAndKeepsTypedInput() {
        start("ref-pin-cancel");
        type("mol_serial_no", "SER12345");
        type("mol_pin_code", "PIN98765");
        Dialog pinDialog = awaitDialog("mol_pin_input");
        back(pinDialog);

        awaitDialog("mol_alter_msg");
        assertEquals("Cancel the payment?", text("mol_alter_msg"));
        // Declining the cancel returns to the PIN form with the typed serial and pin still there.
        click("mol_cancel");

        pinDialog = awaitDialog("mol_pin_input");
        assertEquals("SER12345", text("mol_serial_no"));
        assertEquals("PIN98765", text("mol_pin_code"));
        back(pinDialog);
        awaitDialog("mol_alter_msg");
        click("mol_affirm");

        assertEquals(MOLConst.Result_User_CancelPayment, awaitResult().getString(MOLConst.B_Key_Result));
        // The cancel came before any submit, so no PIN request reached the server.
        assertEquals(0, standIn.hits("payments/pin"));
    }

    @Test
    public void inputChecksSendNothing() {
        start("ref-pin-checks");
        // Each case fails a local check before anything is sent: an empty field, a serial with a
        // hyphen, or a two-character pin.
        String[][] cases = {
                {"", "PIN98765", "Serial Number is required."},
                {"SER12345", "", "Pin is required."},
                {"SER-1", "PIN98765", "Invalid Serial Number."},
                {"SER12345", "PI", "Invalid Pin."},
        };
        for (String[] input : cases) {
            submit(input[0], input[1]);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            // The form must stay open after each refusal so that the next case can type into it.
            assertTrue(awaitDialog("mol_pin_input").isShowing());
        }
        assertEquals(0, standIn.hits("payments/pin"));
    }

    @Test
    public void noNetworkOffersRetry() {
        // The device goes offline before start, so the first submit finds no network.
        NetworkInfo active = offline();
        start("ref-pin-offline");
        submit("SER12345", "PIN98765");

        awaitDialog("mol_alter_msg");
        assertEquals("No internet connection. Please open your internet connection and try again.", text("mol_alter_msg"));
        assertEquals(0, standIn.hits("payments/pin"));

        online(active);
        // With the network back, the affirm button retries the submit, which gives exactly one
        // hit.
        click("mol_affirm");
        await(() -> standIn.hits("payments/pin") == 1);
        awaitDialog("mol_alter_msg");
        // The earlier alert also holds mol_alter_msg, so awaitDialog alone may return before the
        // reply arrives; the text itself is awaited instead.
        await(() -> "Your payment is in process.".equals(text("mol_alter_msg")));
    }
}
