/*
 * Shows a full-screen video ad that rewards the viewer for watching to the end. The constructor
 * builds a black layout holding a VideoView and a hidden close button, then picks a random ad
 * entry from HWMFakeAdsManager and plays its videoUrl. Results go back through the HWMIFakeAds
 * callback. Reaching the end of playback calls giveReward, and the close button calls closeFakeAd.
 * A tap anywhere else pauses the video, saves its position and asks the callback to open a store
 * page, after which the caller resumes playback with resumeVideo. initView must run before
 * setupFakeAd, because setupFakeAd needs fakeVideoView to exist.
 */
package com.torbenor.fightlist.views.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIFakeAds;
import com.torbenor.fightlist.managers.HWMFakeAdsManager;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.Map;

public class HWMFakeVideo extends RelativeLayout {
    private HWMIFakeAds iFakeAds;
    private VideoView fakeVideoView;
    /**
     * Ad entry chosen in setupFakeAd. It stays null when no entry with a videoUrl key was found,
     * and then a tap opens no link.
     */
    private Map<String, String> fakeAdInfos;
    /**
     * Playback position in milliseconds, saved on each tap and read by resumeVideo. It starts at
     * 0.
     */
    private int seekPosition;

    public HWMFakeVideo(Context context, HWMIFakeAds iFakeAds) {
        super(context);
        this.iFakeAds = iFakeAds;
        initView();
        setupFakeAd();
    }

    private void initView() {
        float dp = HWMConstants.getDp(getContext());
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(linearLayout, params);

        fakeVideoView = new VideoView(getContext());
        // The reward is granted only when playback reaches its end, never when the ad is closed
        // early.
        fakeVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (iFakeAds != null) {
                    iFakeAds.giveReward(HWMFakeVideo.this);
                }
            }
        });
        linearLayout.addView(fakeVideoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read before pausing so that resumeVideo can continue from the
                // same point.
                seekPosition = fakeVideoView.getCurrentPosition();
                fakeVideoView.pause();
                if (iFakeAds != null && fakeAdInfos != null) {
                    // androidId takes priority. appId is tried only when androidId is missing or
                    // empty, and nothing opens when both are missing or empty.
                    String androidId = fakeAdInfos.get("androidId");
                    if (androidId != null && !androidId.isEmpty()) {
                        iFakeAds.openLinkInBrowser("https://play.google.com/store/apps/details?id=" + androidId);
                    } else {
                        String appId = fakeAdInfos.get("appId");
                        if (appId != null && !appId.isEmpty()) {
                            iFakeAds.openLinkInBrowser("https://apps.apple.com/us/app/" + appId);
                        }
                    }
                }
            }
        });

        TextView closeBtn = new TextView(getContext());
        closeBtn.setSoundEffectsEnabled(false);
        closeBtn.setText(R.string.fa_times);
        closeBtn.setTextSize(20);
        closeBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        HWMUtility.setRoundedBackground(getContext(), closeBtn, R.color.gray_light2, 20f);
        closeBtn.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
        closeBtn.setGravity(Gravity.CENTER);
        // The button starts hidden and the Handler below shows it after 5000 ms, so the ad cannot
        // be dismissed at once.
        closeBtn.setVisibility(View.GONE);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iFakeAds != null) {
                    iFakeAds.closeFakeAd(HWMFakeVideo.this);
                }
            }
        });
        // Sizes are dp values scaled to pixels. For example, with dp 3.0 the button is 90x90 px
        // and sits 30 px from the top and right edges.
        int size = (int) (30 * dp);
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(size, size);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeBtnParams.rightMargin = (int) (10 * dp);
        closeBtnParams.topMargin = (int) (10 * dp);
        addView(closeBtn, closeBtnParams);
        // new Handler() binds to the Looper of the thread running the constructor, so the view
        // must be built on a thread that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeBtn.setVisibility(View.VISIBLE);
            }
        }, 5000);
    }

    private void setupFakeAd() {
        Map<String, String> fakeAdsInfos = HWMFakeAdsManager.getInstance().getRandomRewardVideoAdsInfos();
        // An entry without a videoUrl key is ignored, which leaves fakeAdInfos null and nothing
        // playing.
        if (fakeAdsInfos != null && fakeAdsInfos.containsKey("videoUrl")) {
            fakeAdInfos = fakeAdsInfos;
            String videoUrl = fakeAdsInfos.get("videoUrl");
            if (videoUrl != null && fakeVideoView != null) {
                fakeVideoView.setVideoURI(Uri.parse(videoUrl));
                fakeVideoView.start();
            }
        }
    }

    /**
     * Seeks to the position saved by the last tap. Before any tap this is 0, so playback restarts
     * from the beginning.
     */
    public void resumeVideo() {
        fakeVideoView.seekTo(seekPosition);
        fakeVideoView.start();
    }
}
