/*
 * Callbacks that a payment flow exposes to its dialogs and network task: user input, cancel, back,
 * lifecycle, submission and responses.
 */
package com.jalbenex.payment.flow;

import com.android.network.HttpResponse;

public interface PaymentListener {

    void onSuccess();

    void onCancel();

    void onBackPressed();

    void onStart();

    void submitPayment();

    boolean handleResponse(HttpResponse response);

    void onInputSubmitted(String first, String second);

    void onPause();

    void onStop();
}
