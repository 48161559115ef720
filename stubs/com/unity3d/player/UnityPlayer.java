// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: it holds the current
// activity and logs each message the game would receive, so that a run shows what Unity is sent.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + " " + message);
    }
}
