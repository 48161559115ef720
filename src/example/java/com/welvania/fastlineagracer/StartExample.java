package com.welvania.fastlineagracer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.MarketBillingServiceStandIn;
import com.unity3d.player.UnityPlayer;
import com.welvania.fastlineagracer.inappbilling.InAppBillingHelper;
import com.welvania.fastlineagracer.networkservices.NetworkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test (mvn -B -Pexample test): Robolectric is the Android host, and this plays
 * Unity's part. It launches the app as Android would, binds the store stand-in and runs
 * BillingService for the intents started (what Android does and Robolectric does not), calls a
 * few entry points by name as Unity would, and prints what Unity is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() {
        AppCompatibilityCheckActivity gate = Robolectric.buildActivity(AppCompatibilityCheckActivity.class).setup().get();
        Intent started = shadowOf(gate).getNextStartedActivity();
        System.out.println("Launcher started " + started.getComponent().getClassName()
                + (gate.isFinishing() ? " and finished" : ""));
        ActivityController<FastlineAgRacerAppActivity> game =
                Robolectric.buildActivity(FastlineAgRacerAppActivity.class, started).setup();
        System.out.println("Unity's current activity: " + UnityPlayer.currentActivity);

        AndroidHost.bindStore(new MarketBillingServiceStandIn(RuntimeEnvironment.getApplication()));
        InAppBillingHelper billing = new InAppBillingHelper();
        billing.registerInAppTransactionCallback();
        billing.canMakePayments();
        billing.purchaseInAppProductsFromStore("fastbucks_100");
        AndroidHost.runStartedServices();

        System.out.println("getLocalHostName: " + new NetworkHelper().getLocalHostName());
        System.out.println("getPlayerData: " + new PlayerDataAccessHelper().getPlayerData());
        System.out.println("getUnclaimedCoupons: " + new CouponDataAccessHelper().getUnclaimedCoupons());

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("Unity was sent: " + item.msg);
        }
        game.destroy();
    }
}
