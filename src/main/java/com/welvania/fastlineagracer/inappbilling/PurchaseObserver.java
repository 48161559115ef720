package com.welvania.fastlineagracer.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the results of billing requests. ResponseHandler posts each callback on the Handler
 * given here, and the store's checkout is started from the activity given here.
 */
public abstract class PurchaseObserver {
    private final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
            String itemId, int quantity, long purchaseTime, String developerPayload, String orderId,
            String notificationId, int startId);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /** Starts the store's checkout page from the activity. */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            pendingIntent.send(mActivity, 0, intent);
        } catch (PendingIntent.CanceledException e) {
            Log.e("PurchaseObserver", "Checkout not started", e);
        }
    }

    void post(Runnable callback) {
        mHandler.post(callback);
    }
}
