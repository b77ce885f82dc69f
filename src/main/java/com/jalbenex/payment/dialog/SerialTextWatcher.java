/*
 * Copies each change of the serial field into PinInputDialog.savedSerial so the next
 * PinInputDialog can restore it; the stored dialog field is not read here.
 */
package com.jalbenex.payment.dialog;

import android.text.Editable;
import android.text.TextWatcher;

final class SerialTextWatcher implements TextWatcher {

	final PinInputDialog dialog;

	@Override
	public final void onTextChanged(CharSequence serial, int start, int before,
			int count) {
		PinInputDialog.savedSerial = serial;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	SerialTextWatcher(PinInputDialog baseDialog) {
		this.dialog = baseDialog;
	}
}
