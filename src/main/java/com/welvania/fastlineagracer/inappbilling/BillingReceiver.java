package com.welvania.fastlineagracer.inappbilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for the store's broadcasts: starts BillingService with each one's
 * action and extras.
 */
public class BillingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent.getAction(), null, context, BillingService.class);
        serviceIntent.putExtras(intent);
        context.startService(serviceIntent);
    }
}
