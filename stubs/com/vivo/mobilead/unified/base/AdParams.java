/*
 * Stand-in for the vivo ad SDK, which no registry serves: the parameters of one ad request.
 */
package com.vivo.mobilead.unified.base;

import com.vivo.mobilead.model.BackUrlInfo;

public class AdParams {

    final String positionId;
    int refreshIntervalSeconds;
    int videoPolicy;
    int nativeExpressWidth;
    BackUrlInfo backUrlInfo;

    AdParams(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() {
        return positionId;
    }

    /**
     * Width of a native express ad in dp, 0 when not set.
     */
    public int getNativeExpressWidth() {
        return nativeExpressWidth;
    }

    public static class Builder {

        private final AdParams params;

        public Builder(String positionId) {
            params = new AdParams(positionId);
        }

        public Builder setRefreshIntervalSeconds(int seconds) {
            params.refreshIntervalSeconds = seconds;
            return this;
        }

        public Builder setVideoPolicy(int videoPolicy) {
            params.videoPolicy = videoPolicy;
            return this;
        }

        public Builder setNativeExpressWidth(int widthDp) {
            params.nativeExpressWidth = widthDp;
            return this;
        }

        public Builder setBackUrlInfo(BackUrlInfo backUrlInfo) {
            params.backUrlInfo = backUrlInfo;
            return this;
        }

        public AdParams build() {
            return params;
        }
    }
}
