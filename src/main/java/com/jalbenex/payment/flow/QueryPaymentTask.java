/*
 * Sends a signed query for an existing payment and reports the outcome through the listener
 * callback. Construction fills the result bundle from the request and immediately calls
 * submitPayment, which appends the signed parameters to the request URL. handleResponse then
 * checks the response signature before reporting success or an invalid key.
 */
package com.jalbenex.payment.flow;

import android.content.Context;
import android.os.Bundle;

import com.android.network.HttpResponse;
import com.android.network.NetworkTask;
import com.jalbenex.payment.MOLConst;
import com.jalbenex.payment.device.Logger;
import com.jalbenex.payment.device.SignatureUtils;
import com.jalbenex.payment.model.PayData;
import com.jalbenex.payment.model.PaymentHistoryRequest;
import com.jalbenex.payment.model.PaymentIdRequest;

/**
 * Queries the status of an existing payment.
 */
public final class QueryPaymentTask extends AbstractPayment {

	/**
	 * Ends with "?" so the signed parameter string can be appended directly as the query.
	 */
	protected static final String QUERY_PATH = "payments?";
	private PaymentIdRequest queryRequest;
	private PaymentHistoryRequest queryResponse;
	/**
	 * When true, the request starts without a progress dialog.
	 */
	private boolean async = false;


	private static void log(String msg){
		Logger.debug("====QueryPayment====", msg);
	}

	public QueryPaymentTask(Context context, PayData payData, Bundle bundle,
							ListenerWrapper listener, boolean async){
		super(context, listener);
		this.async = async;
		queryRequest = new PaymentIdRequest(payData,  bundle);
		queryRequest.fillBundle(paymentResult.getBundle());
		paymentType = MOLConst.Action_Query;
		// The request is sent from the constructor, so creating the task is enough to start the
		// query.
		submitPayment();
	}

	@Override
	public final void onStop(){
	}

	/**
	 * build query content
	 */
	@Override
	public final void submitPayment() {
		super.submitPayment();
		if ( !PaymentIdRequest.isNetworkAvailable(mContext)){
			paymentResult.setResult("A10004", "network failed");
			callback.onBack(paymentType, paymentResult.getBundle());
			return;
		}
		String postString = SignatureUtils.buildSignedQuery(queryRequest.getBaseParams(), queryRequest.getParams(),
				PayData.getSecretKey());
		log("query con ==== "+postString);
		
		try {
			String url = getBaseUrl() + QUERY_PATH + postString;
			NetworkTask httpTask = new NetworkTask(mContext, url, this);
	        if ( async){
	        	httpTask.startWithoutDialog(); 
	        } else {
	        	httpTask.start(); 
	        }
			// Set only after the task starts; if construction or start throws, the state is left
			// unchanged and the A10019 result is reported instead.
			currentState = STATE_REQUESTING;
		} catch (Exception e) {
			paymentResult.setResult("A10019", "The device unSupport."+e.getMessage());
			callback.onBack(paymentType, paymentResult.getBundle());
		}
	}

	/**
	 * process query response content
	 */
	@Override
	public final boolean handleResponse(HttpResponse response) {
		currentState = STATE_RESPONSE;
		// When the base class has already handled the response, nothing below runs.
		if ( super.handleResponse(response) ) return true;

		queryResponse = new PaymentHistoryRequest(response.content);
		if ( SignatureUtils.verifySignature(
				queryResponse.getBaseParams(), 
				PayData.getSecretKey(),
				queryResponse.getSignature()) ){
			
			// if is successful, return with success code
			if ( handlePaymentStatus(queryResponse.getPaymentStatusCode()) ){
				paymentResult.setResult("A10000", "Congratulation! You have successful query. ");
				queryResponse.fillBundle(paymentResult.getBundle());
				currentState = STATE_PAID;
				callback.onBack(paymentType, paymentResult.getBundle());
			}

		} else {
			paymentResult.setResult("40103", "Invalid secret key.");
			callback.onBack(paymentType, paymentResult.getBundle());
		}
		// Returns true on every path, marking the response as handled.
		return true;
	}

}
