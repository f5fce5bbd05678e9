/*
 * Stand-in for the GameAnalytics SDK, which no registry serves: a design event is written as an
 * android.util.Log line (tag "GameAnalytics") instead of being sent to the analytics service.
 */
package com.gameanalytics.sdk;

import android.util.Log;

public class GameAnalytics {

    public static void addDesignEvent(String eventId) {
        Log.i("GameAnalytics", "design event " + eventId);
    }
}
