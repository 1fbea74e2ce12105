package com.dalvodex.fakecall.utils;

import com.dalvodex.fakecall.AppApplication;

public class ScreenUtils {

    /**
     * Width of the screen in pixels.
     */
    public static int getScreenWidth() {
        return AppApplication.sContext.getResources().getDisplayMetrics().widthPixels;
    }
}
