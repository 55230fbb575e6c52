/*
 * Builds a 50 dp high dark title bar as a horizontal row inside this layout. The row holds an
 * optional back chevron, a centred title, and either a spacer or an icon button on the right, with
 * width weights 0.15, 0.7 and 0.15. The back button plays the menu-selection sound, runs the
 * optional before-finish hook and finishes the parent activity. The right button plays the same
 * sound and calls the action given to setAction. Both callbacks are read from fields at tap time,
 * so they can be set any time after construction.
 */
package com.torbenor.fightlist.views.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMSoundManager;

public class HWMBasicTopBar extends LinearLayout {

    /**
     * Optional hook run by the back button just before the parent activity finishes; while null,
     * the button finishes straight away.
     */
    private HWMIBasicTopBar iBasicTopBar;

    /**
     * Callback type shared with the chat top bar, which takes the same type for its back button.
     */
    public interface HWMIBasicTopBar {
        void onBeforeFinish();
    }
    
    /**
     * Handler for the right icon button, so it is only reached when a right icon id was given.
     */
    private HWMIAction iAction;
    private Context context;
    private Activity parentActivity;
    private TextView topBarTitle;
    private int leftButtonIconId = -1;
    /**
     * The sentinel -1 means no right button; any other value is used as the string resource for
     * the button's icon text.
     */
    private int rightButtonIconId = -1;

    /**
     * Always shows the back button. The right icon id is stored before initView, because initView
     * reads it to choose between the spacer and the right button.
     */
    public HWMBasicTopBar(Context context, Activity parentActivity, String title, int leftButtonIconId, final int rightButtonIconId) {
        super(context);
        this.context = context;
        this.parentActivity = parentActivity;
        this.rightButtonIconId = rightButtonIconId;
        initView(title, true);
    }

    /**
     * Leaves rightButtonIconId at -1, so no right button is built. With showBackIndicator false,
     * the title is the only weighted child and takes the full width.
     */
    public HWMBasicTopBar(Context context, final Activity parentActivity, String title, boolean showBackIndicator) {
        super(context);
        this.context = context;
        this.parentActivity = parentActivity;
        initView(title, showBackIndicator);
    }

    /**
     * Resolves the title from a string resource and delegates to the String constructor.
     */
    public HWMBasicTopBar(Context context, Activity parentActivity, int resTitleStringId, boolean showBackIndicator) {
        this(context, parentActivity, context.getString(resTitleStringId), showBackIndicator);
    }

    public void setActionBeforeFinish(HWMIBasicTopBar iBasicTopBar) {
        this.iBasicTopBar = iBasicTopBar;
    }

    private void initView(String title, boolean showBackIndicator) {
        // Pixels per dp; for example, at a density of 2.75 the bar is (int)(50 × 2.75) = 137 px
        // high.
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout topBarLayout = new LinearLayout(context);
        topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        topBarLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMMainDarkColor));
        LinearLayout.LayoutParams topBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(50 * dp));
        addView(topBarLayout, topBarLayoutParams);
        if (showBackIndicator) {
            final Button leftButton = new Button(context);
            // The system click sound is muted because the handler plays its own sound.
            leftButton.setSoundEffectsEnabled(false);
            // A null transformation method stops the button from upper-casing its text, so the
            // icon glyph is shown as stored.
            leftButton.setTransformationMethod(null);
            // The chevron is a glyph in the icon font, so this typeface is what makes the string
            // render as an icon.
            leftButton.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            leftButton.setTextColor(Color.WHITE);
            leftButton.setTextSize(17);
            leftButton.setBackgroundColor(Color.TRANSPARENT);
            leftButton.setText(R.string.fa_chevron_left);
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// Disabling first makes further taps do nothing while the activity closes, so
                	// the hook and finish run only once.
                	leftButton.setEnabled(false);
                    HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                	if(iBasicTopBar != null)
                		iBasicTopBar.onBeforeFinish();
                    parentActivity.finish();
                }
            });
            LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f);
            topBarLayout.addView(leftButton, leftButtonParams);
        }
        topBarTitle = new TextView(context);
        topBarTitle.setText(title);
        topBarTitle.setTextSize(20);
        topBarTitle.setGravity(Gravity.CENTER);
        topBarTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
        topBarTitle.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.7f);
        topBarLayout.addView(topBarTitle, textViewParams);
        // A spacer with the back button's weight keeps the title centred when only the left button
        // exists.
        if (showBackIndicator && rightButtonIconId == -1) {
        	// Stub layout
	        LinearLayout view = new LinearLayout(context);
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f);
	        topBarLayout.addView(view, layoutParams);
        }
        if (rightButtonIconId != -1 ) {
            final Button rightButton = new Button(context);
            rightButton.setSoundEffectsEnabled(false);
            rightButton.setTransformationMethod(null);
            rightButton.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            rightButton.setTextColor(Color.WHITE);
            rightButton.setTextSize(17);
            rightButton.setBackgroundColor(Color.TRANSPARENT);
            rightButton.setText(rightButtonIconId);
            rightButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button disables itself on its first tap, and this class never enables it
                    // again.
                    rightButton.setEnabled(false);
                    HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                    if(iAction != null) {
                        iAction.onClick();
                    }
                }
            });
            LayoutParams rightButtonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f);
            topBarLayout.addView(rightButton, rightButtonParams);
        }
    }

    public void setAction(HWMIAction action) {
		this.iAction = action;
	}

	/**
	 * Works on any instance, since every constructor runs initView, which creates the title view.
	 */
	public void setTitle(String title) {
        topBarTitle.setText(title);
    }
}
