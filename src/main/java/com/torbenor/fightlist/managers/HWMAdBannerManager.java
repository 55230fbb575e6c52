/*
 * Provides one shared banner ad view that is created on the first request and reused afterwards.
 * Callers get it through getInstance(Context), which also asks for an ad whenever the user should
 * see ads and the ad system reports it is initialized. getInstance() only returns whatever
 * instance exists, which is null before the first call. Load results come back through
 * SetIsLoaded: success shows the banner and starts auto-refresh, and failure hides it and asks for
 * another ad.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.view.MotionEvent;

import com.applovin.mediation.ads.MaxAdView;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class HWMAdBannerManager extends MaxAdView {

    private static HWMAdBannerManager instance = null;

    private static final String AD_BANNER_ID =  "YOUR_APPLOVIN_BANNER_AD_UNIT_ID";

    private boolean isLoaded;

    public HWMAdBannerManager(Context context) {
        super(AD_BANNER_ID);
        this.isLoaded = false;
    }

    public static HWMAdBannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new HWMAdBannerManager(context);
        }

        // These checks run on every call, not just the first, so each call that passes both asks
        // for a fresh ad. Before the HWMAdsManager SDK callback has fired, no ad is requested.
        if(HWMUserManager.getInstance().shouldDisplayAds()
            && HWMAdsManager.getInstance().canRequestAds()){
            instance.loadAd();
        }

        return instance;
    }

    public static HWMAdBannerManager getInstance() {
        return instance;
    }

    public boolean IsLoaded(){
        return isLoaded;
    }

    public void SetIsLoaded(boolean isLoaded){
        this.isLoaded = isLoaded;

        if(this.isLoaded){
            this.startAutoRefresh();
            this.setVisibility(VISIBLE);
        }else{
            this.loadAd();
            this.setVisibility(GONE);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch goes to the detection utility first, then normal dispatch continues, so the
        // view still handles it.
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
