/*
 * Stand-in for the Unity engine's UnityPlayer, which no registry serves: it holds the current
 * activity and writes each message sent to Unity as an android.util.Log line (tag "UnityPlayer").
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    /**
     * Null until a test assigns it; Unity's player sets it itself.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + " " + message);
    }
}
