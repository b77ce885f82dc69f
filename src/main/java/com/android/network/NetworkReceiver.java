/*
 * Re-runs network detection on the shared NetworkManager whenever this receiver gets a broadcast,
 * passing along the receiving context.
 */
package com.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkManager.refresh(context);
	}
}
