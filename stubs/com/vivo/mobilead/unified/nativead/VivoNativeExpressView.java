/*
 * Stand-in for the vivo ad SDK, which no registry serves: the view of a native express ad, a green
 * placeholder 60 dp high and as wide as the request asked.
 */
package com.vivo.mobilead.unified.nativead;

import android.content.Context;

import com.vivo.mobilead.unified.base.StandInAdView;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class VivoNativeExpressView extends StandInAdView {

    private final UnifiedVivoNativeExpressAdListener listener;

    VivoNativeExpressView(Context context, int widthDp, UnifiedVivoNativeExpressAdListener listener) {
        super(context, widthDp, 60, 0xFF2E7D32);
        this.listener = listener;
    }

    /**
     * The stand-in plays no video, so it reports no video events.
     */
    public void setMediaListener(MediaListener mediaListener) {
    }

    @Override
    protected void reportShow() {
        listener.onAdShow(this);
    }

    @Override
    protected void reportClick() {
        listener.onAdClick(this);
    }

    @Override
    protected void reportClose() {
        listener.onAdClose(this);
    }
}
