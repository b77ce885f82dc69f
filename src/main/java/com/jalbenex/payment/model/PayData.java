/*
 * Base request model shared by all payment payloads. Each instance holds an application code,
 * reference id, version and signature, while a single static secret key is shared by every
 * instance. An instance can be built from a JSON string, from an application code and secret key,
 * or by copying another PayData. getBaseParams and getParams produce string maps that subclasses
 * override to add fields, and toJson renders such a map as a JSON object string. isValid checks
 * the credentials, throwing instead of returning false.
 */
package com.jalbenex.payment.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.network.NetworkManager;
import com.jalbenex.payment.flow.ListenerWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PayData {
    /**
     * These are the wire field names used as map keys and JSON keys by this class and its
     * subclasses.
     */
    public static final String KEY_APPLICATION_CODE = "applicationCode";
    public static final String KEY_REFERENCE_ID = "referenceId";
    public static final String KEY_VERSION = "version";
    public static final String KEY_SIGNATURE = "signature";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_CUSTOMER_ID = "customerId";
    public static final String KEY_CODE = "code";
    public static final String KEY_PIN = "pin";
    public static final String KEY_CURRENCY_CODE = "currencyCode";
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_CLIENT_INFO = "clientInfo";
    public static final String KEY_PAYMENT_ID = "paymentId";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_PAYMENT_STATUS_CODE = "paymentStatusCode";
    public static final String KEY_PAYMENT_STATUS_DATE = "paymentStatusDate";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_HASHED_PASSWORD = "hashedPassword";
    public static final String KEY_AUTH_TOKEN = "authToken";
    public static final String KEY_WALLETS = "wallets";
    public static final String KEY_WALLET_REGION_ID = "walletRegionId";
    public static final String KEY_WALLET = "wallet";
    public static final String KEY_CARRIER_CODE = "carrierCode";
    public static final String KEY_MSISDN = "msisdn";
    public static final String KEY_MS_ISDN = "msIsdn";
    public static final String KEY_ORDER_ID = "orderId";

    /**
     * "v1" stays in place unless the JSON constructor finds a version key.
     */
    public static final String DEFAULT_VERSION = "v1";

    public static final String KEY_SHORT_CODE = "shortCode";
    public static final String KEY_MO_TEXT = "moText";
    public static final String KEY_VERIFICATION_CODE = "verificationCode";

    private String applicationCode;//商家
    private String referenceId; // 序列号
    private String version = DEFAULT_VERSION; // 版本
    private String signature;
    /**
     * This is static, so the most recent PayData(applicationCode, secretKey) call sets it for
     * every instance. The copy constructor does not copy it.
     */
    private static String secretKey;

    /**
     * Fields are read one at a time, so a failure partway through keeps the fields already read.
     * Malformed JSON leaves every field null except version, which stays "v1".
     */
    public PayData(String payData) {
        try {
            JSONObject json = new JSONObject(payData);
            if (json.has(KEY_APPLICATION_CODE)) {
                applicationCode = json.getString(KEY_APPLICATION_CODE);
            }
            if (json.has(KEY_REFERENCE_ID)) {
                referenceId = json.getString(KEY_REFERENCE_ID);
            }
            if (json.has(KEY_SIGNATURE)) {
                signature = json.getString(KEY_SIGNATURE);
            }
            if (json.has(KEY_VERSION)) {
                version = json.getString(KEY_VERSION);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The reference id stays null until setReferenceId is called.
     */
    public PayData(String applicationCode, String secretKey) {
        this.applicationCode = applicationCode;
        PayData.secretKey = secretKey;
    }

    /**
     * The field initializer has already run, so a null source leaves every field null except
     * version, which is "v1".
     */
    public PayData(PayData source) {
        if (source == null) {
            return;
        }
        this.applicationCode = source.applicationCode;
        this.referenceId = source.referenceId;
        this.version = source.version;
        this.signature = source.signature;
    }

    public final void setReferenceId(String id) {
        this.referenceId = id;
    }


    /**
     * Returns true or throws; it never returns false. It requires a non-null listener and an
     * application code and secret key each 1 to 50 characters long. Example: a 51-character key
     * throws "Invalid  SecretKey.".
     */
    public final boolean isValid(ListenerWrapper listener) {
        if (listener == null) {
            throw sneakyThrow(new Exception("The paymentListener is null."));
        }

        if ((TextUtils.isEmpty(applicationCode)) || (applicationCode.length() > 50)) {
            throw sneakyThrow(new Exception(" Invalid Application Code."));
        }

        if ((TextUtils.isEmpty(secretKey)) || (secretKey.length() > 50)) {
            throw sneakyThrow(new Exception("Invalid  SecretKey."));
        }


        return true;
    }

    /**
     * The application code and version are always put, even when null, while the reference id is
     * left out when empty.
     */
    public HashMap getBaseParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_APPLICATION_CODE, applicationCode);
        if (!TextUtils.isEmpty(referenceId)) {
            map.put(KEY_REFERENCE_ID, referenceId);
        }
        map.put(KEY_VERSION, version);
        return map;
    }

    /**
     * Always holds just these two entries; because the method is final, subclasses cannot add
     * fields to it.
     */
    public final HashMap getMinimalParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_APPLICATION_CODE, applicationCode);
        map.put(KEY_VERSION, version);
        return map;
    }

    /**
     * The call to getBaseParams is dispatched virtually, so a subclass override of getBaseParams
     * shows through here.
     */
    public HashMap getParams() {
        return getBaseParams();
    }

    public String toJsonString() {
        return toJson(getParams());
    }


    public final String getReferenceId() {
        return this.referenceId;
    }


    public final String getSignature() {
        return this.signature;
    }


    // ############################ Static Methods ############################ //

    public static String toJson(HashMap map) {
        // Builds the JSON by hand: each entry appends key":"quoted value and then a comma and
        // opening quote for the next key. The final replace swaps the trailing comma and quote for
        // "}". Example: a map {a=1} becomes {  "a":"1"}, and an empty map becomes { }. Only values
        // are escaped, through JSONObject.quote; keys are written raw. Entry order follows HashMap
        // iteration, and a null map throws.
        StringBuffer sb = new StringBuffer();
        sb.append("{  \"");
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) map.entrySet()) {
            sb.append(entry.getKey()).append("\":").append(JSONObject.quote(entry.getValue())).append(",\"");
        }
        sb.replace(sb.length() - 2, sb.length(), "}");
        return sb.toString();
    }


    public static boolean isNetworkAvailable(Context context) {
        // refresh is called before the state is read, so the answer reflects the network state at
        // call time.
        NetworkManager.refresh(context);
        return NetworkManager.getInstance(context).networkState.isAvailable();
    }

    public static String getSecretKey() {
        return secretKey;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
