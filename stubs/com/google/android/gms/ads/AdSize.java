/*
 * Stand-in for Google Mobile Ads, which no registry here serves. It only lets the app run:
 * nothing is fetched and no ad is ever shown.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
