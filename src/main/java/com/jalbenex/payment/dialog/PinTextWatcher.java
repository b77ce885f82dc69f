/*
 * Mirrors every edit of the PIN field into PinInputDialog.savedPin so a later dialog can restore
 * it; the dialog reference it holds is not read.
 */
package com.jalbenex.payment.dialog;

import android.text.Editable;
import android.text.TextWatcher;

final class PinTextWatcher implements TextWatcher {

	final PinInputDialog dialog;

	@Override
	public final void onTextChanged(CharSequence pin, int start, int before,
			int count) {
		PinInputDialog.savedPin = pin;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	PinTextWatcher(PinInputDialog baseDialog) {
		this.dialog = baseDialog;
	}

}
