/*
 * Validates payment requests and starts one of four payment flows, all sharing a single PayData
 * and a single ListenerWrapper. The constructor prepares NetworkManager and DeviceInfo and stores
 * the application code and secret key in basePayData. Each public pay method reads referenceId
 * from the request Bundle and runs commonCheck, which attaches the caller's listener and validates
 * context, reference id and credentials. It then runs method-specific checks, stamps the reference
 * id onto basePayData and constructs the flow object with the shared listener wrapper. Validation
 * failures are thrown as exceptions through sneakyThrow rather than reported to the listener.
 */
package com.jalbenex.payment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.network.NetworkManager;
import com.jalbenex.payment.device.DeviceInfo;
import com.jalbenex.payment.flow.AbstractPayment;
import com.jalbenex.payment.flow.CarrierBillingPayment;
import com.jalbenex.payment.flow.ListenerWrapper;
import com.jalbenex.payment.flow.PinPayment;
import com.jalbenex.payment.flow.QueryPaymentTask;
import com.jalbenex.payment.flow.WalletPaymentTask;
import com.jalbenex.payment.model.PayData;

public class MOLPayment {

    /**
     * A single wrapper serves every call; commonCheck attaches the current call's context and
     * listener to it before the remaining validation runs.
     */
    private ListenerWrapper mSelfListener = new ListenerWrapper();
    /**
     * The same instance is reused across calls: setReferenceId overwrites its reference id just
     * before each flow object is constructed with it.
     */
    private PayData basePayData;

    /**
     * The secret key ends up in a static PayData field, so constructing another MOLPayment
     * replaces the key every PayData reads.
     */
    public MOLPayment(Context context, String secretKey, String applicationCode) {
        NetworkManager.getInstance(context);
        DeviceInfo.init(context);
        basePayData = new PayData(applicationCode, secretKey);
    }


    public void pinPay(Context context, Bundle reqParams, PaymentListener paymentListener) {
        String referenceId = reqParams.getString("referenceId");
        // commonCheck runs first, so a null or empty reference id, or one over 50 characters,
        // throws before any method-specific check.
        if (commonCheck(context, paymentListener, MOLConst.Action_PinPay, referenceId)) {
            // Pin payment skips checkAmount, and checkCustomID accepts an empty currency code for
            // this action.
            if (checkCustomID(MOLConst.Action_PinPay, reqParams)) {

                basePayData.setReferenceId(referenceId);

                new PinPayment(context, basePayData, reqParams, mSelfListener);
            }
        }
    }


    public void walletPay(Context context, Bundle reqParams, PaymentListener paymentListener) {
        String referenceId = reqParams.getString("referenceId");
        if (commonCheck(context, paymentListener, MOLConst.Action_WalletPay, referenceId)) {
            // The && short-circuits, so the amount is checked only after the customer id and
            // currency code pass.
            if (checkCustomID(MOLConst.Action_WalletPay, reqParams) &&
                    checkAmount(reqParams)) {
                basePayData.setReferenceId(referenceId);
                new WalletPaymentTask(context, basePayData, reqParams, mSelfListener);
            }
        }
    }


    public void carrierBilling(Context context, Bundle reqParams, PaymentListener paymentListener) {
        String referenceId = reqParams.getString("referenceId");
        if (commonCheck(context, paymentListener, MOLConst.Action_Easy2Pay, referenceId)) {
            // The SIM check runs last, so a device without a ready SIM still reports earlier
            // validation errors first.
            if (checkCustomID(MOLConst.Action_Easy2Pay, reqParams) &&
                    checkAmount(reqParams) &&
                    checkSIMCard(context)) {
                basePayData.setReferenceId(referenceId);

                new CarrierBillingPayment(context, basePayData, reqParams, mSelfListener);
            }
        }
    }


    public void paymentQuery(Context context, Bundle reqParams, PaymentListener paymentListener, boolean isShow) {
        String referenceId = reqParams.getString("referenceId");
        // The fixed "tttt" makes the reference id checks in commonCheck pass whatever the Bundle
        // holds. The Bundle's referenceId, even if null, is then stored as it is. Query also skips
        // checkCustomID, so applyTestKey is not called on this path.
        if (commonCheck(context, paymentListener, MOLConst.Action_Query, "tttt")) {
            basePayData.setReferenceId(referenceId);
            new QueryPaymentTask(context, basePayData, reqParams, mSelfListener, isShow);
        }
    }


    /**
     * This is a static call into AbstractPayment, so it applies to every MOLPayment instance, not
     * just one.
     */
    public static void setTestMode(boolean isSandbox) {
        AbstractPayment.setSandbox(isSandbox);
    }


    private void screenOrientationFix(Context context) {
    }

    /**
     * The listener is attached before the context null check runs. Example: a 51-character
     * reference id throws "Invalid  Reference Id.".
     */
    private boolean commonCheck(Context context, PaymentListener paymentListener, int paymentMethod, String referenceId) {
        if (paymentListener == null) {
            throw sneakyThrow(new Exception("The paymentListener is null."));
        }
        this.mSelfListener.attach(context, paymentListener);
        if (context == null) {
            throw sneakyThrow(new Exception("The context is null."));
        }
        if (TextUtils.isEmpty(referenceId)) {
            throw sneakyThrow(new Exception("Invalid  Reference Id."));
        }
        if (referenceId.length() > 50) {
            throw sneakyThrow(new Exception("Invalid  Reference Id."));
        }
        // PayData.isValid throws on a bad application code or secret key rather than returning
        // false, so in practice this method either returns true or throws.
        if (!basePayData.isValid(mSelfListener)) {
            return false;
        }
        return true;
    }


    private boolean checkAmount(Bundle reqParams) {
        // Bundle.getLong returns 0 when the key is absent or holds another type, so a missing
        // amount also throws "Invalid amount.".
        long amount = reqParams.getLong("amount");
        if (amount <= 0L) {
            throw sneakyThrow(new Exception("Invalid amount."));
        }
        return true;
    }


    private boolean checkCustomID(int paymentMethod, Bundle reqParams) {
        String customerId = reqParams.getString("customerId");
        // customerId is optional: a null or empty value passes, and only a non-empty value over 50
        // characters throws.
        if ((!TextUtils.isEmpty(customerId)) &&
                (customerId.length() > 50)) {
            throw sneakyThrow(new Exception("The customerId's length is exceeds the maximum length(50)!"));
        }
        // This runs for pin, wallet and carrier requests, after the length check and before the
        // currency check.
        AbstractPayment.applyTestKey(customerId);

        String currencyCode = reqParams.getString("currencyCode");
        // An empty currency code is only allowed for pin payment. Any non-empty code must be
        // exactly 3 characters: "MYR" passes, "MY" or "MYRR" throws.
        if (TextUtils.isEmpty(currencyCode)) {
            if ((paymentMethod == MOLConst.Action_WalletPay) || (paymentMethod == MOLConst.Action_Easy2Pay)) {
                throw sneakyThrow(new Exception("Invalid CurrencyCode"));
            }
        } else if (currencyCode.length() != 3) {
            throw sneakyThrow(new Exception("Invalid CurrencyCode"));
        }
        return true;
    }


    private boolean checkSIMCard(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts, so an absent, locked or unknown SIM state throws; the
        // method never returns false.
        boolean isSIM = telManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        if (!isSIM) {
            throw sneakyThrow(new Exception("No SIM Card available. User not allowed to proceed."));
        }
        return isSIM;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
