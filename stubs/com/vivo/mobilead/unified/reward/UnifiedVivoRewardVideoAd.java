/*
 * Stand-in for the vivo ad SDK, which no registry serves: a rewarded video ad. Showing a loaded
 * one reports show, reward verification, then close.
 */
package com.vivo.mobilead.unified.reward;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoRewardVideoAd extends StandInAd {

    private final UnifiedVivoRewardVideoAdListener listener;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams adParams, UnifiedVivoRewardVideoAdListener listener) {
        super(activity, adParams);
        this.listener = listener;
    }

    /**
     * Ignores the activity and never reports onAdClick, unlike the vivo SDK, which does both.
     */
    public void showAd(Activity activity) {
        show(listener::onAdShow, listener::onRewardVerify, listener::onAdClose);
    }

    @Override
    protected void onLoaded() {
        listener.onAdReady();
    }

    @Override
    protected void onFailed(VivoAdError vivoAdError) {
        listener.onAdFailed(vivoAdError);
    }
}
