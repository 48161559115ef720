/*
 * Routes billing results from BillingService to at most one PurchaseObserver. Each response method
 * reads the current observer once and, if one is set, posts a Runnable on that observer's Handler.
 * The Runnable calls the matching callback, so callbacks run on the Handler's thread, not on the
 * service's. register replaces any earlier observer, and unregister clears it only for the same
 * instance.
 */
package com.welvania.fastlineagracer.inappbilling;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Hands the results of billing requests to the registered PurchaseObserver, each posted on the
 * observer's Handler. Results that arrive while no observer is registered are dropped.
 */
public class ResponseHandler {
    /**
     * Each response method copies this to a local first, so the null check and the post use the
     * same object even if unregister runs in between.
     */
    private static PurchaseObserver sPurchaseObserver;

    /**
     * Replaces rather than adds: after a second register, the first observer gets nothing more.
     */
    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Identity comparison, so an observer that was already replaced cannot unregister the one
        // that replaced it.
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    static void checkBillingSupportedResponse(final boolean supported) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                @Override
                public void run() {
                    observer.onBillingSupported(supported);
                }
            });
        }
    }

    /**
     * The PendingIntent is the store's checkout; it is sent later from the observer's activity, on
     * the Handler's thread.
     */
    static void buyPageIntentResponse(final PendingIntent pendingIntent, final Intent intent) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                @Override
                public void run() {
                    observer.startBuyPageActivity(pendingIntent, intent);
                }
            });
        }
    }

    static void responseCodeReceived(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                @Override
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode);
                }
            });
        }
    }

    /**
     * startId is passed through unchanged so the observer can tie each order to the service start
     * that reported it.
     */
    static void purchaseResponse(final Consts.PurchaseState purchaseState, final String productId,
            final long purchaseTime, final String developerPayload, final String orderId,
            final String notificationId, final int startId) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                @Override
                public void run() {
                    // Each order of the version 2 protocol is for one item.
                    observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime,
                            developerPayload, orderId, notificationId, startId);
                }
            });
        }
    }
}
