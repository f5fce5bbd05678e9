/*
 * Stand-in for the vivo ad SDK, which no registry serves; this class is not one of the SDK's own,
 * it holds what the stand-in ads share. A load is answered later on the main looper, as a network
 * would: an empty position id fails, any other loads. A loaded ad can be shown once.
 */
package com.vivo.mobilead.unified.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.unified.base.callback.MediaListener;

public abstract class StandInAd {

    protected final Activity activity;
    protected final AdParams adParams;
    private boolean loaded = false;

    protected StandInAd(Activity activity, AdParams adParams) {
        this.activity = activity;
        this.adParams = adParams;
    }

    /**
     * The stand-in plays no video, so it reports no video events.
     */
    public void setMediaListener(MediaListener mediaListener) {
    }

    public void loadAd() {
        later(() -> {
            String positionId = adParams.getPositionId();
            loaded = positionId != null && !positionId.isEmpty();
            if (loaded) {
                onLoaded();
            } else {
                onFailed(new VivoAdError(402, "empty position id"));
            }
        });
    }

    /**
     * Shows a loaded ad: each step is reported on its own turn of the main looper. An ad that is
     * not loaded fails instead.
     */
    protected void show(Runnable... steps) {
        if (!loaded) {
            later(() -> onFailed(new VivoAdError(4014, "no ad loaded")));
            return;
        }
        loaded = false;
        for (Runnable step : steps) {
            later(step);
        }
    }

    protected static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected abstract void onLoaded();

    protected abstract void onFailed(VivoAdError vivoAdError);
}
