/*
 * Runs when the app process starts. It keeps the application context in a static field, starts the
 * daemon service, and then initializes the ads library and crash reporting.
 */
package com.dalvodex.fakecall;

import android.app.Application;
import android.content.Context;

import com.dalvodex.fakecall.service.FakeCallDeamonService;
import com.google.android.gms.ads.MobileAds;
import com.tencent.bugly.crashreport.CrashReport;

public class AppApplication extends Application {
    public static Context sContext;
    public void onCreate() {
        super.onCreate();
        sContext=AppApplication.this;
        FakeCallDeamonService.launch(sContext);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        CrashReport.initCrashReport(this);
    }
}
