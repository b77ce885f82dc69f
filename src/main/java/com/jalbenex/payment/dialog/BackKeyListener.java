/*
 * Handles the Back key for a BaseDialog: on key-down, unless backKeyDisabled is set, it dismisses
 * the dialog and calls the listener's onCancel.
 */
package com.jalbenex.payment.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

	final BaseDialog dialog;

	BackKeyListener(BaseDialog baseDialog) {
		this.dialog = baseDialog;
	}

	public final boolean onKey(DialogInterface dialogInterface, int keyCode,
			KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& !dialog.backKeyDisabled) {
				if (dialog.listener != null) {
					dialog.dismiss();
					dialog.listener.onCancel();
				}
			}

			// Every Back event is consumed, so key-up events, disabled dialogs and a null listener
			// never reach the default cancel.
			return true;
		}

		return false;
	}
}
