/*
 * Shows a payment message with a logo and one or two buttons, then reports the user's choice to
 * the PaymentCallback and closes. The constructor inflates the layout and finds its views by
 * resource name. It then fills the text, hides the cancel button in single-button mode and picks
 * the logo from the dialog type before wiring both buttons to onClick.
 */
package com.jalbenex.payment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenex.payment.core.PaymentCallback;
import com.jalbenex.payment.device.ResourceUtil;

public final class MessageDialog extends PayDialog implements View.OnClickListener {
	private TextView messageText;
	private Button cancelButton;
	private Button affirmButton;

	private ImageView logoImage;

	private LayoutInflater inflater;
	private View view;

	public static String BUTTON_MODE_SINGLE = "1";
	public static String BUTTON_MODE_DOUBLE = "2";

	private MessageDialog(Context context, PaymentCallback listener,
			String message, String buttonNum) {
		this(context, listener, message, buttonNum, TYPE_DEFAULT);
	}
	
	public MessageDialog(Context context, PaymentCallback listener,
			String message, String buttonNum, int type) {
		super(context, listener);

		inflater = LayoutInflater.from(context);
		view = inflater.inflate(ResourceUtil.getLayoutId(context, "mol_msg_dialog"),
				null);

		messageText = (TextView) view.findViewById(ResourceUtil.getViewId(context,
				"mol_alter_msg"));

		affirmButton = (Button) view.findViewById(ResourceUtil.getViewId(context,
				"mol_affirm"));

		cancelButton = (Button) view.findViewById(ResourceUtil.getViewId(context,
				"mol_cancel"));

		logoImage = (ImageView) view.findViewById(ResourceUtil.getViewId(context,
				"mol_login"));

		messageText.setText(message);

		// The mode is compared by string equality, so only a buttonNum equal to BUTTON_MODE_SINGLE
		// hides cancel; BUTTON_MODE_DOUBLE, null or any other value leaves it visible.
		cancelButton.setVisibility(BUTTON_MODE_SINGLE.equals(buttonNum)
				? View.GONE
				: View.VISIBLE);

		logoImage.setImageResource(ResourceUtil
				.getDrawableId(context, (type == TYPE_PAY_TO_GO) ? "mol_p2g" : "mol_logo"));

		setContentView(view);

		affirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}

	public final void setAffirmText(String text) {
		this.affirmButton.setText(text);
	}

	private void setCancelText(String text) {
		this.cancelButton.setText(text);
	}

	/**
	 * Affirm calls onOk and cancel calls onCancel; the dialog is dismissed after either, and also
	 * for any other view whose clicks are routed here.
	 */
	public final void onClick(View v) {
		if (v.equals(affirmButton)) {
			listener.onOk();
		} else if (v.equals(cancelButton)) {
			listener.onCancel();
		}
		this.dismiss();
	}
}
