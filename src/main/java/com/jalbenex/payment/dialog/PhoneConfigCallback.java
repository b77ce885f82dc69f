/*
 * Receives the carrier-billing configuration response for a PhoneNumberDialog, caches a map from
 * MCC to sample MSISDN, and fills the dialog's sample number. Only handleResponse does any work;
 * the other PaymentListener callbacks are empty.
 */
package com.jalbenex.payment.dialog;

import android.text.TextUtils;
import android.view.View;

import com.android.network.HttpResponse;
import com.jalbenex.payment.flow.PaymentListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PhoneConfigCallback implements PaymentListener {
	
	final PhoneNumberDialog phoneDialog;
	
	PhoneConfigCallback(PhoneNumberDialog dialog) {
		this.phoneDialog = dialog;
	}

	public final void onCancel() {
	}

	public final void onSuccess() {
	}

	public final void onPause() {
	}

	public final void onStop() {
	}

	public final boolean handleResponse(HttpResponse response) {
		if (response.statusCode == 200) {
			String json = response.content;
			Map map = new HashMap();
			
			try {
				// the response holds a "configurations" array of
				// {"mcc": ..., "sampleMsisdn": ...} entries
				JSONObject jsonObject = new JSONObject(json);
				JSONArray items = jsonObject.getJSONArray(PhoneNumberDialog.KEY_CONFIGURATIONS);
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					// A repeated mcc overwrites the earlier entry, and a missing key throws
					// JSONException, which skips the remaining entries and the save.
					map.put(item.getString(PhoneNumberDialog.KEY_MCC), item.getString(PhoneNumberDialog.KEY_SAMPLE_MSISDN));
				}
				
				// Only a non-empty sample for the device's MCC replaces defaultMsisdn; otherwise
				// the dialog keeps its current value.
				if (!TextUtils.isEmpty((String)map.get(phoneDialog.mccPrefix))) {
					phoneDialog.defaultMsisdn = (String)map.get(phoneDialog.mccPrefix);
				}
				
				phoneDialog.saveConfigMap(map);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		// This runs for any status code or parse failure, so whenever the dialog is showing the
		// spinner gives way to either the new sample or the prior default.
		if (phoneDialog.isShowing()) {
			phoneDialog.progressBar.setVisibility(View.GONE);
			phoneDialog.phoneNumText.setVisibility(View.VISIBLE);
			phoneDialog.phoneNumText.setText(phoneDialog.defaultMsisdn);
		}
		
		
		
		return false;
	}

	public final void onStart() {
	}

	public final void onInputSubmitted(String first, String second) {
	}

	public final void submitPayment() {
	}

	public final void onBackPressed() {
	}
	
}
