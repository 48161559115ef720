// Stand-in for the store's billing service (a host service, not rebuilt here). It answers each
// request from what the request carries and broadcasts to the asking package what the store
// would. The buyer does not pay: only a test's own call to setBuyerPays(true) makes purchases go
// through. Nothing is signed.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MarketBillingServiceStandIn extends IMarketBillingService.Stub {
    private static final String TAG = "MarketStandIn";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private final Context mContext;
    private boolean mBuyerPays = false;
    private long mLastId = 0;
    /** Orders not yet confirmed, under their notification id. */
    private final Map<String, JSONObject> mOrders = new HashMap<String, JSONObject>();

    public MarketBillingServiceStandIn(Context context) {
        mContext = context;
    }

    public void setBuyerPays(boolean buyerPays) {
        mBuyerPays = buyerPays;
    }

    @Override
    public synchronized Bundle sendBillingRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        Log.i(TAG, method + " from " + packageName);
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_OK);
        // The support check here always answers RESULT_OK, whereas the store's service can answer
        // that billing is unavailable.
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            return reply;
        }
        long requestId = ++mLastId;
        reply.putLong("REQUEST_ID", requestId);
        if ("REQUEST_PURCHASE".equals(method)) {
            Intent checkout = new Intent("com.android.vending.billing.CHECKOUT")
                    .putExtra("ITEM_ID", request.getString("ITEM_ID"));
            reply.putParcelable("PURCHASE_INTENT",
                    PendingIntent.getActivity(mContext, (int) requestId, checkout, PendingIntent.FLAG_IMMUTABLE));
            broadcast(packageName, new Intent("com.android.vending.billing.RESPONSE_CODE")
                    .putExtra("request_id", requestId)
                    .putExtra("response_code", mBuyerPays ? RESULT_OK : RESULT_USER_CANCELED));
            // A paid purchase is notified at once, in the same call, with no checkout completed,
            // whereas the store notifies only after the user has finished its checkout.
            if (mBuyerPays) {
                String notificationId = "notification-" + requestId;
                mOrders.put(notificationId, order(notificationId, requestId, packageName, request));
                broadcast(packageName, new Intent("com.android.vending.billing.IN_APP_NOTIFY")
                        .putExtra("notification_id", notificationId));
            }
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            JSONArray orders = new JSONArray();
            for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
                if (mOrders.containsKey(notificationId)) {
                    orders.put(mOrders.get(notificationId));
                }
            }
            try {
                JSONObject data = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", orders);
                broadcast(packageName, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                        .putExtra("inapp_signed_data", data.toString())
                        .putExtra("inapp_signature", ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
                mOrders.remove(notificationId);
            }
        }
        return reply;
    }

    private JSONObject order(String notificationId, long requestId, String packageName, Bundle request) {
        try {
            return new JSONObject()
                    .put("notificationId", notificationId)
                    .put("orderId", "order-" + requestId)
                    .put("packageName", packageName)
                    .put("productId", request.getString("ITEM_ID"))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void broadcast(String packageName, Intent intent) {
        mContext.sendBroadcast(intent.setPackage(packageName));
    }
}
