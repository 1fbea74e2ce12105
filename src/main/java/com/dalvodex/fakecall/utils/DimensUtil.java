/*
 * Converts dp to pixels using the screen density, rounding to nearest: 10 dp at density 1.5 gives
 * 15.
 */
package com.dalvodex.fakecall.utils;

import com.dalvodex.fakecall.AppApplication;

public class DimensUtil {

    public static int dip2px(float dp) {
        float density = AppApplication.sContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
