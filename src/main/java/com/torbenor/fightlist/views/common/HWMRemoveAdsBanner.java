/*
 * Builds a white banner holding a single centred black bold title, the remove-ads string, which
 * fills the whole banner and is created in code at construction.
 */
package com.torbenor.fightlist.views.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;

public class HWMRemoveAdsBanner extends LinearLayout{
    
    public HWMRemoveAdsBanner(Context context) {
        super(context);
        initView();
    }
    
    private void initView(){
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        
        HWMAutoResizeTextView mainTextView = new HWMAutoResizeTextView(getContext());
        mainTextView.setText(R.string.kShopRemoveAds);
        mainTextView.setTextSize(25.0f);
        mainTextView.setSingleLine(true);
        mainTextView.setMaxLines(1);
        mainTextView.setMinTextSize(11);
        mainTextView.setGravity(Gravity.CENTER);
        mainTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        mainTextView.setTypeface(
                HWMFontManager.getTypeface(getContext(),
                                           "fonts/BrandonText-Bold.otf"));
        // These RelativeLayout params are not LinearLayout's own kind, so LinearLayout converts
        // them, keeping the MATCH_PARENT width and height.
        addView(mainTextView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
