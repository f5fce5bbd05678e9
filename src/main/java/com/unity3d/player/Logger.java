/*
 * Writes Android debug log lines, tagged with a given String or else the tag object's class name.
 */
package com.unity3d.player;

import android.util.Log;

public class Logger {

    /**
     * Writes a debug line. A String tag is used as it is; any other object gives its class name.
     */
    public static void d(Object tag, String msg) {
        Log.d(tag instanceof String ? (String) tag : tag.getClass().getName(), msg);
    }
}
