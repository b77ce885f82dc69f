/*
 * Collects a wallet email and password, checks them, stores the email encrypted and hands both
 * values to the listener. The constructor inflates the layout, looks up its views by resource
 * name, wires the submit button and prefills the email saved by an earlier successful submit.
 * onClick checks the fields in order: empty email, empty password, email format, password format.
 * The first failure shows a toast, focuses that field and stops; a pass saves the email, notifies
 * the listener and dismisses.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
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
* A dialog for wallet login
*/
public final class WalletLoginDialog extends BaseDialog implements
		android.view.View.OnClickListener {
	
	private LayoutInflater layoutInflater;
	
	private View view;
	private TextView titleLine;
	
	private TextView infoText;
	private EditText emailEdit;
	private EditText passwordEdit;
	
	private Button submitButton;
	
	private Context context;

	public WalletLoginDialog(Context context, PaymentListener listener) {
		super(context, listener);
		
		layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(ResourceUtils.getLayoutId(context,
				"mol_wall_login"), null);
		
		setContentView(view);
		
		this.context = context;
		
		// Views are found by resource name at runtime, so the layout must define each of these
		// ids, or the matching field stays null and later calls on it fail.
		emailEdit = (EditText) view.findViewById(ResourceUtils.getViewId(context, "mol_wallet_email"));
		passwordEdit = (EditText) view.findViewById(ResourceUtils.getViewId(context, "mol_wallet_pwd"));
		infoText = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_wallet_info"));
		submitButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "mol_wallet_pay"));
		titleLine = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_wallet_title_line"));
		
		
		
		submitButton.setOnClickListener(this);

		
		// Only the password gets the length filter and masking. The email is prefilled from
		// encrypted storage with the cursor at its end.
		TextInputUtils.setLengthFilter(passwordEdit);
		passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		String email = PaymentUtils.loadDecrypted(context, "mol_email", "mol_email_key");
		emailEdit.setText(email);
		// Puts the cursor after the stored email. This requires loadDecrypted to return a non-null
		// string.
		emailEdit.setSelection(email.length());
	}

	/**
	 * Neither value is trimmed, so leading or trailing spaces fail validation.
	 */
	public final void onClick(View view) {
		
		String email = emailEdit.getText().toString();
		String pwd = passwordEdit.getText().toString();
		
		if ("".equals(email)) {
			PaymentUtils.showToast("Email is required.", context);
			emailEdit.requestFocus();
			return;
		}
		
		if ("".equals(pwd)) {
			PaymentUtils.showToast("PassWord is required.", context);
			passwordEdit.requestFocus();
			return;
		}
		
		// Format checks run only after both fields are non-empty, so an empty password is reported
		// even when the email is also malformed.
		if (!isValidEmail(email)) {
			PaymentUtils.showToast("Invalid Email Address.", context);
			emailEdit.requestFocus();
			return;
		}

		
		if (!isValidPassword(pwd)) {
			// This text matches isValidPassword: 6 to 20 ASCII letters or digits.
			PaymentUtils.showToast("Please enter 6 to 20 Numbers or letters of the password.", context);
			passwordEdit.requestFocus();
			return;
		}
		

		if (isValidEmail(email) && isValidPassword(pwd)) {
			infoText.setText("");
			
			// Only the email is stored. The password goes to the listener and nowhere else.
			PaymentUtils.saveEncrypted(context,email,"mol_email", "mol_email_key");
			// The email is passed first and the password second.
			listener.onInputSubmitted(email, pwd);
			this.dismiss();
		} else {
			infoText.setText("Incorect email/password, please try again.");
		}
		
	}

	
	private static boolean isValidEmail(String email) {
		Pattern pattern = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
		if(email.length() > 100
			|| !pattern.matcher(email).matches())
		{
			return false;
		}
		return true;
	}
	
	
	/**
	 * For example, "abc123" passes and "abc12" fails for being one character short.
	 */
	private static boolean isValidPassword(String password) {
		Pattern pattern = Pattern.compile("[\\da-zA-Z]{6,20}");
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}
	
}
