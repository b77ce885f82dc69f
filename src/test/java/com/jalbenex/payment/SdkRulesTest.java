/*
 * Checks SDK helpers directly, without dialogs or a server: request signing, error parsing and
 * normalising, the debug-log switch, base URL choice, JSON escaping and status-date formatting.
 */
package com.jalbenex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.jalbenex.payment.device.Logger;
import com.jalbenex.payment.device.SignatureUtils;
import com.jalbenex.payment.flow.AbstractPayment;
import com.jalbenex.payment.model.PayData;
import com.jalbenex.payment.model.PaymentResult;
import com.jalbenex.payment.model.PaymentStatusRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void signatureSortsByKeyAndSkipsNullValues() {
        Map<String, String> signed = new HashMap<>();
        signed.put("b", "2");
        signed.put("a", "1");
        signed.put("c", null);
        signed.put("d", "null");
        Map<String, String> sent = new LinkedHashMap<>();
        sent.put("note", "a b&c");
        // The keys sort to a, b, c, d, and c (null) and d ("null") are left out, so the signed
        // text is "1" + "2" + "key".
        String expected = SignatureUtils.md5Hex("12key");

        // Only the sent map goes into the query, form-encoded (space as +, & as %26), and the
        // signature over the signed map follows it.
        assertEquals("note=a+b%26c&signature=" + expected, SignatureUtils.buildSignedQuery(signed, sent, "key"));
        assertTrue(SignatureUtils.verifySignature(signed, "key", expected));
        assertFalse(SignatureUtils.verifySignature(signed, "other", expected));
    }

    @Test
    public void errorMessagesAreParsedAndNormalized() {
        PaymentResult result = new PaymentResult("A10002", "User cancel the payment.");
        // The leading "(code)" is split off the message into resultCode, and the rest becomes
        // resultInfo.
        result.parseResponse("{\"message\":\"(40007) Invalid pin.\"}");
        assertEquals("40007", result.resultCode);
        assertEquals("Invalid pin.", result.resultInfo);

        result.parseResponse("{\"message\":\"(40005) Channel.\"}");
        // Code 40005 is expected to normalise to the generic SDK error code and message.
        result.normalizeResult();
        assertEquals(MOLConst.Result_SDK_Error, result.resultCode);
        assertEquals("MOL SDK error.", result.resultInfo);

        result.parseResponse("{\"message\":\"(40103) Bad signature.\"}");
        // Code 40103 keeps its code but gets the secret-key message.
        result.normalizeResult();
        assertEquals("40103", result.resultCode);
        assertEquals("Invalid secret key.", result.resultInfo);

        // Text that isn't JSON leaves the previous code in place.
        result.parseResponse("not json");
        assertEquals("40103", result.resultCode);
    }

    @Test
    public void onlyTheTestKeyTurnsDebugLoggingOn() {
        // The flag is static, so it is forced off first.
        Logger.debugEnabled = false;
        AbstractPayment.applyTestKey("other");
        Logger.log("rules", "hidden");
        AbstractPayment.applyTestKey("moltest1");
        Logger.log("rules", "shown");
        // An empty key doesn't switch logging back off, so two of the three lines are logged.
        AbstractPayment.applyTestKey("");
        Logger.log("rules", "still shown");

        assertEquals(2, ShadowLog.getLogsForTag("rules").size());
        assertEquals("shown", ShadowLog.getLogsForTag("rules").get(0).msg);
    }

    @Test
    public void baseUrlFollowsSandboxUnlessOverridden() {
        // An empty override lets test mode pick the URL; any other value wins in both modes.
        AbstractPayment.setBaseUrl("");
        MOLPayment.setTestMode(true);
        assertEquals("https://sandbox.api.zentra.example/payout/", AbstractPayment.getBaseUrl());
        MOLPayment.setTestMode(false);
        assertEquals("https://api.zentra.example/payout/", AbstractPayment.getBaseUrl());
        AbstractPayment.setBaseUrl("http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/", AbstractPayment.getBaseUrl());
    }

    @Test
    public void requestJsonKeepsQuotesAndLineBreaksInValues() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", "amy \"a\\b\"\nsecond");
        // The quote, backslash and newline must survive escaping and parse back unchanged.
        assertEquals("amy \"a\\b\"\nsecond", new JSONObject(PayData.toJson(map)).getString("username"));
    }

    @Test
    public void statusDatesLoseTheirFractionButKeepTheirZone() {
        Bundle bundle = new Bundle();
        new PaymentStatusRequest("{\"paymentStatusDate\":\"2026-12-16T10:15:30.250+08:00\"}").fillBundle(bundle);
        // The fraction is dropped and the offset kept; the second case has no offset, so Z is
        // added. The bundle is reused, and the second call overwrites the key.
        assertEquals("2026-12-16T10:15:30+08:00", bundle.getString("paymentStatusDate"));

        new PaymentStatusRequest("{\"paymentStatusDate\":\"2026-12-16T10:15:30.250\"}").fillBundle(bundle);
        assertEquals("2026-12-16T10:15:30Z", bundle.getString("paymentStatusDate"));
    }
}
