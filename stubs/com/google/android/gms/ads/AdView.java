/*
 * Stand-in for Google Mobile Ads, which no registry here serves. It only lets the app run:
 * nothing is fetched and no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }
}
