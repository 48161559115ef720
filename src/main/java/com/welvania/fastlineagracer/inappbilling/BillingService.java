package com.welvania.fastlineagracer.inappbilling;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Client of the store's billing service (version 2 of its in-app billing protocol). The activity
 * creates one with setContext() to send requests; Android starts one for each broadcast of the
 * store (see BillingReceiver), and that start's id goes with the purchases it reports. The
 * connection to the store and the requests sent are shared by all instances.
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";

    private static IMarketBillingService sService;

    /** Requests waiting for the connection to the store. */
    private static final LinkedList<BillingRequest> sPendingRequests = new LinkedList<BillingRequest>();

    /** Purchase requests sent, under the REQUEST_ID the store gave them. */
    private static final HashMap<Long, RequestPurchase> sSentRequests = new HashMap<Long, RequestPurchase>();

    private static final SecureRandom sRandom = new SecureRandom();

    private Context mContext;

    /** A request to the store, sent at once or when the connection to the store is made. */
    abstract class BillingRequest {
        private final String mMethod;

        BillingRequest(String method) {
            mMethod = method;
        }

        /** Returns false when the request could not be sent. */
        boolean runRequest() {
            if (sService != null) {
                return run();
            }
            if (bindToMarketBillingService()) {
                sPendingRequests.add(this);
                return true;
            }
            return false;
        }

        boolean run() {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
            addArguments(request);
            try {
                Bundle response = sService.sendBillingRequest(request);
                responseReceived(Consts.ResponseCode.valueOf(
                        response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)), response);
                return true;
            } catch (RemoteException e) {
                Log.w(TAG, mMethod + " not sent", e);
                sService = null;
                return false;
            }
        }

        void addArguments(Bundle request) {
        }

        void responseReceived(Consts.ResponseCode responseCode, Bundle response) {
        }
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super(Consts.CHECK_BILLING_SUPPORTED);
        }

        @Override
        void responseReceived(Consts.ResponseCode responseCode, Bundle response) {
            ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            super(Consts.REQUEST_PURCHASE);
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        void addArguments(Bundle request) {
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
        }

        @Override
        void responseReceived(Consts.ResponseCode responseCode, Bundle response) {
            if (responseCode != Consts.ResponseCode.RESULT_OK) {
                // Refused at once: no checkout and no broadcast will follow.
                ResponseHandler.responseCodeReceived(this, responseCode);
                return;
            }
            sSentRequests.put(response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID), this);
            PendingIntent checkout = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
            ResponseHandler.buyPageIntentResponse(checkout, new Intent());
        }
    }

    /** Named by PurchaseObserver.onRestoreTransactionsResponse; no restore is ever sent. */
    public class RestoreTransactions {
    }

    /** GET_PURCHASE_INFORMATION or CONFIRM_NOTIFICATIONS for the given notifications. */
    class NotificationsRequest extends BillingRequest {
        private final String[] mNotifyIds;

        NotificationsRequest(String method, String[] notifyIds) {
            super(method);
            mNotifyIds = notifyIds;
        }

        @Override
        void addArguments(Bundle request) {
            request.putLong(Consts.BILLING_REQUEST_NONCE, sRandom.nextLong());
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleCommand(intent, startId);
        }
        return START_NOT_STICKY;
    }

    /** Handles one broadcast of the store, passed on by BillingReceiver. */
    private void handleCommand(Intent intent, int startId) {
        String action = intent.getAction();
        if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
            RequestPurchase request = sSentRequests.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
            if (request != null) {
                ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.valueOf(
                        intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
            }
        } else if (Consts.ACTION_NOTIFY.equals(action)) {
            new NotificationsRequest(Consts.GET_PURCHASE_INFORMATION,
                    new String[] { intent.getStringExtra(Consts.NOTIFICATION_ID) }).runRequest();
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA), startId);
        }
    }

    /** Reports each order of the store's purchase information with the start id that brought it. */
    private void purchaseStateChanged(String signedData, int startId) {
        JSONArray orders = JSON.parseObject(signedData).getJSONArray("orders");
        for (int i = 0; i < orders.size(); i++) {
            JSONObject order = orders.getJSONObject(i);
            ResponseHandler.purchaseResponse(Consts.PurchaseState.valueOf(order.getIntValue("purchaseState")),
                    order.getString("productId"), order.getLongValue("purchaseTime"),
                    order.getString("developerPayload"), order.getString("orderId"),
                    order.getString("notificationId"), startId);
        }
    }

    private boolean bindToMarketBillingService() {
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
        return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        sService = IMarketBillingService.Stub.asInterface(service);
        while (sService != null && !sPendingRequests.isEmpty()) {
            sPendingRequests.removeFirst().run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        sService = null;
    }

    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    /** Tells the store that these notifications were handled; false when that was not sent. */
    public boolean confirmNotifications(int startId, String[] notifyIds) {
        return new NotificationsRequest(Consts.CONFIRM_NOTIFICATIONS, notifyIds).runRequest();
    }

    public void unbind() {
        try {
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            // Never bound.
        }
        sService = null;
    }
}
