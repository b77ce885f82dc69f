package com.jalbenex.payment.flow;

import android.content.Context;
import android.os.Bundle;

import com.android.network.HttpResponse;
import com.android.network.NetworkTask;
import com.jalbenex.payment.dialog.WalletLoginDialog;
import com.jalbenex.payment.dialog.WalletPayDialog;
import com.jalbenex.payment.device.DeviceInfo;
import com.jalbenex.payment.device.Logger;
import com.jalbenex.payment.device.PaymentUtils;
import com.jalbenex.payment.device.SignatureUtils;
import com.jalbenex.payment.model.CarrierPayData;
import com.jalbenex.payment.model.PayData;
import com.jalbenex.payment.model.PaymentInfo;
import com.jalbenex.payment.model.WalletAuthRequest;
import com.jalbenex.payment.model.WalletQueryData;

import org.json.JSONObject;

/**
 * Wallet Payment:
 * 1.input credentials
 * 2.create authenticate request
 * 3.confirm: show detail and price
 * 4.create payment request
 */
public final class WalletPaymentTask extends AbstractPayment {
	
	private static final String WALLET_PATH = "payments/molpoints/wallet";
	private static final String AUTH_PATH = "payments/molpoints/auth";
	
	private CarrierPayData paymentRequest;
	private WalletAuthRequest walletRequest;
	private WalletQueryData authResponse;
	private PaymentInfo walletResponse;
	
	
	private static void log(String msg){
		Logger.debug("====WalletPayment====", msg);
	}

	public WalletPaymentTask(Context context, PayData payData, Bundle bundle,
							 ListenerWrapper listener){
		super(context, listener);
		paymentType = 2;
		JSONObject json = DeviceInfo.buildInfoJson();
		paymentRequest = new CarrierPayData(payData, bundle, json);
		paymentRequest.fillBundle(paymentResult.getBundle());
		showPaymentDialog(context);
	}

	/**
	 * click back button
	 */
	@Override
	public final void onBackPressed(){
		super.onBackPressed();
		switch (currentState) {
			case 1:
			case 7:
			case 9:
				callback.onBack(paymentType, paymentResult.getBundle());
				break;
			case 4:
				if ( walletRequest==null ){
					startLogin();
				} else {
					submitPayment();
				}
				break;
			case 5:
			case 8:
			case 15:
			case 16:
				paymentResult.setResult("A10002", "User cancel the payment.");
				callback.onBack(paymentType, paymentResult.getBundle());
				break;
			case 10:
				showPaymentDialog(mContext);
				break;
			default:
				break;
		}
	}

	/**
	 * click cancel button
	 */
	@Override
	public final void onCancel(){
		super.onCancel();
		switch (currentState) {
		case 4:
			showCancelDialog(5);
			break;
		case 5:
			showRetryDialog(4, "No internet connection. Please open your internet connection and try again.");
			break;
		case 8:
		case 15:
			showPaymentDialog(mContext);
			break;
		case 10:
			showCancelDialog(8);
			break;
		case 11:
			showCancelDialog(15);
			break;
		case 13:
			showCancelDialog(16);
			break;
		case 16:
			showConfirmDialog(mContext);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onInputSubmitted(String phoneNum, String password) {
		super.onInputSubmitted(phoneNum, password);
		paymentRequest.setCredentials(phoneNum, password);
		startLogin();
	}
	
	private void startLogin(){
		if ( !CarrierPayData.isNetworkAvailable(mContext)){
			showRetryDialog(4, "No internet connection. Please open your internet connection and try again.");
			return;
		}
		String postString = SignatureUtils.buildSignedQuery(paymentRequest.getBaseParams(), paymentRequest.getParams(),
				PayData.getSecretKey());
		// the request carries the user's credentials, so its content is not logged
		log("doLogin post");
		try {
			NetworkTask eReq = new NetworkTask(mContext, this.getBaseUrl()+AUTH_PATH,
					this, null, postString);
	        currentState = 12;
	        eReq.start2();
		} catch (Exception e) {
			paymentResult.setResult("A10019", "The device unSupport."+e.getMessage());
			showErrorDialog(7, "Payment service is currently unavailable. Please try again later.");
		}
		
	}

	@Override
	public final void submitPayment() {
		super.submitPayment();
		
		walletRequest = new WalletAuthRequest(authResponse);
		if ( !walletRequest.isWalletAvailable() ){
			showErrorDialog(7, "Unable to pay due to insufficient funds.");
			return;
		} 
		if ( !WalletAuthRequest.isNetworkAvailable(mContext)){
			showRetryDialog(4, "No internet connection. Please open your internet connection and try again.");
			return;
		}
		String requestString = SignatureUtils.buildSignedQuery(walletRequest.getBaseParams(), walletRequest.getParams(),
				PayData.getSecretKey());
		log("wallet post String ==== "+requestString);
		
		try {
			NetworkTask service = new NetworkTask(mContext, 
					getBaseUrl()+WALLET_PATH, this, null, 
					requestString);
			service.start2();
			currentState = 3;
		} catch (Exception e) {
			paymentResult.setResult("A10019", "The device unSupport."+e.getMessage());
			showErrorDialog(7, "Payment service is currently unavailable. Please try again later.");
		}
	}

	/**
	 * receive response, either authentication or payment.
	 */
	@Override
	public final boolean handleResponse(HttpResponse response) {
		if ( super.handleResponse(response) ) return true;

		if (currentState == 12 ) {
			authResponse = new WalletQueryData(response.content);
			if (SignatureUtils.verifySignature(
					authResponse.getBaseParams(), 
					PayData.getSecretKey(),
					authResponse.getSignature()) ){
				showConfirmDialog(mContext);
			} else {
				paymentResult.setResult("40103", "Invalid secret key.");
				showErrorDialog(7, "Payment service is currently unavailable. Please try again later.");
			}
		} else {

			// if is successful, return with success code
			walletResponse = new PaymentInfo(response.content);
			if (SignatureUtils.verifySignature(
					walletResponse.getBaseParams(), 
					PayData.getSecretKey(),
					walletResponse.getSignature()) ){
					
				if ( checkPaymentStatus(walletResponse.getPaymentStatusCode()) ){
					String msg = "Congratulation! You have successful paid "+
						walletResponse.getCurrencyCode()+" "+
						PaymentUtils.formatMoney(walletResponse.getAmount())+" with"+
						" your MOLPoints Wallet. Remaining balance is "+
					PaymentUtils.formatCount(walletResponse.getWallet().getPointsBalance())+" MOLPoints/"+
					walletResponse.getWallet().getCurrencyCode()+" "+
					PaymentUtils.formatMoney(walletResponse.getWallet().getAmountBalance())+".";
					paymentResult.setResult("A10000", msg);
					walletResponse.saveToBundle(paymentResult.getBundle());
					currentState = 1;
					showErrorDialog(currentState, msg);
				}

			} else {
				paymentResult.setResult("40103", "Invalid secret key.");
				showErrorDialog(7, "Payment service is currently unavailable. Please try again later.");
			}
		}
		return true;
	}
	
	private void showPaymentDialog(Context context){
	    WalletLoginDialog dialog = new WalletLoginDialog(context, this);
	    dialog.show();
	    currentState = 11;
	}
	
	private void showConfirmDialog(Context context){
		WalletPayDialog dialog = new WalletPayDialog(context, 
				this, authResponse, paymentRequest.getDescription());
		dialog.show();
		currentState = 13;
	}

}
