/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service this project can't
 * have: no interstitial ever loads; each load ends in onAdFailedToLoad on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void loadAd(AdRequest request) {
        request.failToLoad(mAdListener);
    }
}
