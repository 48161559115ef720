/*
 * Unity activity that connects in-app billing and Bonjour network services to the game. onCreate
 * builds the handler, the purchase observer and the billing service and starts the Bonjour
 * advertiser and browser; the public methods pass requests on to these objects. The observer
 * receives billing callbacks and forwards results to the Unity object InAppPurchaseHelper with
 * UnitySendMessage as JSON strings. onDestroy unregisters the observer and stops both network
 * threads before the superclass teardown.
 */
package com.welvania.fastlineagracer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvania.fastlineagracer.inappbilling.BillingService;
import com.welvania.fastlineagracer.inappbilling.Consts;
import com.welvania.fastlineagracer.inappbilling.PurchaseObserver;
import com.welvania.fastlineagracer.inappbilling.ResponseHandler;
import com.welvania.fastlineagracer.networkservices.BonjourService;
import com.welvania.fastlineagracer.networkservices.BonjourServiceBrowser;
import com.welvania.fastlineagracer.networkservices.ServerData;
import com.welvania.fastlineagracerandroid.R;
import com.alibaba.fastjson.JSON;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;

public class FastlineAgRacerAppActivity extends UnityPlayerActivity {
	private static final String TAG = "FastlineAgRacer";
	/**
	 * Created on the thread running onCreate and passed to the observer, which is given it for its
	 * callbacks.
	 */
	private Handler mHandler;
	private BillingService mBillingService;
    private AgRacerPurchaseObserver mAgRacerPurchaseObserver;
	
	private BonjourService mBonjourService = null;
	private BonjourServiceBrowser mBonjourServiceBrowser = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mHandler = new Handler();
        mAgRacerPurchaseObserver = new AgRacerPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        
        // Both network helpers start their threads here and are stopped only in onDestroy.
        mBonjourService = new BonjourService(this);
        mBonjourService.start();
        
        mBonjourServiceBrowser = new BonjourServiceBrowser(this);
        mBonjourServiceBrowser.start();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    
    }
    
    @Override
    protected void onDestroy()
    {
        // Teardown runs before super.onDestroy, while the billing and network objects are still
        // valid.
        ResponseHandler.unregister(mAgRacerPurchaseObserver);
        mBillingService.unbind();
        
        mBonjourService.stopAdvertisingService();
        mBonjourService.stopThread();
        
        mBonjourServiceBrowser.stopBrowsingForService();
        mBonjourServiceBrowser.stopThread();

    	super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void registerInAppTransactionCallback()
    {
        Log.v("LOG", "registerInAppTransactionCallback in activity");
        
        // Until this runs, the observer built in onCreate is not registered with ResponseHandler;
        // onDestroy unregisters it.
        ResponseHandler.register(mAgRacerPurchaseObserver);
    }
 

    public void canMakePayments() {
        
        Log.v("LOG", "canMakePayments  in activity");
       
        // The answer comes back asynchronously through onBillingSupported, not as a return value.
        mBillingService.checkBillingSupported();        
    }
    
    
    public void purchaseItem(String productIdentifier) {
        Log.v(TAG, "purchase " + productIdentifier);
        // The product identifier is passed as both arguments; a false result is only logged and no
        // response reaches Unity.
        if (!mBillingService.requestPurchase(productIdentifier, productIdentifier))
        {
            Log.v(TAG, "InApp Conn failed");
        }
    }
        
    
    public void finishTransaction(int startId, String notificationIdentifier)
    {
        // Just display a dialog indicating success
        Log.v("LOG", "finishTransaction in activity");
        // The dialog is shown only when confirmNotifications returns true; otherwise the method
        // does nothing visible.
        if (mBillingService.confirmNotifications(startId, new String[]{notificationIdentifier}))
        {
                  
            // Posts to the main looper so the dialog is built on the UI thread, whichever thread
            // called this method.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(FastlineAgRacerAppActivity.this);
                confirmDialog.setTitle(getString(R.string.app_name));
                // Not cancelable, so only the OK button, whose handler does nothing else,
                // dismisses the dialog.
                confirmDialog.setCancelable(false);
                confirmDialog.setMessage(getString(R.string.msg_transaction_completed));
                confirmDialog.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1)
                    {
                    }
                });
            confirmDialog.show();
            }
            });
        }
    }
          
	
	
	/**
	 * This method and the four below pass straight through to the advertiser or the browser
	 * created in onCreate.
	 */
	public void startAdvertisingService(ServerData serverInfo)
    {
    	mBonjourService.startAdvertisingService(serverInfo);
    }
    
    public void setServiceRecordData(ServerData serverInfo)
    {
    	mBonjourService.setServiceRecordData(serverInfo);
    }
    
    public void stopAdvertisingService()
    {
    	mBonjourService.stopAdvertisingService();
    }
    
    public void startBrowsingForService()
    {
    	mBonjourServiceBrowser.startBrowsingForService();
    }
    
    public void stopBrowsingForService()
    {
    	mBonjourServiceBrowser.stopBrowsingForService();
    }
    
    
    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends messages to this
     * application so that we can update the UI.
     */
    private class AgRacerPurchaseObserver extends PurchaseObserver {
        public AgRacerPurchaseObserver(Handler handler) {
            // Bound to this activity and the handler from onCreate.
            super(FastlineAgRacerAppActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Log.i(TAG, "supported: " + supported);
            
            if (supported == false)
            {
                Log.v(TAG, "In App Cannot Connect");
            }
            else
            {
                Log.v(TAG, "Supported");
            }
            // Sends the result to Unity whether or not billing is supported.
            canMakePaymentsResponse(supported);
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
                String itemId, int quantity, long purchaseTime, String developerPayload, String orderId,
                String notificationId, int startId) {
            Log.v(TAG, "onPurchaseStateChange");
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            
            // Only purchased and canceled states are reported to Unity
            if(purchaseState == Consts.PurchaseState.PURCHASED)
            {
                // Purchases report isSuccess true with the real order, notification and startId,
                // which finishTransaction later needs to confirm the notification.
                purchaseInAppProductsFromStoreResponse(orderId, itemId, purchaseTime, purchaseState, developerPayload, notificationId, startId, true);                
            }
            else if (purchaseState == Consts.PurchaseState.CANCELED)
            {
                purchaseInAppProductsFromStoreResponse(orderId, itemId, purchaseTime, purchaseState, developerPayload, notificationId, startId, false);
            }
            
        }

        /**
         * A RESULT_OK response sends nothing to Unity here; only a user cancel or another error
         * code produces an immediate CANCELED report.
         */
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {      
            Log.v(TAG, "onRequestPurchaseResponse");
            
            Log.d(TAG, request.mProductId + ": " + responseCode);
            
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
                // Empty identifiers, purchase time 0 and startId -1 mark a request that never
                // produced a store notification.
                purchaseInAppProductsFromStoreResponse("", request.mProductId, 0, Consts.PurchaseState.CANCELED, "", "", -1, false);
            } else {
                Log.i(TAG, "purchase failed");
                purchaseInAppProductsFromStoreResponse("", request.mProductId, 0, Consts.PurchaseState.CANCELED, "", "", -1, false);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            
          // Restore results are only logged; Unity is not told.
          Log.v("LOG", "onRestoreTransactionsResponse in activity");
          
          if (responseCode == Consts.ResponseCode.RESULT_OK) {
              Log.d(TAG, "completed RestoreTransactions request");
          } else {
              Log.d(TAG, "RestoreTransactions error: " + responseCode);
          }
        }

        // Call Unity function
        public void canMakePaymentsResponse(boolean canMakePayment)
        {
            // fastjson turns the boolean into the bare JSON literal true or false.
            String canMakePaymentsJSon = JSON.toJSONString(canMakePayment);
            UnityPlayer.UnitySendMessage("InAppPurchaseHelper", "OnCanMakePaymentsComplete", canMakePaymentsJSon);
        }
        
        public void purchaseInAppProductsFromStoreResponse(String orderIdentifier, String productIdentifier, long purchaseTime, Consts.PurchaseState purchaseState, String developerPayload, String notificationIdentifier, int startId, boolean isSuccess)
        {
            Log.v(TAG, "purchaseInAppProductsFromStoreResponse");
        
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The long is boxed and formatted as milliseconds since the epoch in the device's
            // default time zone.
            String time = formatter.format(purchaseTime);

                // 1 for purchased, 0 for anything else
                int state = 0;
                if (purchaseState == Consts.PurchaseState.PURCHASED) {
                	state = 1;
                }
                
                // JSON matching the InAppTransactionData class on the Unity side
                String transactionStatusJSon = String.format("{\"OrderIdentifier\" : \"%s\",  \"ProductIdentifier\" : \"%s\", \"PurchaseTime\" : \"%s\", \"PurchaseState\" : %d, \"DeveloperPayload\" : \"%s\", \"NotificationIdentifier\" : \"%s\", \"StartId\" : %d, \"IsSuccess\" : %b }", orderIdentifier, productIdentifier, time, state, developerPayload, notificationIdentifier, startId, isSuccess);
                
		        // Example for a failed request: OrderIdentifier and NotificationIdentifier are
		        // empty, PurchaseState is 0, StartId is -1 and IsSuccess is false.
		        UnityPlayer.UnitySendMessage("InAppPurchaseHelper", "OnInAppTransactionComplete", transactionStatusJSon);            
            
        }       
    }
}
