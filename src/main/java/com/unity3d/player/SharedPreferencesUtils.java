/*
 * Reads and writes single values in a named, app-private SharedPreferences file; setString saves
 * with apply, so the disk write finishes asynchronously.
 */
package com.unity3d.player;

import android.content.Context;

public class SharedPreferencesUtils {

    public static void setString(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * False when the key is unset.
     */
    public static boolean getBoolean(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
