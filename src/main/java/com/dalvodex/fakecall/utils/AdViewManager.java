/*
 * Process-wide singleton that loads Google Mobile Ads banner and native ads, tracks them by
 * activity class and drives their lifecycle, and also manages one interstitial ad. Callers
 * register ad views with addCurrBannerAdView, which loads them at once, and then forward the
 * activity's resume, pause and destroy to the matching methods, keyed by activity.getClass().
 * initInterstitialAd must run before interstitialAdShow or requestNewInterstitial, since both use
 * mInterstitialAd. Each time the interstitial closes, the pending close runnable runs once and a
 * new interstitial is requested. showAdDialog loads a native ad and shows it in a dialog after a
 * delay.
 */
package com.dalvodex.fakecall.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvodex.fakecall.AppApplication;
import com.dalvodex.fakecall.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class AdViewManager {
    private static AdViewManager sAdViewManager;
    /**
     * Keyed by activity class, so all instances of one class share a single list of ad views.
     */
    private HashMap<Class,ArrayList<View>> mAdViewMaps = new HashMap<>();
    private InterstitialAd mInterstitialAd;
    private Context mContext;
    public static final boolean IS_DEBUG =  false;

    private AdViewManager(){
        mContext = AppApplication.sContext;
    }


    /**
     * Double-checked locking creates one instance on first use.
     */
    public static AdViewManager getInstances(){
        if(sAdViewManager == null){
            synchronized (AdViewManager.class){
                if(sAdViewManager == null){
                    sAdViewManager = new AdViewManager();
                }
            }
        }
        return sAdViewManager;
    }

    public void initInterstitialAd(){
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getString(R.string.interstitial_ad));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The runnable runs once and is then cleared, so a later close does not repeat it
                // unless a new one is set.
                if(closeRunnable != null){
                    closeRunnable.run();
                    closeRunnable = null;
                }
                //到广告关闭时再请求新广告
                requestNewInterstitial();
            }
        });

    }
    /**
     * Set by setInterstitialAdCloseListener and used by the listener's onAdClosed.
     */
    private Runnable closeRunnable;

    public void setInterstitialAdCloseListener(Runnable runnable){
        this.closeRunnable  = runnable;
    }

    public boolean interstitialAdShow(){
        // When nothing is loaded, this returns false and shows nothing, so the caller can carry on
        // by itself.
        boolean isLoaded =  mInterstitialAd.isLoaded();
        LogUtil.v("interstitialAdShow "," isLoaded "+isLoaded);
        if(isLoaded){
            mInterstitialAd.show();
        }
        return isLoaded;
    }

    public void requestNewInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        return adRequest;
    }

    /**
     * Both branches load the view at once and store it; views that are neither AdView nor
     * NativeExpressAdView are stored without loading. Adding the same view twice puts it in the
     * list twice.
     */
    public synchronized void  addCurrBannerAdView(Class cls, View adView) {
        ArrayList<View> adViews = mAdViewMaps.get(cls);
        if(adViews !=null){
            LogUtil.v("loadCurrShowAdView2222","");
                if(adView instanceof AdView){
                    ((AdView) adView).loadAd(createAdRequest());
                }else   if(adView instanceof NativeExpressAdView){
                    ((NativeExpressAdView) adView).loadAd(createAdRequest());
                }
            adViews.add(adView);
        }else{
            LogUtil.v("addCurrBannerAdView","");
            if(adView instanceof AdView) {
                ((AdView) adView).loadAd(createAdRequest());
            }else if(adView instanceof NativeExpressAdView){
                ((NativeExpressAdView) adView).loadAd(createAdRequest());
            }
                ArrayList<View> newAdViews = new ArrayList<>();
                newAdViews.add(adView);
                mAdViewMaps.put(cls ,newAdViews);
        }


    }

    /**
     * Calls destroy() on this class's AdView and NativeExpressAdView entries, then drops the
     * class's whole list.
     * Exceptions are printed, not thrown.
     */
    public synchronized void onAdViewDestroy(Activity activity) {
        try{
            if (mAdViewMaps.get(activity.getClass()) != null) {
                Set<Class> adviews = mAdViewMaps.keySet();

                // Keys are compared by identity; the class's list is removed only after the loop,
                // so the key set is not changed while it is iterated.
                for(Class cls : adviews){
                    if(cls == activity.getClass()){
                        LogUtil.v("" ,"onAdViewDestroy "+activity.getClass());
                        ArrayList<View> views = mAdViewMaps.get(cls);
                        for(View view :views){
                            if(view instanceof AdView){
                                ((AdView)view).destroy();
                            }else if(view instanceof NativeExpressAdView){
                                ((NativeExpressAdView)view).destroy();
                            }
                        }
                    }
                }

                mAdViewMaps.remove(activity.getClass());

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only AdView entries are resumed; NativeExpressAdView entries are skipped, and the same holds
     * for pause.
     */
    public synchronized void onAdViewResume(Activity activity) {
        try{
            if (mAdViewMaps.get(activity.getClass()) != null) {
                Set<Class> adviews = mAdViewMaps.keySet();
                for(Class cls : adviews){
                    if(cls == activity.getClass()){
                        LogUtil.v("" ,"onAdViewResume "+activity.getClass());
                        ArrayList<View> views = mAdViewMaps.get(cls);
                        for(View view :views){
                            if(view instanceof AdView){
                                ((AdView)view).resume();
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public synchronized void onAdViewPause(Activity activity) {
        try{
            if (mAdViewMaps.get(activity.getClass()) != null) {
                Set<Class> adviews = mAdViewMaps.keySet();
                for(Class cls : adviews){
                    if(cls == activity.getClass()){
                        LogUtil.v("" ,"onAdViewPause "+activity.getClass());
                        ArrayList<View> views = mAdViewMaps.get(cls);
                        for(View view :views){
                            if(view instanceof AdView){
                                ((AdView)view).pause();
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void showBigAdDialog(Activity activity){
        if(activity == null){
            return ;
        }
        try{
            WeakReference<Activity> weakReference = new WeakReference<>(activity);
            // Requests a native ad of 310 by 320 dp using the native_ad unit id.
            showAdDialog(weakReference,310,320,activity.getString(R.string.native_ad));
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }
    public void showAdDialog(WeakReference<Activity> activityWR, int adWidth, int adHeight,String AdID){
        // Does nothing when the activity has been collected or is finishing.
        if(activityWR.get() == null || activityWR.get().isFinishing()){
            return ;
        }
        final  Activity activity = activityWR.get();
        final  NativeExpressAdView adView = new NativeExpressAdView(activity);

        // The width is clamped to the screen; for example, a 300 dp screen turns a request of 310
        // into 280 dp. The height is not clamped.
        if( adWidth > SizeUtils.px2dp(ScreenUtils.getScreenWidth())){
            adWidth = SizeUtils.px2dp(ScreenUtils.getScreenWidth()) - 20;
        }
        adView.setAdSize(new AdSize(adWidth, adHeight));
        adView.setAdUnitId(AdID);
        VideoOptions videoOptions =
                new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
        adView.setVideoOptions(videoOptions);
        // Loading starts now, and the dialog is posted 4000 ms later so the ad has time to load.
        // If the activity is finishing by then, no dialog is shown.
        adView.loadAd(AdViewManager.createAdRequest());
        final int newAdWidth = adWidth;
        UIThreadHelper.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!activity.isFinishing()) {
                        MaterialDialog adDialog =
                                new MaterialDialog.Builder(activity)
                                        .customView(adView, false)
                                        .show();
                        WindowManager.LayoutParams   layoutParams = adDialog.getWindow().getAttributes();
                        // The dp sizes are converted back to pixels for the dialog window.
                        layoutParams.height = SizeUtils.dp2px(adHeight);
                        layoutParams.width = SizeUtils.dp2px(newAdWidth);
                        adDialog.getWindow().setAttributes(layoutParams);
                    }
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }
        },4000);
    }
}
