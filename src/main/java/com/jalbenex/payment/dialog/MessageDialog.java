/*
 * Builds a message dialog from the mol_msg_dialog layout with a text, an icon chosen by type, an
 * affirm button and an optional cancel button. Either button reports to the PaymentListener held
 * by BaseDialog and then dismisses the dialog, while Back is still handled by the base class.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenex.payment.device.ResourceUtils;
import com.jalbenex.payment.flow.PaymentListener;

/**
* A common dialog for confirm before payment
*/
public final class MessageDialog extends BaseDialog implements
		android.view.View.OnClickListener {

	public static String HIDE_CANCEL_FLAG = "1";
	public static String SHOW_CANCEL_FLAG = "2";

	private LayoutInflater layoutInflater;

	private View view;

	private TextView messageText;
	private Button affirmButton;
	private Button cancelButton;
	
	private ImageView iconView;

	/**
	 * Defaults the icon to the logo type.
	 */
	private MessageDialog(Context context, PaymentListener listener, String message, String hideCancel){
		this(context, listener, message, hideCancel, BaseDialog.TYPE_LOGO);
	}
	
	
	public MessageDialog(Context context, PaymentListener listener,
			String message, String hideCancel, int type) {

		super(context, listener);

		layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(ResourceUtils.getLayoutId(context,
				"mol_msg_dialog"), null);

		messageText = (TextView) view.findViewById(ResourceUtils.getViewId(
				context, "mol_alter_msg"));
		affirmButton = (Button) view.findViewById(ResourceUtils.getViewId(
				context, "mol_affirm"));
		cancelButton = (Button) view.findViewById(ResourceUtils.getViewId(
				context, "mol_cancel"));
		iconView = (ImageView) view.findViewById(ResourceUtils.getViewId(context, "mol_login"));
		
		messageText.setText(message);
		// Only the exact string HIDE_CANCEL_FLAG hides cancel; null, SHOW_CANCEL_FLAG or any other
		// value leaves it visible.
		cancelButton
				.setVisibility(HIDE_CANCEL_FLAG.equals(hideCancel) ? View.GONE
						: View.VISIBLE);
		// TYPE_P2G picks the mol_p2g drawable, and every other type value falls back to mol_logo.
		iconView.setImageResource(ResourceUtils.getDrawableId(context, type == BaseDialog.TYPE_P2G ? "mol_p2g" : "mol_logo"));

		setContentView(view);

		affirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public final void setAffirmText(String text) {
		affirmButton.setText(text);
	}

	@SuppressWarnings("unused")
	private void setCancelText(String text) {
		cancelButton.setText(text);
	}

	/**
	 * Affirm maps to listener.onBackPressed and cancel to onCancel; dismiss runs after the
	 * callback in both cases.
	 */
	public final void onClick(View view) {
		if (view.equals(affirmButton)) {
			listener.onBackPressed();
		} else if (view.equals(cancelButton)) {
			listener.onCancel();
		}
		dismiss();
	}
}
