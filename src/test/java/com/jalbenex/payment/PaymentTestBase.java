/*
 * Gives each payment test its own PayoutStandIn server, an SDK aimed at it and a Robolectric
 * Activity, then drives the SDK's dialogs by view name. The SDK answers on other threads, so await
 * polls while idling the main looper. The helpers view, text, type and click all act on
 * ShadowDialog's latest dialog. The listener appends every callback to types and results.
 */
package com.jalbenex.payment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalbenex.payment.device.ResourceUtils;
import com.jalbenex.payment.dialog.PinInputDialog;
import com.jalbenex.payment.flow.AbstractPayment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import payout.PayoutStandIn;

/**
 * Starts the payout stand-in, points the SDK at it and gives each test a host Activity, a
 * MOLPayment and a listener that records what the SDK hands back.
 */
public abstract class PaymentTestBase {
    /**
     * The same code and secret reach both PayoutStandIn and MOLPayment; the server refuses any
     * request whose applicationCode differs, or whose signature was made with another secret.
     */
    static final String APP_CODE = "app-001";
    static final String SECRET = "secret-001";

    protected PayoutStandIn standIn;
    protected Activity activity;
    protected MOLPayment payment;
    /**
     * JUnit 4 builds a new instance for each test, so these lists start empty every time.
     * awaitResult reads index 0, so a test waiting for a second callback must clear results first.
     */
    protected final List<Bundle> results = new ArrayList<>();
    protected final List<Integer> types = new ArrayList<>();
    protected final PaymentListener listener = (type, result) -> {
        types.add(type);
        results.add(result);
    };

    @Before
    public void startStandIn() throws Exception {
        standIn = new PayoutStandIn(APP_CODE, SECRET);
        AbstractPayment.setBaseUrl(standIn.baseUrl());
        // Test mode and saved PIN input are static, so resetting them here undoes what an earlier
        // test set, such as test mode turned on.
        MOLPayment.setTestMode(false);
        PinInputDialog.clearSavedInput();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        payment = new MOLPayment(activity, SECRET, APP_CODE);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /**
     * Amounts are in hundredths of the currency: the tests expect 1000 to show as MYR 10.00 and
     * 500 as MYR 5.00.
     */
    protected static Bundle order(String referenceId, long amount) {
        Bundle order = new Bundle();
        order.putString("referenceId", referenceId);
        order.putString("currencyCode", "MYR");
        order.putLong("amount", amount);
        order.putString("description", "Gold pack");
        return order;
    }

    /** Takes the device offline; returns the network to bring back with online. */
    protected NetworkInfo offline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return active;
    }

    protected void online(NetworkInfo active) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
    }

    /** Runs the main looper until the condition holds, while the SDK's threads talk to the stand-in. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time, because the HTTP replies arrive on real
        // threads that Robolectric's clock doesn't drive.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs whatever the SDK's threads posted to the main looper before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Bundle awaitResult() {
        await(() -> !results.isEmpty());
        // Always returns the first callback, even after more have arrived.
        return results.get(0);
    }

    /** Waits for the latest dialog to be one holding the named view, and returns it. */
    protected Dialog awaitDialog(String viewName) {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Requiring the named view tells apart dialogs shown one after another, such as the
            // PIN form and the alert that follows it. isShowing passes over a dismissed dialog
            // that is still the latest.
            return dialog != null && dialog.isShowing() && dialog.findViewById(id(viewName)) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    protected int id(String name) {
        return ResourceUtils.getViewId(activity, name);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String name) {
        // Searches only the latest dialog; a name not in it gives null, and callers then fail with
        // a NullPointerException.
        return (T) ShadowDialog.getLatestDialog().findViewById(id(name));
    }

    protected String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    protected void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    protected static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    protected void click(String name) {
        view(name).performClick();
        // Idling runs the work the click posted, so a toast check made right after sees the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
