/*
 * Stand-in for Google Mobile Ads, which no registry here serves. It only lets the app run:
 * nothing is fetched and no ad is ever shown.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
