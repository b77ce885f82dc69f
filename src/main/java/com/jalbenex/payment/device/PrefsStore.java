/*
 * Reads and writes single string values in named SharedPreferences files opened in private mode
 * (0), committing each write synchronously before returning.
 */
package com.jalbenex.payment.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Use preferences to save info
 */
public final class PrefsStore {
	
	public static final String PREFS_NAME = "molSDK";
	public static final String KEY_PHONE_NUM = "mol_phone_num";
	public static final String KEY_PHONE = "mol_phone";
	public static final String EMAIL = "mol_email";
	public static final String KEY_EMAIL_KEY = "mol_email_key";
	public static final String KEY_PHONE_INFO = "mol_phone_info";
	public static final String KEY_CARRID_CODE = "mol_carrid_code";
	/**
	 * Holds the same key string as KEY_PHONE_NUM, so both constants address one stored entry.
	 */
	public static final String KEY_PHONE_NUM_DUP = "mol_phone_num";
	
	private static void saveJson(Context context, String prefsName, String json){
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, 0).edit();
    	// Every JSON blob goes under the fixed key "json", so a prefs file holds at most one such
    	// value and each save replaces the last.
    	editor.putString("json", json);
		editor.commit();
	}
	
	private static String loadJson(Context context, String prefsName, String defaultValue){
		return context.getSharedPreferences(prefsName, 0).getString("json", defaultValue);
	}
	
	static void savePref(Context context, String prefsName, String value, String tag){
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, 0).edit();
    	editor.putString(tag, value);
		editor.commit();
	}

	static String loadPref(Context context, String prefsName, String tag){
		// An absent tag reads back as the empty string, the same as a stored empty value.
		return context.getSharedPreferences(prefsName, 0).getString(tag, "");
	}
}
