/*
 * Provides one shared medium-rectangle ad view, 300 by 250 density-independent pixels and centred
 * in a RelativeLayout parent. The first getInstance(Context) builds it and sets its layout
 * parameters, and later calls reuse it. An ad is requested at most once per instance, and only
 * when the user should see ads. getInstance() returns the existing instance, or null before the
 * first call.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class HWMAdRectManager extends MaxAdView {

    private static HWMAdRectManager instance = null;

    private static final String AD_MRECT_ID =  "YOUR_APPLOVIN_MREC_AD_UNIT_ID";

    private boolean isLoaded;

    public HWMAdRectManager(Context context) {
        super(AD_MRECT_ID, MaxAdFormat.MREC, context);
        this.isLoaded = false;
    }

    public static HWMAdRectManager getInstance(Context context) {
        if (instance == null) {
            instance = new HWMAdRectManager(context);
            // dpToPx converts to device pixels, so at a density of 2 the view is 600 by 500
            // pixels.
            int width = AppLovinSdkUtils.dpToPx(context, 300);
            int height = AppLovinSdkUtils.dpToPx(context,250);
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(width, height);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            instance.setLayoutParams(lp);
        }

        if(HWMUserManager.getInstance().shouldDisplayAds()){
            // Here isLoaded only marks that a load was requested. It is set before loadAd, so
            // repeat calls never request again. Unlike the banner, this does not check whether the
            // ad system is initialized.
            if(!instance.isLoaded){
                instance.isLoaded = true;
                instance.loadAd();
            }
        }

        return instance;
    }

    public static HWMAdRectManager getInstance() {
        return instance;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DetectTouchUtils.viewOnTouch("com.applovin", this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(1 == 0){
            setMeasuredDimension(0, 0);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
