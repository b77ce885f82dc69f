/*
 * Collects a mobile number and a charge amount for carrier billing, validates the number and hands
 * it to the listener. The constructor fills in the description, a confirmation sentence with
 * currency and formatted price, and the last saved number. It then looks up a sample number for
 * the device's mobile country code, either from a SharedPreferences cache or through a signed
 * network request whose response updates the view and refills the cache. The amount starts at 5
 * and follows the radio group; on a valid submit the number is saved, the product gets the amount
 * times 100 and the listener receives the number and amount.
 */
package com.jalbenex.payment.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.network.NetworkRequest;
import com.jalbenex.payment.core.BasePayment;
import com.jalbenex.payment.core.PaymentCallback;
import com.jalbenex.payment.device.Digest;
import com.jalbenex.payment.device.Formatter;
import com.jalbenex.payment.device.ResourceUtil;
import com.jalbenex.payment.model.Credentials;
import com.jalbenex.payment.model.PaymentRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PhoneDialog extends PayDialog implements View.OnClickListener {
    /**
     * These numbers pass validation only while BasePayment reports sandbox mode, even though they
     * are shorter than the ten digits required otherwise.
     */
    public static final String TEST_MSISDN_1 = "12345678";
    public static final String TEST_MSISDN_2 = "22345678";
    public static final String TEST_MSISDN_3 = "32345678";
    public static final String TEST_MSISDN_4 = "42345678";
    @SuppressWarnings("unused")
    private LayoutInflater inflater;
    private View view;
    private EditText msisdnInput;
    private TextView descriptionText;
    private TextView signInText;
    private  Button submitButton;
    private  ImageButton clearButton;   
    private Context context;
    private RadioGroup moneyGroup;
    private  RadioButton threeMoneyButton;
    private RadioButton fiveMoneyButton;
    private  RadioButton tenMoneyButton;
    private  String messagePrefix = "Do you want to buy this product for ";
    private  String messageSuffix = "? It will be charged to your mobile account.";
    TextView phoneNumText;
    ProgressBar phoneLoading;
    String operatorPrefix;
    /**
     * Shown when neither the cache nor the server supplies a sample number; the network callback
     * overwrites it with the configuration entry for the country code, which is null when that
     * entry is absent.
     */
    String defaultMsisdn = "0123811111";
    /**
     * Keeps the amount field in step with the checked radio button; a check id matching none of
     * the three buttons leaves the amount unchanged.
     */
    private final class MoneyCheckListener implements RadioGroup.OnCheckedChangeListener {
        private MoneyCheckListener() {}

        public final void onCheckedChanged(RadioGroup group, int checkedId) {
            if(threeMoneyButton.getId() == checkedId) {
                amount = 3L;
            }
            else
            if(fiveMoneyButton.getId() == checkedId) {
                amount = 5L;
            }
            else
            if(tenMoneyButton.getId() == checkedId) {
                amount = 10L;
            }
        }
    }

    private static final String MCC = "mcc";
    private static final String CONFIGURATIONS = "configurations";
    private static final String SAMPLE_MSISDN = "sampleMsisdn";
    private static final String CONFIG_PATH = "Payments/CarrierBilling/Configuration?";
    /**
     * Whole units, starting at the same value the five button sets; onClick multiplies by 100
     * before storing it on the product.
     */
    private long amount = 5L;
    private PaymentRequest product;
    
	
	
	public PhoneDialog(Context context, PaymentCallback listener, PaymentRequest product) {
		super(context, listener);
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(ResourceUtil.getLayoutId(context, "mol_p2g_dialog"),
				null);
		
		this.setContentView(view);
		
		this.context = context;
		this.product = product;
		
		msisdnInput = (EditText) view.findViewById(ResourceUtil.getViewId(context, "mol_paytogo_msisdn"));
		descriptionText = (TextView)view.findViewById(ResourceUtil.getViewId(context, "mol_paytogo_description"));
		signInText = (TextView)view.findViewById(ResourceUtil.getViewId(context,"mol_paytogo_singin"));
		clearButton = (ImageButton)view.findViewById(ResourceUtil.getViewId(context,"mol_paytogo_clear"));
		submitButton = (Button)view.findViewById(ResourceUtil.getViewId(context, "mol_paytogo_submit"));
		phoneLoading = (ProgressBar)view.findViewById(ResourceUtil.getViewId(context,"mol_phone_loading"));
		phoneNumText = (TextView)view.findViewById(ResourceUtil.getViewId(context,"mol_phone_num"));
		moneyGroup = (RadioGroup)view.findViewById(ResourceUtil.getViewId(context,"mol_money_group"));
		threeMoneyButton = (RadioButton)view.findViewById(ResourceUtil.getViewId(context, "mol_three_money"));
		fiveMoneyButton = (RadioButton)view.findViewById(ResourceUtil.getViewId(context,"mol_three_five"));
		tenMoneyButton = (RadioButton)view.findViewById(ResourceUtil.getViewId(context,"mol_ten_money"));
		
		moneyGroup.setOnCheckedChangeListener(new MoneyCheckListener());
		descriptionText.setText(product.getDescription());
		// Restores the number saved by a previous successful submit under the same preference
		// keys; setSelection below needs this string to be non-null.
		String phone = Formatter.loadPreference(context,"mol_phone_num", "mol_phone");
		msisdnInput.setText(phone);
		signInText.setText((new StringBuilder()).append(messagePrefix).append(product.getCurrencyCode()).append(" ").append(Formatter.formatAmount(product.getPrice())).append(messageSuffix).toString());
		msisdnInput.setSelection(phone.length());
		submitButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		// The first three characters of the operator code serve as the mobile country code, the
		// key used both for the cache lookup and for the server's configuration map.
		operatorPrefix = Formatter.getOperatorCode(context).substring(0, 3);
        String json;
        // A missing or empty cached value starts the request and leaves the loading indicator
        // showing until a response arrives; a hit shows the cached number at once.
        if(TextUtils.isEmpty(json = getCachedValue(operatorPrefix))) {
            requestConfiguration();
            return;
        }
            defaultMsisdn = json;
            phoneLoading.setVisibility(View.GONE);
            phoneNumText.setVisibility(View.VISIBLE);
            phoneNumText.setText(defaultMsisdn);
    }
	
	@Override
	public final void onClick(View v) {
		// Trimmed first, so surrounding spaces never count against the 10 to 11 digit rule.
		String msisdn = msisdnInput.getText().toString().trim();
		if (v.equals(submitButton))
		{
			if (TextUtils.isEmpty(msisdn))
            {
                Formatter.showToast("Mobile number is required.", context);
                msisdnInput.requestFocus();
                return;
            }
            if(!isValidMsisdn(msisdn))
            {
                Formatter.showToast("Invalid mobile number.", context);
                msisdnInput.requestFocus();
                // An invalid number is cleared from the field, while an empty one only receives
                // focus.
                msisdnInput.setText("");
                return;
            }
            
            if (isValidMsisdn(msisdn))
            {
            	Formatter.savePreference(context, msisdn, "mol_phone_num", "mol_phone");
            	// Example: with the ten button checked, amount is 10, the product amount becomes
            	// 1000 and the listener receives the number and the string "10".
            	product.setAmount(amount * 100L);
            	product.setMsisdn(msisdn);
            	listener.onInputFinish(msisdn, (new StringBuilder()).append(amount).toString());
            	dismiss();
            }
		}
		else if (v.equals(clearButton))
			msisdnInput.setText("");
	}
	
	/**
	 * Outside the sandbox test numbers, matches() requires the whole string to be 10 or 11 digits,
	 * so "0123456789" passes and "+60123456789" fails.
	 */
	private static boolean isValidMsisdn(String phone)
    {
        if(BasePayment.isSandboxMode() && (TEST_MSISDN_1.equals(phone) || TEST_MSISDN_2.equals(phone) || TEST_MSISDN_3.equals(phone) || TEST_MSISDN_4.equals(phone)))
            return true;
        else
            return Pattern.compile("[\\d]{10,11}").matcher(phone).matches();
    }
	
	/**
	 * Stores the whole country-code-to-number map as one JSON string under the key json in the
	 * mol_phone_info preferences, replacing any earlier map; commit writes synchronously.
	 */
	public final void cacheConfig(Map<String, String> configurations)
    {
        JSONObject json;
        json = new JSONObject(configurations);
        
        Context context = this.context;
        String configJson = json.toString();
        SharedPreferences.Editor editor;
        (editor = context.getSharedPreferences("mol_phone_info", 0).edit()).putString("json", configJson);
        editor.commit();
    }
	
	/**
	 * Rebuilds the map from the stored JSON and returns the value for the given code, or null when
	 * nothing is cached, the code is absent or parsing fails before reaching it.
	 */
	private String getCachedValue(String prefix)
    {
        String json = context.getSharedPreferences("mol_phone_info", 0).getString("json", "");
        HashMap<String, String> map = new HashMap<String, String>();
        if(!TextUtils.isEmpty(json))
            try
            {
                JSONObject jsonObject = new JSONObject(json);
                String key;
                // The update clause runs after the body reads each key, so every top-level key is
                // put in the map with its value read by getString.
                for(Iterator<?> keys = jsonObject.keys(); keys.hasNext(); map.put(key, jsonObject.getString(key)))
                {
                    key = (String)keys.next();
                }

            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        return map.get(prefix);
    }

    /**
     * Builds the URL from the base URL, the configuration path and a query signed with the secret
     * key over the product's request parameters; an exception while building is printed and leaves
     * the loading indicator visible.
     */
    private void requestConfiguration()
    {
        HashMap<?, ?> map = product.getRequestParams();
        String request = (new StringBuilder()).append(BasePayment.getBaseUrl()).append("Payments/CarrierBilling/Configuration?").toString();
        try
        {
            String paramsAPI = Digest.buildSignedQuery(map, map, Credentials.getSecretKey());
            NetworkRequest networkHandle = new NetworkRequest(context, (new StringBuilder()).append(request).append(paramsAPI).toString(), new NetworkRequest.Callback() {
            	
            	// Expects a map under CarrierBillingConfigurations whose configuration entry maps
            	// country codes to sample numbers; without that map the current default number is
            	// shown unchanged.
            	public final void onResultMap(Map<String, Object> resultMap) {
                    try {
						Object configObj = resultMap.get("CarrierBillingConfigurations");
						
						if (configObj !=null && (configObj instanceof Map)) {
							Map configMap = (Map)configObj;
							Map configuration = (Map)configMap.get("configuration");
							String mcc = Formatter.getOperatorCode(context).substring(0, 3);
			                defaultMsisdn = (String)configuration.get(mcc); 
						}
						phoneNumText.setText(defaultMsisdn);
						// 8 and 0 are the values of View.GONE and View.VISIBLE, matching the
						// cache-hit branch in the constructor.
						phoneLoading.setVisibility(8);
						phoneNumText.setVisibility(0);
						
						// The MCC-keyed configuration is cached, even when no MCC entry matched,
						// so that getCachedValue finds it by MCC.
						Object obj = resultMap.get("CarrierBillingConfigurations");
			            if (obj !=null && (obj instanceof Map)) {
			                // Runs after the view update, so an exception there skips caching as
			                // well.
			                cacheConfig((Map)((Map)obj).get("configuration"));
			            }
					} catch (Exception e) {
						e.printStackTrace();
					}
                    
                }

                @Override
                public void onNetworkError() {
                }
            });
            // Nothing waits for the result; the constructor returns with the loading indicator
            // still shown.
            networkHandle.start();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
