/*
 * Robolectric tests of the carrier billing flow, driven through its dialogs with a shadowed SIM
 * and SmsManager. Each test starts a payment and types a mobile number, then follows the SMS send
 * result and the status polling against standIn, whose request counts show when each poll happens.
 * Time moves only when the test moves the main looper. Tests therefore wait until the SDK has
 * scheduled its next step, then advance the clock by exact seconds to pin down when each poll
 * fires.
 */
package com.jalbenex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import payout.PayoutStandIn;

@RunWith(RobolectricTestRunner.class)
public class CarrierBillingTest extends PaymentTestBase {
    private static final String CONFIG = "Payments/CarrierBilling/Configuration";
    private ShadowSmsManager sms;

    @Before
    public void setUpSim() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Every test gets this SIM operator, and standIn is given a sample number for "502", its
        // leading digits, which the dialog later shows in mol_phone_num.
        shadowOf(telephony).setSimOperator("50212");
        standIn.setSampleMsisdn("502", "0121234567");
        sms = shadowOf(SmsManager.getDefault());
        // Cleared so that awaitSms cannot return a message left from earlier.
        sms.clearLastSentTextMessageParams();
    }

    private void start(String referenceId) {
        payment.carrierBilling(activity, order(referenceId, 500), listener);
        awaitDialog("mol_paytogo_submit");
    }

    private void submit(String msisdn) {
        type("mol_paytogo_msisdn", msisdn);
        click("mol_paytogo_submit");
    }

    private ShadowSmsManager.TextSmsParams awaitSms() {
        await(() -> sms.getLastSentTextMessageParams() != null);
        return sms.getLastSentTextMessageParams();
    }

    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits until a reply has scheduled the SDK's next step, at least a second ahead. */
    private static void awaitScheduled() {
        // A task more than a second ahead means the reply was handled and the next step queued.
        // Advancing the clock before then would pass that moment before the task exists.
        await(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000);
    }

    /** Waits for poll number n to be answered, which schedules the next one. */
    private void awaitPoll(int n) {
        await(() -> standIn.hits("payments") == n);
        awaitScheduled();
    }

    @Test
    public void paidThroughSmsAndPollingEndsInSuccess() throws Exception {
        start("ref-cb-paid");
        await(() -> "0121234567".equals(text("mol_phone_num")));
        assertTrue(text("mol_paytogo_singin").contains("MYR 5.00"));
        submit("0123456789");

        ShadowSmsManager.TextSmsParams sent = awaitSms();
        PayoutStandIn.Payment made = standIn.paymentFor("ref-cb-paid");
        assertEquals(PayoutStandIn.SHORT_CODE, sent.getDestinationAddress());
        assertEquals("PAY " + made.orderId, sent.getText());
        sent.getSentIntent().send(activity, Activity.RESULT_OK, null);

        // The first poll comes ten seconds after the send reports success: nine seconds bring no
        // request, and the tenth brings poll one.
        advance(9);
        assertEquals(0, standIn.hits("payments"));
        advance(1);
        awaitPoll(1);
        // Poll one saw the payment unpaid, because it is marked paid only now. Poll two, ten
        // seconds later, finds it paid and ends in the success dialog.
        standIn.setStatus(made.paymentId, "00");
        advance(10);
        awaitDialog("mol_alter_msg");
        assertTrue(text("mol_alter_msg"), text("mol_alter_msg").endsWith("(OrderID: " + made.orderId + ")"));
        click("mol_affirm");

        Bundle result = awaitResult();
        assertEquals(MOLConst.Action_Easy2Pay, (int) types.get(0));
        assertEquals(MOLConst.Result_Success, result.getString(MOLConst.B_Key_Result));
        assertEquals(made.paymentId, result.getString(MOLConst.B_Key_PaymentId));
        assertEquals(500, result.getLong(MOLConst.B_Key_Amount));

        // The second payment shows the number typed last time already filled in, and the
        // configuration is still fetched only once across both starts.
        start("ref-cb-next");
        assertEquals("0123456789", text("mol_paytogo_msisdn"));
        assertEquals("0121234567", text("mol_phone_num"));
        assertEquals(1, standIn.hits(CONFIG));
    }

    @Test
    public void sandboxTestNumberSkipsTheSms() {
        MOLPayment.setTestMode(true);
        standIn.setStatus("ref-cb-sandbox", "00");
        start("ref-cb-sandbox");
        submit("12345678");
        // In test mode this number goes straight to the carrierbilling request with no SMS, and
        // the first poll then follows after five seconds instead of ten.
        await(() -> standIn.hits("payments/carrierbilling") == 1);
        awaitScheduled();

        advance(4);
        assertEquals(0, standIn.hits("payments"));
        advance(1);
        awaitDialog("mol_alter_msg");
        click("mol_affirm");
        assertEquals(MOLConst.Result_Success, awaitResult().getString(MOLConst.B_Key_Result));
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void stillUnpaidAfterFiveMinutesIsIncomplete() {
        start("ref-cb-unpaid");
        submit("0123456789");
        awaitSms();
        // These are the seconds between polls: two of 10, two of 20, then eight of 30, which makes
        // 300 seconds and twelve polls. Each pass checks that poll n has not happened one second
        // early, then that it does happen.
        long[] ladder = {10, 10, 20, 20, 30, 30, 30, 30, 30, 30, 30, 30};
        for (int poll = 1; poll < ladder.length; poll++) {
            advance(ladder[poll - 1] - 1);
            assertEquals(poll - 1, standIn.hits("payments"));
            advance(1);
            awaitPoll(poll);
        }
        // The last 30 seconds bring poll twelve, and with the payment still unpaid the flow stops
        // and shows the incomplete dialog.
        advance(30);
        awaitDialog("mol_alter_msg");
        assertEquals(ladder.length, standIn.hits("payments"));
        click("mol_affirm");
        assertEquals(MOLConst.Result_InComplete, awaitResult().getString(MOLConst.B_Key_Result));
    }

    @Test
    public void failedSmsOffersRetry() throws Exception {
        start("ref-cb-failed");
        submit("0123456789");
        PendingIntent sentIntent = awaitSms().getSentIntent();
        // Cleared so that the awaitSms after the retry waits for a new message instead of
        // returning this one.
        sms.clearLastSentTextMessageParams();
        sentIntent.send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);

        awaitDialog("mol_alter_msg");
        assertEquals("SMS Messages Fail to Send\uff0cPlease Retry.", text("mol_alter_msg"));
        // No polling starts after a failed send, even though the usual first-poll delay has long
        // passed.
        advance(30);
        assertEquals(0, standIn.hits("payments"));
        click("mol_affirm");
        assertNotNull(awaitSms());
    }

    @Test
    public void noSimAndPhoneChecks() {
        start("ref-cb-checks");
        String[][] cases = {
                {"", "Mobile number is required."},
                {"012345678", "Invalid mobile number."},
                {"012345678901", "Invalid mobile number."},
                {"22345678", "Invalid mobile number."},
        };
        for (String[] input : cases) {
            // Each rejected input raises a toast and empties the field: empty, nine digits, twelve
            // digits, and eight digits not starting with 0.
            submit(input[0]);
            assertEquals(input[1], ShadowToast.getTextOfLatestToast());
            assertEquals("", text("mol_paytogo_msisdn"));
        }
        assertEquals(0, standIn.hits("payments/carrierbilling"));
        // Test mode accepts the same eight-digit number that was just rejected.
        MOLPayment.setTestMode(true);
        submit("22345678");
        await(() -> standIn.hits("payments/carrierbilling") == 1);

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With the SIM absent, the call throws at once instead of opening the dialog.
        Exception noSim = assertThrows(Exception.class, () -> payment.carrierBilling(activity, order("ref-cb-nosim", 500), listener));
        assertEquals("No SIM Card available. User not allowed to proceed.", noSim.getMessage());
    }
}
