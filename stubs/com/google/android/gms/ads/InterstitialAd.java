/*
 * Stand-in for Google Mobile Ads, which no registry here serves. It only lets the app run:
 * nothing is fetched and no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loads, so isLoaded() answers false and show() has nothing to show.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
