/*
 * Stand-in for the vivo ad SDK, which no registry serves: the link back to the app after an ad.
 */
package com.vivo.mobilead.model;

public class BackUrlInfo {

    final String backUrl;
    final String buttonName;

    public BackUrlInfo(String backUrl, String buttonName) {
        this.backUrl = backUrl;
        this.buttonName = buttonName;
    }
}
