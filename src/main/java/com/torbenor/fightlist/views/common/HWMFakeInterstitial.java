/*
 * Shows a randomly chosen full-screen house ad: its image centred over an optional background
 * colour, with a tap anywhere opening its store listing. A round close button sits in the
 * top-right corner; it starts hidden and appears five seconds after construction. Tapping it hands
 * this view to the callback's closeFakeAd. Ad data comes from the same kind of map as the banner
 * plus a "color" entry, and is loaded only after initView has created the image view.
 */
package com.torbenor.fightlist.views.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIFakeAds;
import com.torbenor.fightlist.managers.HWMFakeAdsManager;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.Map;

public class HWMFakeInterstitial extends RelativeLayout {

    private HWMIFakeAds iFakeAds;
    private ImageView fakeAdsImageView;
    /**
     * Non-null only when the chosen ad has media; until then, taps on the ad do nothing.
     */
    private Map<String, String> fakeAdInfos;

    public HWMFakeInterstitial(Context context, HWMIFakeAds iFakeAds) {
        super(context);
        this.iFakeAds = iFakeAds;
        initView();
        setupFakeAd();
    }

    private void initView() {
        float dp = HWMConstants.getDp(getContext());
        fakeAdsImageView = new ImageView(getContext());
        fakeAdsImageView.setAdjustViewBounds(true);
        fakeAdsImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams fakeAdsImageViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Centring keeps the scaled image in the middle when its aspect ratio leaves empty space
        // around it.
        fakeAdsImageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(fakeAdsImageView, fakeAdsImageViewParams);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //open the Play Store listing if there is an Android id, otherwise the App Store one
                if(iFakeAds != null && fakeAdInfos != null) {
                    String androidId = fakeAdInfos.get("androidId");
                    if(androidId != null && androidId.length() > 0)
                        iFakeAds.openLinkInBrowser("https://play.google.com/store/apps/details?id=" + androidId);
                    else {
                        String appId = fakeAdInfos.get("appId");
                        if(appId != null && appId.length() > 0)
                            iFakeAds.openLinkInBrowser("https://apps.apple.com/us/app/" + appId);
                    }
                }
            }
        });
        TextView closeAction = new TextView(getContext());
        closeAction.setSoundEffectsEnabled(false);
        closeAction.setText(R.string.fa_times);
        closeAction.setTextSize(20);
        closeAction.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        HWMUtility.setRoundedBackground(getContext(), closeAction, R.color.gray_light2, 20);
        closeAction.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
        closeAction.setGravity(Gravity.CENTER);
        // Hidden at first, so the ad cannot be dismissed right away.
        closeAction.setVisibility(View.GONE);
        // Because this view has its own click listener, a tap on it closes the ad instead of
        // reaching the listing handler.
        closeAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(iFakeAds != null) {
                    iFakeAds.closeFakeAd(HWMFakeInterstitial.this);
                }
            }
        });
        // A square of 30 dp, for example 90 px at density 3, pinned 10 dp from the top and right
        // edges.
        int size = (int)(30 * dp);
        RelativeLayout.LayoutParams closeActionParams = new RelativeLayout.LayoutParams(size, size);
        closeActionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeActionParams.topMargin = closeActionParams.rightMargin = (int)(10 * dp);
        addView(closeAction, closeActionParams);
        // The close button only shows up after a delay
        Handler handler = new Handler();
        // new Handler() binds to the looper of the constructing thread, so the view must be built
        // on a thread with a looper. Nothing cancels this task, so it runs after 5000 ms even if
        // the ad has already been closed.
        handler.postDelayed(new Runnable() {
            public void run() {
                closeAction.setVisibility(View.VISIBLE);
            }
        }, 5000);
    }

    private void setupFakeAd() {
        Map<String, String> randomBannerInterstitialInfos = HWMFakeAdsManager.getInstance().getRandomBannerInterstitialInfos();
        if(randomBannerInterstitialInfos != null && randomBannerInterstitialInfos.containsKey("media")) {
            fakeAdInfos = randomBannerInterstitialInfos;
            // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and a set of colour names;
            // any other text throws IllegalArgumentException.
            String backgroundColor = randomBannerInterstitialInfos.get("color");
            if(backgroundColor != null && backgroundColor.length() > 0) {
                setBackgroundColor(Color.parseColor(backgroundColor));
            }
            String mediaEncoded = randomBannerInterstitialInfos.get("media");
            // The same path as the banner: malformed Base64 throws, and an undecodable image
            // leaves the view empty while taps still work.
            if(mediaEncoded != null) {
                //decode
                byte[] data = Base64.decode(mediaEncoded, Base64.DEFAULT);
                Bitmap image = HWMUtility.convertBytesToBitmap(data);
                if(image != null && fakeAdsImageView != null) {
                    fakeAdsImageView.setImageBitmap(image);
                }
            }
        }
    }
}
