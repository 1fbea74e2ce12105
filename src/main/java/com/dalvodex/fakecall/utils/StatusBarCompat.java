package com.dalvodex.fakecall.utils;

import android.app.Activity;
import android.os.Build;

public class StatusBarCompat {

    /**
     * Colours the status bar from Lollipop on; older versions keep the default bar.
     */
    public static void init(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
