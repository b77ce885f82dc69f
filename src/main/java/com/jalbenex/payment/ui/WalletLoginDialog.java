/*
 * Collects a wallet email and password, validates them and hands them to the listener. The email
 * field starts with the last address saved by a successful submit, with the cursor at its end,
 * while the password is masked and length-filtered.
 */
package com.jalbenex.payment.ui;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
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

public final class WalletLoginDialog extends PayDialog implements View.OnClickListener {
	private LayoutInflater inflater;
	private View view;

	private EditText emailInput;
	private EditText passwordInput;
	private TextView infoText;
	private TextView titleText;
	private Button payButton;

	private Context context;

	public WalletLoginDialog(Context context, PaymentCallback listener) {
		super(context, listener);

		inflater = LayoutInflater.from(context);
		view = inflater.inflate(ResourceUtil.getLayoutId(context, "mol_wall_login"),
				null);

		this.setContentView(view);
		this.context = context;

		emailInput = (EditText) view.findViewById(ResourceUtil.getViewId(context, 
				"mol_wallet_email"));
		passwordInput = (EditText) view.findViewById(ResourceUtil.getViewId(context, 
				"mol_wallet_pwd"));
		infoText = (TextView) view.findViewById(ResourceUtil.getViewId(context,
				"mol_wallet_info"));
		payButton = (Button) view.findViewById(ResourceUtil.getViewId(context,
				"mol_wallet_pay"));
		titleText = (TextView) view.findViewById(ResourceUtil.getViewId(context,
				"mol_wallet_title_line"));
		
		payButton.setOnClickListener(this);
		EditTextLimiter.setLengthFilter(passwordInput);
		
		
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		String email = Formatter.loadPreference(context, "mol_email", "mol_email_key");
		emailInput.setText(email);
		emailInput.setSelection(email.length());
	}

	/**
	 * Checks run in order: empty email, empty password, email format, password format; each
	 * failure shows a toast, focuses its field and returns, leaving the input in place.
	 */
	public final void onClick(View view) {
		String email = emailInput.getText().toString();
		String password = passwordInput.getText().toString();

		if ("".equals(email)) {
			Formatter.showToast("Email is required.", context);
			emailInput.requestFocus();
			return;
		}

		if ("".equals(password)) {
			Formatter.showToast("PassWord is required.", context);
			passwordInput.requestFocus();
			return;
		}

		if (!isValidEmail(email)) {
			Formatter.showToast("Invalid Email Address.", context);
			emailInput.requestFocus();
			return;
		}

		if (!isValidPassword(password)) {
			Formatter.showToast("Please enter 6 to 20 Numbers or letters of the password.", context);
			passwordInput.requestFocus();
			return;
		}

		if (isValidEmail(email) && isValidPassword(password)) {
			infoText.setText("");
			// Only the email is saved to preferences; the password goes to the listener and is not
			// stored here.
			Formatter.savePreference(context, email, "mol_email", "mol_email_key");
			listener.onInputFinish(email, password);
			dismiss();
		} else {
			infoText
					.setText("Incorect email/password, please try again.");
		}
	}

	private static boolean isValidEmail(String email) {
		Pattern pin = Pattern
				.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

		if (email.length() > 100) {
			return false;
		} else {
			Matcher mc = pin.matcher(email);
			return mc.matches();
		}
	}

	/**
	 * Accepts 6 to 20 ASCII letters or digits: "abc123" passes, while any symbol or a 5-character
	 * password fails.
	 */
	private static boolean isValidPassword(String pwd) {
		Pattern pin = Pattern.compile("[\\da-zA-Z]{6,20}");
		Matcher mc = pin.matcher(pwd);
		return mc.matches();
	}
 
}
