/*
 * Stand-in for the vivo ad SDK, which no registry serves: a native express ad, whose load gives a
 * VivoNativeExpressView of the requested width.
 */
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoNativeExpressAd extends StandInAd {

    private final UnifiedVivoNativeExpressAdListener listener;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams adParams, UnifiedVivoNativeExpressAdListener listener) {
        super(activity, adParams);
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        listener.onAdReady(new VivoNativeExpressView(activity, adParams.getNativeExpressWidth(), listener));
    }

    @Override
    protected void onFailed(VivoAdError vivoAdError) {
        listener.onAdFailed(vivoAdError);
    }
}
