package com.jalbenex.payment;

import android.os.Bundle;

/**
 * The host's listener. Each job ends here once, with its paymentType (MOLConst.Action_*) and a
 * result Bundle holding MOLConst.B_Key_Result and MOLConst.B_Key_Result_Info.
 */
public interface PaymentListener {

    void onBack(int paymentType, Bundle result);
}
