/*
 * Shows a randomly chosen house banner ad as a full-size image and opens its store listing when
 * tapped. The constructor builds the image view first and then loads the ad, since setupFakeAd
 * draws into that view. The chosen map supplies a Base64 image under "media" and store ids under
 * "androidId" and "appId". Links are opened through the HWMIFakeAds callback.
 */
package com.torbenor.fightlist.views.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbenor.fightlist.interfaces.HWMIFakeAds;
import com.torbenor.fightlist.managers.HWMFakeAdsManager;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.Map;

public class HWMFakeBanner extends LinearLayout {

    private HWMIFakeAds iFakeAds;
    private ImageView fakeAdsImageView;
    /**
     * Set only when the chosen ad has a media entry; while it is null, taps do nothing.
     */
    private Map<String, String> fakeAdInfos;

    public HWMFakeBanner(Context context, HWMIFakeAds iFakeAds) {
        super(context);
        this.iFakeAds = iFakeAds;
        initView();
        setupFakeAd();
    }

    private void initView() {
        fakeAdsImageView = new ImageView(getContext());
        // Bounds adjustment with FIT_CENTER keeps the image's aspect ratio inside the full-size
        // frame.
        fakeAdsImageView.setAdjustViewBounds(true);
        fakeAdsImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams fakeAdsImageViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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
    }

    private void setupFakeAd() {
        Map<String, String> randomBannerAdsInfos = HWMFakeAdsManager.getInstance().getRandomBannerAdsInfos();
        // An ad without a media key is skipped entirely, leaving the banner blank and its taps
        // inert.
        if(randomBannerAdsInfos != null && randomBannerAdsInfos.containsKey("media")) {
            fakeAdInfos = randomBannerAdsInfos;
            String mediaEncoded = randomBannerAdsInfos.get("media");
            // Base64.decode throws IllegalArgumentException for malformed input, and nothing here
            // catches it.
            if(mediaEncoded != null) {
                //decode
                byte[] data = Base64.decode(mediaEncoded, Base64.DEFAULT);
                Bitmap image = HWMUtility.convertBytesToBitmap(data);
                // When no bitmap comes back, the view stays empty. fakeAdInfos is already set,
                // though, so taps still open the listing.
                if(image != null && fakeAdsImageView != null) {
                    fakeAdsImageView.setImageBitmap(image);
                }
            }
        }
    }
}
