package com.welvania.fastlineagracer.inappbilling;

import static com.welvania.fastlineagracer.AndroidHost.bindStore;
import static com.welvania.fastlineagracer.AndroidHost.lastUnityMessage;
import static com.welvania.fastlineagracer.AndroidHost.runStartedServices;
import static com.welvania.fastlineagracer.AndroidHost.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingServiceStandIn;
import com.welvania.fastlineagracer.FastlineAgRacerAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingHelperTest {
    private static final String TRANSACTION = "InAppPurchaseHelper.OnInAppTransactionComplete";

    private ActivityController<FastlineAgRacerAppActivity> game;
    private MarketBillingServiceStandIn store;
    private final List<Bundle> storeRequests = new ArrayList<Bundle>();
    /**
     * One helper per test instance; its callback is registered in startGame, after the store is
     * bound.
     */
    private final InAppBillingHelper billing = new InAppBillingHelper();

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(FastlineAgRacerAppActivity.class).setup();
        // Built on the application context, so its broadcasts, limited to the asking package,
        // reach the app's receivers.
        store = new MarketBillingServiceStandIn(RuntimeEnvironment.getApplication());
        // The store as the app sees it, with each request it is sent kept for the test.
        bindStore(new IMarketBillingService.Stub() {
            @Override
            public Bundle sendBillingRequest(Bundle request) {
                storeRequests.add(request);
                return store.sendBillingRequest(request);
            }
        });
        billing.registerInAppTransactionCallback();
    }

    @After
    public void endGame() {
        game.destroy();
    }

    @Test
    public void canMakePaymentsWhenTheStoreSupportsBilling() {
        billing.canMakePayments();
        // The assertions come after the started services have been run, so the reply to Unity is
        // read from that point on.
        runStartedServices();

        assertEquals(Arrays.asList("true"), unityMessages("InAppPurchaseHelper.OnCanMakePaymentsComplete"));
    }

    @Test
    public void cannotMakePaymentsWhenBillingIsUnavailable() {
        bindStore(new IMarketBillingService.Stub() {
            @Override
            public Bundle sendBillingRequest(Bundle request) {
                Bundle reply = new Bundle();
                // The reply carries the ordinal of the app's own enum, so this value follows that
                // enum's order.
                reply.putInt("RESPONSE_CODE", Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal());
                return reply;
            }
        });
        billing.canMakePayments();
        runStartedServices();

        assertEquals(Arrays.asList("false"), unityMessages("InAppPurchaseHelper.OnCanMakePaymentsComplete"));
    }

    @Test
    public void unpaidPurchaseStartsCheckoutAndFails() {
        billing.purchaseInAppProductsFromStore("fastbucks_100");
        runStartedServices();

        Intent checkout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.vending.billing.CHECKOUT", checkout.getAction());
        assertEquals("fastbucks_100", checkout.getStringExtra("ITEM_ID"));
        JSONObject transaction = lastUnityMessage(TRANSACTION);
        assertEquals("fastbucks_100", transaction.getString("ProductIdentifier"));
        assertEquals(0, transaction.getIntValue("PurchaseState"));
        assertEquals(-1, transaction.getIntValue("StartId"));
        assertFalse(transaction.getBooleanValue("IsSuccess"));
    }

    @Test
    public void paidPurchaseSucceedsAndFinishingItConfirmsTheNotification() {
        store.setBuyerPays(true);
        billing.purchaseInAppProductsFromStore("fastbucks_500");
        runStartedServices();

        JSONObject transaction = lastUnityMessage(TRANSACTION);
        assertTrue(transaction.getBooleanValue("IsSuccess"));
        assertEquals(1, transaction.getIntValue("PurchaseState"));
        assertEquals("fastbucks_500", transaction.getString("ProductIdentifier"));
        assertEquals("fastbucks_500", transaction.getString("DeveloperPayload"));
        assertFalse(transaction.getString("OrderIdentifier").isEmpty());
        String notificationId = transaction.getString("NotificationIdentifier");

        // Passes the StartId and notification id exactly as they arrived in the Unity message.
        billing.finishTransaction(transaction.getIntValue("StartId"), notificationId);
        runStartedServices();

        // storeRequests is appended in call order, so the last entry is the request that
        // finishTransaction caused.
        Bundle confirm = storeRequests.get(storeRequests.size() - 1);
        assertEquals("CONFIRM_NOTIFICATIONS", confirm.getString("BILLING_REQUEST"));
        assertEquals(Arrays.asList(notificationId), Arrays.asList(confirm.getStringArray("NOTIFY_IDS")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your transaction has been completed.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
