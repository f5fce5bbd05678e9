/*
 * Publishes the running Application through a static field, which is null until Android calls
 * onCreate, alongside two mutable int settings shared app-wide.
 */
package com.unity3d.player;

import android.app.Application;

public class MyApplication extends Application {

    public static MyApplication myApplication;

    /**
     * Set to 0 while an ad is shown, so no splash is shown over it.
     */
    public int canShowSplash = 1;
    /**
     * Top margin, in pixels, kept clear of the display notch.
     */
    public int notchHeight = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
    }
}
