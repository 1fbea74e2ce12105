/*
 * Converts between dp and pixels using the screen density, rounding to nearest: 45 px at density 3
 * gives 15 dp.
 */
package com.dalvodex.fakecall.utils;

import com.dalvodex.fakecall.AppApplication;

public class SizeUtils {

    public static int dp2px(float dp) {
        return DimensUtil.dip2px(dp);
    }

    public static int px2dp(float px) {
        float density = AppApplication.sContext.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
