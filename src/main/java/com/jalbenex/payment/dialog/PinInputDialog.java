/*
 * Collects a serial number and PIN, validates both locally and hands them to the PaymentListener.
 * Two TextWatchers copy each edit into the static savedSerial and savedPin, so text typed in one
 * instance is restored when the next instance is built. A successful submit clears both statics,
 * which every instance in the process shares.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbenex.payment.device.PaymentUtils;
import com.jalbenex.payment.device.ResourceUtils;
import com.jalbenex.payment.flow.PaymentListener;
import com.jalbenex.payment.input.TextInputUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* A dialog for PIN input
*/
public final class PinInputDialog extends BaseDialog implements
		android.view.View.OnClickListener {
	
	private LayoutInflater layoutInflater;
	
	private View view;
	
	private TextView loginInfoText;
	private TextView descriptionText;
	private EditText serialEdit;
	private EditText pinEdit;
	
	private Button submitButton;
	
	/**
	 * Written by SerialTextWatcher and PinTextWatcher on each change, read by the constructor, and
	 * reset by clearSavedInput.
	 */
	static CharSequence savedSerial;
	static CharSequence savedPin;
	
	private Context context;

	public PinInputDialog(Context context, PaymentListener listener, String description) {
		super(context, listener);
		
		layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(ResourceUtils.getLayoutId(context,
				"mol_pin_input_dialog"), null);
		
		setContentView(view);
		
		this.context = context;
		
		serialEdit = (EditText) view.findViewById(ResourceUtils.getViewId(context, "mol_serial_no"));
		pinEdit = (EditText) view.findViewById(ResourceUtils.getViewId(context, "mol_pin_code"));
		submitButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "mol_pin_input"));
		loginInfoText = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_login_info"));
		descriptionText = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_description"));
		descriptionText.setText(description);
		
		submitButton.setOnClickListener(this);

		
		TextInputUtils.setLengthFilter(serialEdit);
		TextInputUtils.setLengthFilter(pinEdit);
		
		// The watchers are attached before the restore, so the restoring setText calls write the
		// same values back into the statics.
		serialEdit.addTextChangedListener(new SerialTextWatcher(this));
		pinEdit.addTextChangedListener(new PinTextWatcher(this));
	
		if (!TextUtils.isEmpty(savedSerial)) {
			serialEdit.setText(savedSerial);
		}
		if (!TextUtils.isEmpty(savedPin)) {
			pinEdit.setText(savedPin);
		}
	}

	/**
	 * The checks run in a fixed order and the first failure wins: serial required, PIN required,
	 * serial format, PIN format. Each failure shows a toast and focuses the field.
	 */
	public final void onClick(View view) { 
		
		String serial = serialEdit.getText().toString();
		String pin = pinEdit.getText().toString();
		
		if ("".equals(serial)) {
			PaymentUtils.showToast("Serial Number is required.", context);
			serialEdit.requestFocus();
			return;
		}
		
		if ("".equals(pin)) {
			PaymentUtils.showToast("Pin is required.", context);
			pinEdit.requestFocus();
			return;
		}
		
		if (!isValidSerial(serial)) {
			PaymentUtils.showToast("Invalid Serial Number.", context);
			serialEdit.requestFocus();
			return;
		}

		
		if (!isValidPin(pin)) {
			PaymentUtils.showToast("Invalid Pin.", context);
			pinEdit.requestFocus();
			return;
		}

		if (isValidSerial(serial) && isValidPin(pin)) {
			loginInfoText.setText("");
			// Note the argument order: PIN first, then serial.
			listener.onInputSubmitted(pin, serial);
			// Cleared only on success, so abandoned input carries over into the next dialog.
			clearSavedInput();
			this.dismiss();
		} else {
			loginInfoText.setText("Incorect Pin/Serial Number, please try again");
		}
		
	}

	
	/**
	 * Example: "AB123" (five alphanumerics) passes, while "AB12", "AB-123" and any
	 * sixteen-character string fail.
	 */
	private static boolean isValidSerial(String serial) {
		Pattern pattern = Pattern.compile("[\\da-zA-Z]{5,15}");
		Matcher matcher = pattern.matcher(serial);
		return matcher.matches();
	}
	
	
	/**
	 * Same alphabet as the serial but up to twenty characters, so a sixteen-character PIN passes
	 * where a serial of that length would not.
	 */
	private static boolean isValidPin(String pin) {
		Pattern pattern = Pattern.compile("[\\da-zA-Z]{5,20}");
		Matcher matcher = pattern.matcher(pin);
		return matcher.matches();
	}
	
	public static void clearSavedInput() {
		savedSerial = null;
		savedPin = null;
	}

}
