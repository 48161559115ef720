/*
 * Passes in-app billing requests to the app's main activity, which it gets by casting
 * UnityPlayer.currentActivity. Each method logs its own name and then delegates with its arguments
 * unchanged. It keeps no state, and each call looks up the activity again.
 */
package com.welvania.fastlineagracer.inappbilling;

import android.util.Log;

import com.welvania.fastlineagracer.FastlineAgRacerAppActivity;
import com.unity3d.player.UnityPlayer;

public class InAppBillingHelper {
	
	public void registerInAppTransactionCallback() {
		Log.v("LOG", "registerInAppTransactionCallback");
		// The cast throws ClassCastException if the current Unity activity is of another type.
		FastlineAgRacerAppActivity activity = (FastlineAgRacerAppActivity)UnityPlayer.currentActivity;
		activity.registerInAppTransactionCallback();
	}
	
	public void canMakePayments() {
		Log.v("LOG", "canMakePayments");
		FastlineAgRacerAppActivity activity = (FastlineAgRacerAppActivity)UnityPlayer.currentActivity;
		activity.canMakePayments();
	}
	
	public void purchaseInAppProductsFromStore(String productIdentifier) {
		Log.v("LOG", "purchaseInAppProductsFromStore");
		FastlineAgRacerAppActivity activity = (FastlineAgRacerAppActivity)UnityPlayer.currentActivity;
		activity.purchaseItem(productIdentifier);
	}
	
	/**
	 * startId and notificationIdentifier are handed to the activity unchanged.
	 */
	public void finishTransaction(int startId, String notificationIdentifier) {
	    Log.d("MSG", "FinishTransaction");
	    FastlineAgRacerAppActivity activity = (FastlineAgRacerAppActivity)UnityPlayer.currentActivity;
	    activity.finishTransaction(startId, notificationIdentifier);
	}
}
