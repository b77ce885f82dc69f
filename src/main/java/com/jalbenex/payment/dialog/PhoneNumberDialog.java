/*
 * Collects the customer's mobile number for carrier billing and shows a sample number for the
 * SIM's country. The constructor fills the prompt from the Easy2PayConfirmRequest, restores the
 * last number through PaymentUtils.loadDecrypted, and looks up the sample in a SharedPreferences
 * cache keyed by MCC. On a cache miss it starts a network request, and PhoneConfigCallback later
 * writes the package-visible defaultMsisdn, phoneNumText and progressBar and refreshes the cache.
 * On submit, a valid number is stored with PaymentUtils.saveEncrypted and passed to the listener.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.network.NetworkTask;
import com.jalbenex.payment.device.PaymentUtils;
import com.jalbenex.payment.device.ResourceUtils;
import com.jalbenex.payment.device.SignatureUtils;
import com.jalbenex.payment.flow.AbstractPayment;
import com.jalbenex.payment.flow.PaymentListener;
import com.jalbenex.payment.model.Easy2PayConfirmRequest;
import com.jalbenex.payment.model.PayData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PhoneNumberDialog extends BaseDialog implements OnClickListener {

	/**
	 * These eight-digit values are accepted by isValidMsisdn only in sandbox mode, since they fail
	 * the ten-to-eleven-digit pattern.
	 */
	public static final String TEST_MSISDN_1 = "12345678";
	public static final String TEST_MSISDN_2 = "22345678";
	public static final String TEST_MSISDN_3 = "32345678";
	public static final String TEST_MSISDN_4 = "42345678";
	
	
	private LayoutInflater layoutInflater;

	private View view;
	
	private EditText phoneEdit;
	private TextView descriptionText;
	private TextView signInText;
	
	private ImageButton clearButton;
	
	private Button submitButton;
	
	private String purchasePromptPrefix = "Do you want to buy this product for ";
	private String purchasePromptSuffix = "? It will be charged to your mobile account.";
	
	private Context context;
	
	/**
	 * Shown until a cached or fetched sample for the current MCC replaces it.
	 */
	String defaultMsisdn = "0123811111";
	
	
	static final String KEY_MCC = "mcc";
	static final String KEY_CONFIGURATIONS = "configurations";
	static final String KEY_SAMPLE_MSISDN = "sampleMsisdn";
	
	private static final String CONFIG_PATH ="Payments/CarrierBilling/Configuration?";
	String mccPrefix;
	
	private Easy2PayConfirmRequest product;
	
	TextView phoneNumText;
	
	ProgressBar progressBar;
	

	
	public PhoneNumberDialog(Context context, PaymentListener listener, Easy2PayConfirmRequest product) {
		super(context, listener);
		
		layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(ResourceUtils.getLayoutId(context,
				"mol_p2g_dialog"), null);
		setContentView(view);
		this.context = context;
		this.product = product;
		
		phoneEdit = (EditText) view.findViewById(ResourceUtils.getViewId(context, "mol_paytogo_msisdn"));
		descriptionText = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_paytogo_description"));
		signInText = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_paytogo_singin"));
		
		clearButton = (ImageButton) view.findViewById(ResourceUtils.getViewId(context, "mol_paytogo_clear"));
		submitButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "mol_paytogo_submit"));
		progressBar = (ProgressBar) view.findViewById(ResourceUtils.getViewId(context, "mol_phone_loading"));
		phoneNumText = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_phone_num"));
		
		descriptionText.setText(product.getDescription());
		
		String phone = PaymentUtils.loadDecrypted(context, "mol_phone_num", "mol_phone");
		phoneEdit.setText(phone);
		signInText.setText(purchasePromptPrefix +  product.getCurrencyCode() + " "
				+ PaymentUtils.formatMoney(product.getAmount()) + purchasePromptSuffix);
		
		// Places the cursor at the end of the restored number.
		phoneEdit.setSelection(phone.length());
		
		submitButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		// the first three digits identify the mobile country code
		mccPrefix =  PaymentUtils.getSimOperator(context).substring(0, 3);
		String msisdn = getCachedMsisdn(mccPrefix);
		// A cache miss leaves the spinner up until PhoneConfigCallback answers, while a hit shows
		// the cached sample at once.
		if (TextUtils.isEmpty(msisdn )) {
			// request configuration
			requestConfig();
		} else {
			defaultMsisdn = msisdn;
			progressBar.setVisibility(View.GONE);
			phoneNumText.setVisibility(View.VISIBLE);
			phoneNumText.setText(defaultMsisdn);
		}
	}

	/**
	 * The input is trimmed before the checks, so surrounding spaces never reach validation or
	 * storage.
	 */
	public final void onClick(View view) {
		String msisdn = phoneEdit.getText().toString().trim();

		if (view.equals(submitButton)) {
			
			if (TextUtils.isEmpty(msisdn)) {
				PaymentUtils.showToast("Mobile number is required.",
						context);
				phoneEdit.requestFocus();
				return;
			}

			if (!isValidMsisdn(msisdn)) {
				PaymentUtils.showToast("Invalid mobile number.",
						context);
				phoneEdit.requestFocus();
				// An invalid entry is wiped, unlike the empty case, which only refocuses the
				// field.
				phoneEdit.setText("");
				return;
			}

			if (isValidMsisdn(msisdn)) {
				PaymentUtils.saveEncrypted(context,msisdn, "mol_phone_num", "mol_phone");
				// Passes the number as the first argument with an empty second one, then closes
				// the dialog.
				listener.onInputSubmitted(msisdn, "");
				dismiss();
			} 

		} else if (view.equals(clearButton)) {
			phoneEdit.setText("");
		}
	}
	
	
	/**
	 * Example: "0123456789" (ten digits) and "01234567890" (eleven) pass, while "012345678" and
	 * "0123-456789" fail, because matches() requires the whole string to fit the pattern.
	 */
	private static boolean isValidMsisdn(String msisdn) {
		
		if (AbstractPayment.isSandbox() && 
				(TEST_MSISDN_1.equals(msisdn)
				|| TEST_MSISDN_2.equals(msisdn)	
				|| TEST_MSISDN_3.equals(msisdn)
				|| TEST_MSISDN_4.equals(msisdn))) {
			return true;
		}
		
		Pattern pattern = Pattern.compile("[\\d]{10,11}");
		Matcher matcher = pattern.matcher(msisdn);
		return matcher.matches();
	}
	
	private void requestConfig() {
		// The same map is passed as both parameter arguments to buildSignedQuery, and the result
		// is appended after the '?' that ends CONFIG_PATH.
		HashMap parameters = product.getMinimalParams();
		String url = AbstractPayment.getBaseUrl() + CONFIG_PATH;
		url = url + SignatureUtils.buildSignedQuery(parameters, parameters, PayData.getSecretKey());

		
		try {
			NetworkTask task = new NetworkTask(context, url, new PhoneConfigCallback(this));
			task.startWithoutDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the whole cached map under the single key json; commit writes synchronously and its
	 * result is ignored.
	 */
	public final void saveConfigMap(Map map) {
		JSONObject jsonObject = new JSONObject(map);
		SharedPreferences sp = context.getSharedPreferences("mol_phone_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("json", jsonObject.toString());
		editor.commit();
	}
	
	
	/**
	 * Returns null when nothing is cached, when the JSON cannot be parsed, or when the MCC has no
	 * entry; a parse error partway keeps the entries read up to that point.
	 */
	private String getCachedMsisdn(String mcc) {
		SharedPreferences sp = context.getSharedPreferences("mol_phone_info", Context.MODE_PRIVATE);
		String json = sp.getString("json", "");
		
		Map map = new HashMap();	
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				for(Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
					String key = (String) iterator.next();
					String value = jsonObject.getString(key);
					map.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return (String) map.get(mcc);
	}
	
}
