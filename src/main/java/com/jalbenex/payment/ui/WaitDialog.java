/*
 * Shows a waiting screen with a logo and an info line that callers update through setInfo.
 */
package com.jalbenex.payment.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenex.payment.core.PayToGoPayment;
import com.jalbenex.payment.core.PaymentCallback;
import com.jalbenex.payment.device.ResourceUtil;

public final class WaitDialog extends PayDialog {
	private LayoutInflater inflater;
	private View view;
	private ImageView loadingImage;
	private TextView infoText;

	/**
	 * The logo type follows the listener: a PayToGoPayment gets the pay-to-go image, and any other
	 * listener gets the default one.
	 */
	public WaitDialog(Context context, PaymentCallback listener) {
		this(context, listener, (listener instanceof PayToGoPayment)
				? TYPE_PAY_TO_GO
				: TYPE_DEFAULT);	
	}
	
	public WaitDialog(Context ctx, PaymentCallback listener, int type) {
		super(ctx, listener);

		inflater = LayoutInflater.from(ctx);
		view = inflater.inflate(ResourceUtil.getLayoutId(ctx, "mol_wait_dialog"), null);

		loadingImage = (ImageView) view.findViewById(ResourceUtil.getViewId(ctx,
				"mol_loading_dialog"));
		infoText = (TextView) view.findViewById(ResourceUtil.getViewId(ctx,
				"mol_wait_info"));
		loadingImage.setImageResource(ResourceUtil
				.getDrawableId(ctx, (type == TYPE_PAY_TO_GO) ? "mol_p2g" : "mol_logo"));
		
		setContentView(view);
		// Back-key handling comes from PayDialog, so back still closes this dialog and cancels
		// unless lockCancel was called.
		setCanceledOnTouchOutside(false);
	}

	public final void setInfo(String info) {
		infoText.setText(info);
	}
 
}
