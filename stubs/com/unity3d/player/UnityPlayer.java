// Stand-in for the Unity engine's player (not rebuilt): it records the activity it runs in and
// logs under the tag "Unity" each message that the engine would hand to a script.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }

    public void quit() {
        Log.i("Unity", "quit");
    }
}
