/*
 * Collects a card serial number and PIN, checks both and passes them to the listener. Text
 * watchers copy every edit into static fields, so a dialog created after one that closed without a
 * submit is pre-filled with what was typed. A successful submit clears those fields through
 * clearSavedInput.
 */
package com.jalbenex.payment.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbenex.payment.core.PaymentCallback;
import com.jalbenex.payment.device.Formatter;
import com.jalbenex.payment.device.ResourceUtil;
import com.jalbenex.payment.input.EditTextLimiter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PinDialog extends PayDialog implements View.OnClickListener {
	private LayoutInflater inflater;
	private View view;

	private EditText serialInput;
	private EditText pinInput;
	private TextView infoText;
	private TextView descriptionText;
	private Button submitButton;

	/**
	 * Static, so the values outlive this instance and are shared by every PinDialog; they hold the
	 * CharSequence passed to onTextChanged.
	 */
	private static CharSequence lastSerial, lastPin;

	private Context context;

	public PinDialog(Context context, PaymentCallback listener, String description) {
		super(context, listener);

		inflater = LayoutInflater.from(context);
		view = inflater.inflate(ResourceUtil.getLayoutId(context, "mol_pin_input_dialog"),
				null);

		this.setContentView(view);
		this.context = context;

		serialInput = (EditText) view.findViewById(ResourceUtil.getViewId(context,
				"mol_serial_no"));
		pinInput = (EditText) view.findViewById(ResourceUtil.getViewId(context,
				"mol_pin_code"));
		submitButton = (Button) view.findViewById(ResourceUtil.getViewId(context,
				"mol_pin_input"));
		infoText = (TextView) view.findViewById(ResourceUtil.getViewId(context,
				"mol_login_info"));
		descriptionText = (TextView) view.findViewById(ResourceUtil.getViewId(context, 
				"mol_description"));

		descriptionText.setText(description);
		submitButton.setOnClickListener(this);

		EditTextLimiter.setLengthFilter(serialInput);
		EditTextLimiter.setLengthFilter(pinInput);
		
		// The watchers are added before the restore below, so setText there fires them and stores
		// the text again.
		serialInput.addTextChangedListener(new TextWatcher() {

			public final void onTextChanged(CharSequence s, int start,
					int before, int count) {
				lastSerial = s;
			}

			public final void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public final void afterTextChanged(Editable s) {
			}

		});
		
		pinInput.addTextChangedListener(new TextWatcher() {

			public final void onTextChanged(CharSequence s, int start,
					int before, int count) {
				lastPin = s;
			}

			public final void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public final void afterTextChanged(Editable s) {
			}

		});
		
		if (!TextUtils.isEmpty(lastSerial)) {
			serialInput.setText(lastSerial);
		}
		
		if (!TextUtils.isEmpty(lastPin)) {
			pinInput.setText(lastPin);
		}

	}

	/**
	 * Checks run in order: empty serial, empty PIN, serial format, PIN format; the first failure
	 * shows a toast, focuses its field and returns.
	 */
	public final void onClick(View view) {
		String serial = serialInput.getText().toString();
		String pin = pinInput.getText().toString();

		if ("".equals(serial)) {
			Formatter.showToast("Serial Number is required.", context);
			serialInput.requestFocus();
			return;
		}

		if ("".equals(pin)) {
			Formatter.showToast("Pin is required.", context);
			pinInput.requestFocus();
			return;
		}

		if (!isValidSerial(serial)) {
			Formatter.showToast("Invalid Serial Number.", context);
			serialInput.requestFocus();
			return;
		}

		if (!isValidPin(pin)) {
			Formatter.showToast("Invalid Pin.", context);
			pinInput.requestFocus();
			return;
		}

		// The listener receives the PIN first and the serial second, and saved input is cleared
		// before the dialog closes.
		if (isValidSerial(serial) && isValidPin(pin)) {
			infoText.setText("");
			listener.onInputFinish(pin, serial);
			clearSavedInput();
			dismiss();
		} else {
			infoText.setText("Incorect Pin/Serial Number, please try again");
		}
	}

	/**
	 * Accepts 5 to 15 ASCII letters or digits over the whole string: "AB123" passes, while
	 * "AB-123" and "1234" fail.
	 */
	private static boolean isValidSerial(String serialNum) {
		Pattern pin = Pattern.compile("[\\da-zA-Z]{5,15}");
		Matcher mc = pin.matcher(serialNum);
		return mc.matches();
	}

	/**
	 * Same character rule as the serial but up to 20 long, so a 16-character PIN passes where a
	 * 16-character serial would not.
	 */
	private static boolean isValidPin(String newPin) {
		Pattern pin = Pattern.compile("[\\da-zA-Z]{5,20}");
		Matcher mc = pin.matcher(newPin);
		return mc.matches();
	}

	/**
	 * Public and static so callers can drop remembered input without holding an instance.
	 */
	public static void clearSavedInput() {
		lastSerial = null;
		lastPin = null;
	}
}
