/*
 * Shows a waiting screen with a brand icon and an updatable message while billing is in progress.
 * The icon is mol_p2g for TYPE_P2G and mol_logo otherwise, and Back handling and the listener come
 * from BaseDialog.
 */
package com.jalbenex.payment.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenex.payment.device.ResourceUtils;
import com.jalbenex.payment.flow.CarrierBillingPayment;
import com.jalbenex.payment.flow.PaymentListener;

/**
* Dialog show to waiting for billing
*/
public final class WaitDialog extends BaseDialog {

	private LayoutInflater layoutInflater;

	private View view;
	
	private ImageView loadingView;
	
	private TextView waitInfoText;

	public WaitDialog(Context context, PaymentListener listener) {
		// A CarrierBillingPayment listener gets the P2G icon, and any other listener, including
		// null, gets the logo.
		this(context, listener, listener instanceof CarrierBillingPayment ? BaseDialog.TYPE_P2G : BaseDialog.TYPE_LOGO);
	}
	
	public WaitDialog(Context context, PaymentListener listener, int type) {
		
		super(context, listener);

		layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(ResourceUtils.getLayoutId(context,
				"mol_wait_dialog"), null);
		
		loadingView = (ImageView) view.findViewById(ResourceUtils.getViewId(context, "mol_loading_dialog"));
		waitInfoText = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mol_wait_info"));
		
		loadingView.setImageResource(ResourceUtils.getDrawableId(context, type == BaseDialog.TYPE_P2G ? "mol_p2g" : "mol_logo"));

		setContentView(view);
		
		this.setCanceledOnTouchOutside(false);
		
	}
	
	/**
	 * Can be called any time after construction, because the text view is bound in the
	 * constructor.
	 */
	public final void setWaitInfo(String info) {
		waitInfoText.setText(info);
	}
	
	
}
