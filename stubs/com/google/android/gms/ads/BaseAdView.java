/*
 * Stand-in for Google Mobile Ads, which no registry here serves. It only lets the app run:
 * nothing is fetched and no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * What banners and native ads share: an empty view that can be added to a layout.
 */
public class BaseAdView extends View {

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
