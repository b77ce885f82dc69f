/*
 * Base dialog for the payment screens: it applies the package's dialog style, blocks dismissal by
 * outside touch, and turns the back key into a cancel that closes the dialog and calls
 * listener.onCancel, unless lockCancel has been called.
 */
package com.jalbenex.payment.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.jalbenex.payment.core.PaymentCallback;

public class PayDialog extends Dialog {
	public static int TYPE_PAY_TO_GO = 1;
	public static int TYPE_DEFAULT = 2;
	
	public PaymentCallback listener;
	private boolean cancelLocked = false;

	public PayDialog(Context context, PaymentCallback listener) {
		super(context, context.getResources().getIdentifier("mol_myDialog", "style", context.getPackageName()));

		this.listener = listener;

		this.setCanceledOnTouchOutside(false);
		this.setOnKeyListener(new OnKeyListener() {
			// When click "back button"
			// Dismiss Dialog and return listener.onCancel() directly
			public final boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is always consumed, so the framework's default cancel never runs; only the
				// key-down event acts, so one press gives one onCancel.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (!cancelLocked && PayDialog.this.listener != null) {
							dismiss();
							PayDialog.this.listener.onCancel();
						}
					}
					return true;
				} else {
					return false;
				}
			}
		});

	}

	public final void lockCancel() {
		cancelLocked = true;
	}

}
