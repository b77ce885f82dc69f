/*
 * Robolectric tests of MOLPayment.paymentQuery and of the argument checks shared by the payment
 * entry points. Each query runs against standIn, whose recorded payments and statuses decide the
 * result code given to the listener. The helpers read that code from the result Bundle. Network
 * failure is covered three ways: the service stopped, a socket that never answers, and the device
 * reported offline.
 */
package com.jalbenex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.network.NetworkManager;
import com.jalbenex.payment.flow.AbstractPayment;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentQueryTest extends PaymentTestBase {

    private Bundle query(String referenceId, String paymentId, boolean isShow) {
        // Clearing results first makes awaitResult return this query's Bundle, not one left from
        // an earlier query in the same test.
        results.clear();
        Bundle request = new Bundle();
        request.putString("referenceId", referenceId);
        request.putString("paymentId", paymentId);
        payment.paymentQuery(activity, request, listener, isShow);
        return awaitResult();
    }

    @Test
    public void paidPaymentComesBackWithItsIdAndAmount() {
        // The outcome must not depend on isShow, and each pass records a new payment under its own
        // reference id.
        for (boolean isShow : new boolean[] {false, true}) {
            String paymentId = standIn.recordPayment("ref-paid-" + isShow, 500, "MYR");
            standIn.setStatus(paymentId, "00");

            Bundle result = query("ref-paid-" + isShow, null, isShow);

            // types gathers every paymentType passed back, so its last entry belongs to this pass.
            assertEquals(MOLConst.Action_Query, (int) types.get(types.size() - 1));
            assertEquals(MOLConst.Result_Success, result.getString(MOLConst.B_Key_Result));
            assertEquals(paymentId, result.getString(MOLConst.B_Key_PaymentId));
            assertEquals(500, result.getLong(MOLConst.B_Key_Amount));
        }
    }

    @Test
    public void unpaidUnknownAndWronglySignedQueries() {
        String unpaid = standIn.recordPayment("ref-unpaid", 700, "MYR");
        assertEquals(MOLConst.Result_InComplete, query("ref-unpaid", unpaid, false).getString(MOLConst.B_Key_Result));

        assertEquals(MOLConst.Result_PaymentNotFound_Invalid, query("ref-none", null, true).getString(MOLConst.B_Key_Result));

        // Replacing payment with one built on another secret key makes the same query end in
        // Result_Signature_Invalid.
        payment = new MOLPayment(activity, "not-the-secret", APP_CODE);
        assertEquals(MOLConst.Result_Signature_Invalid, query("ref-unpaid", unpaid, false).getString(MOLConst.B_Key_Result));
    }

    @Test
    public void expiredFailedAndUnreachable() {
        String expired = standIn.recordPayment("ref-expired", 700, "MYR");
        // Status "02" gives an expired payment and "99" below gives a failed one, while "00" in
        // the other tests gives success.
        standIn.setStatus(expired, "02");
        assertEquals(MOLConst.Result_Payment_Expired, query("ref-expired", expired, false).getString(MOLConst.B_Key_Result));
        String failed = standIn.recordPayment("ref-failed", 700, "MYR");
        standIn.setStatus(failed, "99");
        assertEquals(MOLConst.Result_Proceed_Fail, query("ref-failed", failed, false).getString(MOLConst.B_Key_Result));

        // With the service stopped, the request cannot connect, and this is reported as a network
        // failure, not a timeout.
        standIn.stop();
        assertEquals(MOLConst.Result_NetWork_Fail, query("ref-failed", failed, false).getString(MOLConst.B_Key_Result));
    }

    @Test
    public void stalledServiceTimesOut() throws Exception {
        // The socket listens but nothing ever accepts from it, so the connection is made, no reply
        // ever comes, and the read runs into its timeout.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AbstractPayment.setBaseUrl("http://127.0.0.1:" + stalled.getLocalPort() + "/");
            Bundle request = new Bundle();
            request.putString("referenceId", "ref-stalled");
            payment.paymentQuery(activity, request, listener, true);
            // Socket timeouts run on wall-clock time, which the looper's clock cannot move
            // forward, so the test really waits.
            Thread.sleep(20000); // the read timeout
            assertEquals(MOLConst.Result_TimeOut, awaitResult().getString(MOLConst.B_Key_Result));
        }
    }

    @Test
    public void argumentChecksThrow() {
        // Each bad argument throws from the call itself with exactly this message, spacing
        // included, and the final check shows that no result reaches the listener.
        assertMessage("The paymentListener is null.", () -> payment.paymentQuery(activity, order("r", 1), null, true));
        assertMessage("Invalid  Reference Id.", () -> payment.pinPay(activity, order("", 1), listener));
        // Reference ids and customer ids may hold at most 50 characters, so 51 is the first length
        // rejected.
        assertMessage("Invalid  Reference Id.", () -> payment.pinPay(activity, order("r".repeat(51), 1), listener));
        Bundle customer = order("r", 1);
        customer.putString("customerId", "c".repeat(51));
        assertMessage("The customerId's length is exceeds the maximum length(50)!", () -> payment.pinPay(activity, customer, listener));
        Bundle currency = order("r", 1);
        currency.putString("currencyCode", "MY");
        assertMessage("Invalid CurrencyCode", () -> payment.pinPay(activity, currency, listener));
        assertMessage("Invalid amount.", () -> payment.walletPay(activity, order("r", 0), listener));
        assertMessage("Invalid amount.", () -> payment.carrierBilling(activity, order("r", 0), listener));
        assertMessage(" Invalid Application Code.", () -> new MOLPayment(activity, SECRET, "").pinPay(activity, order("r", 1), listener));
        assertMessage("Invalid  SecretKey.", () -> new MOLPayment(activity, "", APP_CODE).pinPay(activity, order("r", 1), listener));
        assertTrue(results.isEmpty());
    }

    private static void assertMessage(String message, org.junit.function.ThrowingRunnable call) {
        assertEquals(message, assertThrows(Exception.class, call).getMessage());
    }

    @Test
    public void noNetworkReportsFailureWithoutCallingTheService() {
        // offline() comes from the base class, and with no active network the query fails before
        // any request reaches the service.
        offline();

        assertEquals(MOLConst.Result_NetWork_Fail, query("ref-offline", null, false).getString(MOLConst.B_Key_Result));
        assertEquals(0, standIn.hits("payments"));
    }

    @Test
    public void networkReceiverFollowsConnectivityBroadcasts() {
        NetworkInfo active = offline();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the receiver, so networkState is
        // updated before the assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkManager.getInstance(activity).networkState.isAvailable());

        online(active);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NetworkManager.getInstance(activity).networkState.isAvailable());
    }
}
