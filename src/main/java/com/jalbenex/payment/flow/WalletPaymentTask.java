/*
 * Drives a wallet payment as a two-request state machine in which the shared field currentState
 * decides what each dialog button and each network reply does. Construction shows the login
 * dialog; onInputSubmitted stores the credentials, and startLogin posts a signed auth request. The
 * auth reply is kept in authResponse and shown in the confirm dialog, and submitPayment then
 * builds a WalletAuthRequest from it and posts a signed payment. handleResponse tells the two
 * replies apart only by whether currentState is STATE_LOGIN_REQUEST, and checks each reply's
 * signature before acting on it.
 */
package com.jalbenex.payment.flow;

import android.content.Context;
import android.os.Bundle;

import com.android.network.HttpResponse;
import com.android.network.NetworkTask;
import com.jalbenex.payment.MOLConst;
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
	/**
	 * Filled from the login reply before its signature is checked; submitPayment and
	 * showConfirmDialog both read it.
	 */
	private WalletQueryData authResponse;
	private PaymentInfo walletResponse;
	
	
	private static void log(String msg){
		Logger.debug("====WalletPayment====", msg);
	}

	public WalletPaymentTask(Context context, PayData payData, Bundle bundle,
							 ListenerWrapper listener){
		super(context, listener);
		paymentType = MOLConst.Action_WalletPay;
		JSONObject json = DeviceInfo.buildInfoJson();
		paymentRequest = new CarrierPayData(payData, bundle, json);
		paymentRequest.fillBundle(paymentResult.getBundle());
		// Constructing the task opens the login dialog straight away, so no separate start call is
		// needed.
		showPaymentDialog(context);
	}

	/**
	 * click back button
	 */
	@Override
	public final void onBackPressed(){
		super.onBackPressed();
		switch (currentState) {
			// Terminal states hand the current result bundle back to the caller as it stands.
			case STATE_PAID:
			case STATE_FAILED:
			case STATE_NETWORK_ERROR:
				callback.onBack(paymentType, paymentResult.getBundle());
				break;
			case STATE_OFFLINE:
				// walletRequest is assigned before submitPayment's network check, so it is
				// non-null only once a payment was attempted, and the retry repeats whichever
				// request went offline.
				if ( walletRequest==null ){
					startLogin();
				} else {
					submitPayment();
				}
				break;
			case STATE_CANCEL_OFFLINE:
			case STATE_CANCEL_RETRY:
			case STATE_CANCEL_LOGIN:
			case STATE_CANCEL_WALLET:
				paymentResult.setResult("A10002", "User cancel the payment.");
				callback.onBack(paymentType, paymentResult.getBundle());
				break;
			// Back from an invalid-credentials message reopens the login dialog for another try.
			case STATE_INVALID_CREDENTIALS:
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
		case STATE_OFFLINE:
			showCancelDialog(STATE_CANCEL_OFFLINE);
			break;
		// In each STATE_CANCEL_* state, cancel reopens the dialog that led there: retry for
		// offline, login for retry or login, confirm for wallet.
		case STATE_CANCEL_OFFLINE:
			showRetryDialog(STATE_OFFLINE, "No internet connection. Please open your internet connection and try again.");
			break;
		case STATE_CANCEL_RETRY:
		case STATE_CANCEL_LOGIN:
			showPaymentDialog(mContext);
			break;
		case STATE_INVALID_CREDENTIALS:
			showCancelDialog(STATE_CANCEL_RETRY);
			break;
		case STATE_LOGIN_DIALOG:
			showCancelDialog(STATE_CANCEL_LOGIN);
			break;
		case STATE_WALLET_DIALOG:
			showCancelDialog(STATE_CANCEL_WALLET);
			break;
		case STATE_CANCEL_WALLET:
			showConfirmDialog(mContext);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onInputSubmitted(String email, String password) {
		super.onInputSubmitted(email, password);
		// Credentials are stored on paymentRequest, the object whose parameters startLogin signs
		// and posts.
		paymentRequest.setCredentials(email, password);
		startLogin();
	}
	
	private void startLogin(){
		if ( !CarrierPayData.isNetworkAvailable(mContext)){
			showRetryDialog(STATE_OFFLINE, "No internet connection. Please open your internet connection and try again.");
			return;
		}
		String postString = SignatureUtils.buildSignedQuery(paymentRequest.getBaseParams(), paymentRequest.getParams(),
				PayData.getSecretKey());
		// the request carries the user's credentials, so its content is not logged
		log("doLogin post");
		try {
			NetworkTask httpTask = new NetworkTask(mContext, this.getBaseUrl()+AUTH_PATH,
					this, null, postString);
	        // The state is set before the task starts, so the reply is routed to the auth branch
	        // of handleResponse.
	        currentState = STATE_LOGIN_REQUEST;
	        httpTask.start();
		} catch (Exception e) {
			paymentResult.setResult("A10019", "The device unSupport."+e.getMessage());
			showErrorDialog(STATE_FAILED, "Payment service is currently unavailable. Please try again later.");
		}
		
	}

	@Override
	public final void submitPayment() {
		super.submitPayment();
		
		walletRequest = new WalletAuthRequest(authResponse);
		// Funds are checked before the network, so an offline device with too small a balance gets
		// the funds error.
		if ( !walletRequest.isWalletAvailable() ){
			showErrorDialog(STATE_FAILED, "Unable to pay due to insufficient funds.");
			return;
		} 
		if ( !WalletAuthRequest.isNetworkAvailable(mContext)){
			showRetryDialog(STATE_OFFLINE, "No internet connection. Please open your internet connection and try again.");
			return;
		}
		String requestString = SignatureUtils.buildSignedQuery(walletRequest.getBaseParams(), walletRequest.getParams(),
				PayData.getSecretKey());
		log("wallet post String ==== "+requestString);
		
		try {
			NetworkTask httpTask = new NetworkTask(mContext, 
					getBaseUrl()+WALLET_PATH, this, null, 
					requestString);
			httpTask.start();
			// Any state other than STATE_LOGIN_REQUEST sends the reply to the payment branch of
			// handleResponse.
			currentState = STATE_REQUESTING;
		} catch (Exception e) {
			paymentResult.setResult("A10019", "The device unSupport."+e.getMessage());
			showErrorDialog(STATE_FAILED, "Payment service is currently unavailable. Please try again later.");
		}
	}

	/**
	 * receive response, either authentication or payment.
	 */
	@Override
	public final boolean handleResponse(HttpResponse response) {
		if ( super.handleResponse(response) ) return true;

		if (currentState == STATE_LOGIN_REQUEST ) {
			authResponse = new WalletQueryData(response.content);
			if (SignatureUtils.verifySignature(
					authResponse.getBaseParams(), 
					PayData.getSecretKey(),
					authResponse.getSignature()) ){
				showConfirmDialog(mContext);
			} else {
				paymentResult.setResult("40103", "Invalid secret key.");
				showErrorDialog(STATE_FAILED, "Payment service is currently unavailable. Please try again later.");
			}
		} else {

			// if is successful, return with success code
			walletResponse = new PaymentInfo(response.content);
			if (SignatureUtils.verifySignature(
					walletResponse.getBaseParams(), 
					PayData.getSecretKey(),
					walletResponse.getSignature()) ){
					
				// When checkPaymentStatus returns false, nothing is shown here; a true result
				// builds the success text from the reply's amount and the remaining wallet
				// balances.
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
					currentState = STATE_PAID;
					// The success message goes through showErrorDialog with STATE_PAID, so going
					// back from it returns the bundle through onBackPressed.
					showErrorDialog(currentState, msg);
				}

			} else {
				paymentResult.setResult("40103", "Invalid secret key.");
				showErrorDialog(STATE_FAILED, "Payment service is currently unavailable. Please try again later.");
			}
		}
		// Returns true on every path, so the response always counts as handled.
		return true;
	}
	
	private void showPaymentDialog(Context context){
	    WalletLoginDialog dialog = new WalletLoginDialog(context, this);
	    dialog.show();
	    // The state is recorded after show(), so onCancel and onBackPressed see STATE_LOGIN_DIALOG
	    // while the dialog is up.
	    currentState = STATE_LOGIN_DIALOG;
	}
	
	private void showConfirmDialog(Context context){
		WalletPayDialog dialog = new WalletPayDialog(context, 
				this, authResponse, paymentRequest.getDescription());
		dialog.show();
		currentState = STATE_WALLET_DIALOG;
	}

}
