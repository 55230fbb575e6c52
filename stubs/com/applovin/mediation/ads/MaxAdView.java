// Stand-in for the AppLovin MAX banner/MREC view: a load shows a plain "Ad" placeholder and reports it loaded.
package com.applovin.mediation.ads;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private MaxAdViewAdListener listener;

    /** A banner; with no context given, it is built on the application context. */
    public MaxAdView(String adUnitId) {
        this(adUnitId, MaxAdFormat.BANNER, ActivityThread.currentApplication());
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setTextColor(Color.WHITE);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.GRAY);
            removeAllViews();
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onAdLoaded(new MaxAd());
            }
        });
    }

    /** The placeholder never changes, so there is nothing to refresh. */
    public void startAutoRefresh() {
    }
}
