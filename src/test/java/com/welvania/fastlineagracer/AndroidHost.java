package com.welvania.fastlineagracer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;
import com.welvania.fastlineagracer.inappbilling.BillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Does what Android does and Robolectric does not: binds the store's billing service and runs
 * BillingService for the intents that were started. Also reads what Unity was sent.
 */
public final class AndroidHost {
    private static int sLastStartId = 0;

    private AndroidHost() {
    }

    /** Makes every bindService of the app connect to this binder, as if the store were installed. */
    public static void bindStore(IBinder store) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "MarketBillingService"), store);
    }

    /** Runs the main looper and every BillingService start, until nothing more is started. */
    public static void runStartedServices() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Robolectric.buildService(BillingService.class, intent).create().startCommand(0, ++sLastStartId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The messages sent to Unity for gameObject.method so far, oldest first. */
    public static List<String> unityMessages(String gameObjectAndMethod) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(gameObjectAndMethod + " ")) {
                messages.add(item.msg.substring(gameObjectAndMethod.length() + 1));
            }
        }
        return messages;
    }

    /** The last message sent to Unity for gameObject.method, as JSON. */
    public static JSONObject lastUnityMessage(String gameObjectAndMethod) {
        List<String> messages = unityMessages(gameObjectAndMethod);
        return JSON.parseObject(messages.get(messages.size() - 1));
    }
}
