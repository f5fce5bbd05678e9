/*
 * Stand-in for the vivo ad SDK, which no registry serves: a banner ad. A load gives a blue 320x50 dp
 * placeholder view; a destroyed banner reports nothing more.
 */
package com.vivo.mobilead.unified.banner;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.StandInAdView;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoBannerAd extends StandInAd {

    private final UnifiedVivoBannerAdListener listener;
    private StandInAdView bannerView = null;
    private boolean destroyed = false;

    public UnifiedVivoBannerAd(Activity activity, AdParams adParams, UnifiedVivoBannerAdListener listener) {
        super(activity, adParams);
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        if (destroyed) {
            return;
        }
        bannerView = new StandInAdView(activity, 320, 50, 0xFF1565C0) {
            @Override
            protected void reportShow() {
                listener.onAdShow();
            }

            @Override
            protected void reportClick() {
                listener.onAdClick();
            }

            @Override
            protected void reportClose() {
                listener.onAdClose();
            }
        };
        listener.onAdReady(bannerView);
    }

    @Override
    protected void onFailed(VivoAdError vivoAdError) {
        if (!destroyed) {
            listener.onAdFailed(vivoAdError);
        }
    }

    public void destroy() {
        destroyed = true;
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
