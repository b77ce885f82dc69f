/*
 * Base for the payment dialogs: applies the mol_myDialog style, keeps the PaymentListener, blocks
 * cancel on outside touch and routes Back through BackKeyListener, which reads backKeyDisabled.
 */
package com.jalbenex.payment.dialog;

import android.app.Dialog;
import android.content.Context;

import com.jalbenex.payment.device.ResourceUtils;
import com.jalbenex.payment.flow.PaymentListener;

/**
* Base dialog class for setting the basic dialog style 
*/
public class BaseDialog extends Dialog {

	public static int TYPE_P2G = 1;
	public static int TYPE_LOGO = 2;
	
	public PaymentListener listener;
	
	boolean backKeyDisabled = false;

	public BaseDialog(Context context, PaymentListener listener) {
		super(context, ResourceUtils.getStyleId(context, "mol_myDialog"));
		
		this.listener = listener;
		
		setCanceledOnTouchOutside(false);
		
		setOnKeyListener(new BackKeyListener(this));
	}
	
	/**
	 * Nothing resets this flag, so Back stays inert for the rest of this dialog's life.
	 */
	public final void disableBackKey() {
		this.backKeyDisabled = true;
	}


}
