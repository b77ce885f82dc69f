/*
 * Collects device identifiers once into static fields and attaches them to outgoing HTTP requests
 * and to a JSON device record. init must run first; until then the fields keep their defaults
 * (empty identifiers, API level 0, en/US). Requests receive the identifiers as URL query
 * parameters, headers or name-value pairs under the keys sjid, imei and imsi, with sjid carrying
 * the model name. buildInfoJson adds a token whose salt offset is encoded in its prefix, and
 * verifyToken recomputes the digest from the same TOKEN_TABLE.
 */
package com.jalbenex.payment.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class DeviceInfo {

    public static final String SDK_VERSION = "1.2.3";

    public static final int SUCCESS_CODE = 1;

    public static final int ERROR_CODE = -9999;

    /**
     * Token salts are 8-character slices of this string, taken at the offset written in the
     * token's hex prefix.
     */
    private static final String TOKEN_TABLE = "TOKEN_SALT_PLACEHOLDER";

    private static String imei = "";

    private static String imsi = "";

    private static String phoneId = "";

    private static String androidId = "";

    private static String serialNo = "";

    private static int androidApiLevel = 0;

    private static String language = "en";

    private static String country = "US";

    /**
     * Set only at the end of init, so a call that throws partway leaves it false and a later call
     * starts over.
     */
    private static boolean initialized = false;

    private static boolean isInitialized() {
        return initialized;
    }

    public static boolean init(Context context) {
        // Makes init idempotent: identifiers are read from the device only on the first successful
        // call.
        if (initialized) {
            return initialized;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneId = getModel();
        imei = getImei(tm);
        imsi = tm.getSubscriberId();
        androidId = getAndroidId(context);
        serialNo = getSerialNo();

        // Falls back to fifteen zeros when no subscriber ID is available.
        if ((imsi == null) || ("".equals(imsi)))
            imsi = "000000000000000";

        androidApiLevel = Build.VERSION.SDK_INT;

        country = Locale.getDefault().getCountry();
        language = Locale.getDefault().getLanguage();

        initialized = true;
        return true;
    }

    /**
     * 创建DeviceInfo JSON 包含token令牌
     */
    public static JSONObject buildInfoJson() {
        // Any failure while filling the object is swallowed, so callers may get a partially filled
        // JSON with no token.
        JSONObject deviceObj = new JSONObject();
        try {
            deviceObj.put("sdk", SDK_VERSION);
            deviceObj.put("phoneId", phoneId);
            deviceObj.put("imei", imei);
            deviceObj.put("androidId", androidId);
            deviceObj.put("serialNo", serialNo);
            deviceObj.put("imsi", imsi);
            deviceObj.put("androidAPILevel", androidApiLevel);
            Random rd = new Random();
            // nextInt(239) yields 0..238; values up to 16 are raised by 16, so the offset lies in
            // 16..238 and its hex prefix is always two digits (e.g. 5 becomes 21, prefix "15").
            int index = rd.nextInt(239);
            if (index <= 16) {
                index += 16;
            }
            String salt = TOKEN_TABLE.substring(index, index + 8);
            String token = SignatureUtils.md5Hex(salt + SDK_VERSION);
            // The token is the hex offset followed by the last 8 digest characters, e.g. "15" plus
            // 8 hex digits for offset 21.
            deviceObj.put("token", Integer.toHexString(index) + token.substring(token.length() - 8));
        } catch (Exception e) {
        }
        return deviceObj;
    }

    /**
     * 验证令牌token是否正确
     */
    private static boolean verifyToken(String deviceInfo)  {
        try {
            JSONObject deviceObj = new JSONObject(deviceInfo);
            if (!deviceObj.has("sdk") || !deviceObj.has("token")) {
                return false;
            }
            String sdk = deviceObj.getString("sdk");
            String token = deviceObj.getString("token");
            // Everything except the last 8 characters is read as the hex offset, which matches the
            // prefix buildInfoJson writes.
            int index = Integer.parseInt(token.substring(0, token.length() - 8), 16);
            String salt = TOKEN_TABLE.substring(index, index + 8);
            String value = SignatureUtils.md5Hex(salt + sdk);
            // Only the last 8 characters of the recomputed digest are compared, so a token is
            // accepted if its sdk value and offset yield the same tail.
            if (!value.substring(value.length() - 8).equals(token.substring(token.length() - 8))) {
                return false;
            }
        } catch (Exception e) {
            // Malformed JSON, an unparsable prefix or an offset outside TOKEN_TABLE all count as
            // an invalid token.
            return false;
        }
        return true;
    }

    private static String getPhoneId() {
        return phoneId;
    }

    private static String getCountry() {
        return country;
    }

    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId))
            androidId = "000000000000000";
        return androidId;
    }

    private static String getSerialNo() {
        String serialNo = "000000000000000";
        try {
            // Reads ro.serialno through SystemProperties by reflection; any reflection failure
            // keeps the all-zero default.
            Class propertiesClass = Class.forName("android.os.SystemProperties");
            Method getProperty = propertiesClass.getMethod("get", new Class[] { String.class, String.class });
            // The method is static, so the receiver argument is ignored and the second argument is
            // the default returned when the property is unset.
            Object result = getProperty.invoke(propertiesClass, new Object[] { "ro.serialno", "000000000000000" });
            serialNo = (String)result;
        } catch (Exception e) {
        }
        return serialNo;
    }

    private static String getModel() {
        String result = "";
        try {
            Field field = Build.class.getField("MODEL");
            result = (String) field.get(new Build());
            // Spaces become underscores so the model can be placed in URLs, e.g. "Pixel 5" becomes
            // "Pixel_5".
            if (result != null)
                result = result.replaceAll(" ", "_");
        } catch (Exception e) { }
        if (TextUtils.isEmpty(result))
            result = "unknown";
        return result;
    }

    private static String getImei(TelephonyManager tm) {
        // Missing IDs become fifteen zeros; IDs longer than 18 characters are cut to 18.
        String result = tm.getDeviceId();
        if ((result == null) || ("".equals(result)))
            result = "000000000000000";
        else if (result.length() > 18)
            result = result.substring(0, 18);
        return result;
    }

    private static String getHost(String url) {
        if ((url == null) || ("".equals(url)))
            return "";
        String result = url.replaceAll("http://", "");
        return result.substring(0, result.indexOf('/'));
    }

    private static String getPath(String url) {
        if ((url == null) || ("".equals(url)))
            return "";
        String result = url.replaceAll("http://", "");
        return result.substring(result.indexOf('/') + 1);
    }

    /**
     * Each key is added only if "&key" is not already present, so repeated calls do not duplicate
     * it.
     */
    private static String appendDeviceParams(String url) {
        if (url.indexOf("&sjid") < 0)
            url = url + "&sjid=" + phoneId;
        if (url.indexOf("&imei") < 0)
            url = url + "&imei=" + imei;
        if (url.indexOf("&imsi") < 0)
            url = url + "&imsi=" + imsi;
        return url;
    }

    private static void addDeviceHeaders(HttpUriRequest request) {
        request.addHeader("sjid", phoneId);
        request.addHeader("imei", imei);
        request.addHeader("imsi", imsi);
    }

    private static void addDeviceParamPairs(List nvps) {
        nvps.add(new BasicNameValuePair("sjid", phoneId));
        nvps.add(new BasicNameValuePair("imei", imei));
        nvps.add(new BasicNameValuePair("imsi", imsi));
    }

    private static String buildRequestUrl(String originUrl) {
        String result = originUrl;
        if (result.indexOf("?") < 0) {
            result += "?y=b";
        } else if (result.endsWith("?")) {
            result += "y=b";
        }
        if (result.indexOf("&sjid") < 0)
            result = result + "&sjid=" + phoneId;
        if (result.indexOf("&imei") < 0)
            result = result + "&imei=" + imei;
        if (result.indexOf("&imsi") < 0)
            result = result + "&imsi=" + imsi;
        Logger.log("==getURLWithParams== ", "=>" + result);
        return result;
    }

    /**
     * Adds the device headers first and then the caller's headers; a null request skips the device
     * headers.
     */
    private static HttpUriRequest applyHeaders(HttpUriRequest request,
            Header[] headers) {
        if (request != null) {
            request.addHeader("sjid", phoneId);
            request.addHeader("imei", imei);
            request.addHeader("imsi", imsi);
        }
        if ((headers != null) && (headers.length > 0)) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        return request;
    }

    private static void addHeaders(HttpUriRequest request, Header[] headers) {
        if ((headers != null) && (headers.length > 0)) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
    }

    /**
     * Same query-marker step as in buildRequestUrl, without appending the device parameters.
     */
    private static String ensureQueryMarker(String url) {
        String result = url;
        if (result.indexOf("?") < 0) {
            result += "?y=b";
        } else if (result.endsWith("?")) {
            result += "y=b";
        }
        return result;
    }

    public static Map parseQueryParams(String url) {
        Map params = new HashMap();
        // The whole URL is lowercased, so both keys and values come back in lower case.
        String urlLowerCased = url.trim().toLowerCase();
        String[] s = urlLowerCased.split("[?]");
        String param = null;
        // Only the text between the first and second "?" is parsed.
        if ((urlLowerCased.length() > 1) && (s.length > 1) && (s[1] != null)) {
            param = s[1];
        }
        if (param == null) {
            return params;
        }
        s = param.split("[&]");
        for (String item : s) {
            // Splits at the first "=" only, so "c=x=y" maps c to "x=y"; a bare "b" maps to "" and
            // empty items are skipped; for duplicate keys the last one wins.
            String[] pair = item.split("[=]", 2);
            if (pair.length > 1) {
                params.put(pair[0], pair[1]);
            } else if (!pair[0].equals("")) {
                params.put(pair[0], "");
            }
        }
        return params;
    }

    /**
     * Returns the lowercased text after the first "?", or null when the URL has no query.
     */
    private static String getQueryString(String url) {
        String urlLowerCased = url.trim().toLowerCase();
        String[] s = urlLowerCased.split("[?]");
        String param = null;
        if ((urlLowerCased.length() > 1) && (s.length > 1) && (s[1] != null)) {
            param = s[1];
        }
        return param;
    }
}
