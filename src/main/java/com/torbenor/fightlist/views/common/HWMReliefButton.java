/*
 * Draws a button as a raised block. An inner layout (mainLayout) carries the face colour and the
 * content. The outer view's own background, in the relief colour, shows through in the strip that
 * mainLayout's bottom margin leaves free. Setup methods place one title, one icon text and one
 * image inside mainLayout, or move them into a horizontal LinearLayout. A touch listener,
 * installed at construction, presses the face down on touch and restores the stored relief colour
 * and corners on release. It calls the action's onClick when the finger lifts inside the bounds;
 * setDisabled and setEnabled remove and reinstall that listener.
 */
package com.torbenor.fightlist.views.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;

public class HWMReliefButton extends RelativeLayout{
    
    /**
     * Width in dp of the icon and image slots until a setter gives them new layout params.
     */
    private static final int IMAGE_DEFAULT_WIDTH = 30;
    
    private HWMAutoResizeTextView mainTextView;
    private TextView iconTextView;
    private ImageView imageView;
    
    private LinearLayout contentLayout;
    private ImageView additionalImageView;
    
    /**
     * While this is null, a touch only plays the sound: the button is not drawn pressed and no
     * onClick runs.
     */
    private HWMIAction iAction;
    /**
     * Holds a colour resource id, not a colour value, which is resolved through
     * ContextCompat.getColor. Together with the two corner flags below, it is what setNormalState
     * restores after a press.
     */
    private int reliefColorId = Color.WHITE;
    private boolean reliefRightRounded;
    private boolean reliefBottomRounded;

    private RelativeLayout mainLayout;
    
    /**
     * Cleared when a drag leaves the bounds or the gesture is cancelled, so later MOVE and UP
     * events of that gesture are ignored. It is set true again on the next DOWN while an action
     * exists.
     */
    private boolean canHandleEvents = true;

    /**
     * Relief height in dp, truncated from the float argument, so 4.7 becomes 4.
     */
    private int reliefSize;
    /**
     * Pixels per dp, used to convert every dp value in this class.
     */
    private float dp;


    public HWMReliefButton(Context context, float reliefSize) {
        super(context);
        this.reliefSize = (int)reliefSize;
        // Must be read before initButton, which already converts margins and widths with it.
        dp = HWMConstants.getDp(getContext());
        initButton();
        initTouchListener();
    }
    
    public HWMReliefButton(Context context) {
        this(context, HWMConstants.RELIEF_SIZE);
    }
    
    private void initButton() {
        
        setClipChildren(true);
        
        mainLayout = new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The bottom margin leaves a strip below the face where the outer background shows; for
        // example, reliefSize 4 at dp 2.0 leaves 8 px.
        layoutParams.setMargins(0,0,0,(int)(reliefSize*dp));
        addView(mainLayout, layoutParams);
    
        
        //MAIN TEXT VIEW
        mainTextView = new HWMAutoResizeTextView(getContext());
        mainTextView.setTextSize(17);
        mainTextView.setSingleLine();
        mainTextView.setMaxLines(1);
        mainTextView.setMinTextSize(8);
        mainTextView.setGravity(Gravity.CENTER);
        mainTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Bold.otf"));
        
        LayoutParams textViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textViewLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.addView(mainTextView, textViewLP);
        
        
        //ICON TEXT VIEW
        iconTextView = new TextView(getContext());
        iconTextView.setTextSize(24);
        iconTextView.setGravity(Gravity.CENTER);
        iconTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        iconTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
    
        // No alignment rule is given, so the icon sits at mainLayout's top-left, over the left
        // edge of the full-width title.
        mainLayout.addView(iconTextView, new LayoutParams((int)(IMAGE_DEFAULT_WIDTH*dp), LayoutParams.MATCH_PARENT));
        
        
        //IMAGE VIEW
        imageView = new ImageView(getContext());
        // Hidden until one of the image setters makes it visible.
        imageView.setVisibility(GONE);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainLayout.addView(imageView, new LayoutParams((int)(IMAGE_DEFAULT_WIDTH*dp), LayoutParams.MATCH_PARENT));
    
    }
    
    /**
     * colorId is a resource id, which ContextCompat.getColor turns into the actual colour.
     */
    public void setTitle(String title, int colorId){
        mainTextView.setText(title);
        mainTextView.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }
    
    public void setTitle(int titleId, int colorId){
        setTitle(getContext().getString(titleId), colorId);
    }
    
    public void setTitle(String title, int colorId, float textSize){
        setTitle(title, colorId);
        mainTextView.setTextSize(textSize);
    }
    
    public void setTitle(int titleId, int colorId, float textSize){
        setTitle(getContext().getString(titleId), colorId, textSize);
    }
    
    /**
     * Values are in dp. The cast needs the title to still be a direct child of mainLayout; after
     * setImageAndTitleCentered its params are LinearLayout.LayoutParams.
     */
    public void setTitleMargin(int left, int top, int right, int bottom){
        if(mainTextView != null) {
            LayoutParams lp = (LayoutParams) mainTextView.getLayoutParams();
            lp.setMargins((int) (left * dp), (int) (top * dp), (int) (right * dp), (int) (bottom * dp));
            mainTextView.setLayoutParams(lp);
        }
    }

    /**
     * Puts the image at the right edge with a width in dp and a margin in dp on top, right and
     * bottom, and hides the icon. The title keeps its full width.
     */
    public void setImageAtRight(int imageId, int imageWidth, int marginInDp) {
        iconTextView.setVisibility(GONE);

        LayoutParams contentLP = new LayoutParams((int)(imageWidth*dp), LayoutParams.MATCH_PARENT);
        contentLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        contentLP.setMargins((int)(0*dp), (int)(marginInDp*dp), (int)(marginInDp*dp), (int)(marginInDp*dp));
        imageView.setLayoutParams(contentLP);
        
        imageView.setImageResource(imageId);
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Puts the image at the left edge and pads the title's text by paddingLeft dp so the text
     * starts after the image rather than under it.
     */
    public void setImageAtLeft(int imageId, int imageWidth, int marginLeft, int paddingLeft) {
        iconTextView.setVisibility(GONE);

        LayoutParams contentLP = new LayoutParams((int)(imageWidth*dp), LayoutParams.MATCH_PARENT);
        contentLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        contentLP.setMargins((int)(marginLeft*dp), (int)(0 *dp), (int)(0 *dp), (int)(0 *dp));
        imageView.setLayoutParams(contentLP);

        imageView.setImageResource(imageId);
        imageView.setVisibility(VISIBLE);

        mainTextView.setPadding((int)(paddingLeft*dp), 0, 0, 0);
    }
    
    public void setIconAtBottom(int iconStringId, int textSize, int marginBottom, int marginTextView){
        imageView.setVisibility(GONE);
        
        // The icon band is textSize + 5 dp tall; for textSize 20 that gives a 25 dp band, lifted
        // off the bottom by marginBottom dp.
        LayoutParams contentLP = new LayoutParams(LayoutParams.MATCH_PARENT, (int)((textSize + 5)*dp));
        contentLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        contentLP.setMargins((int)(0*dp), (int)(0 *dp), (int)(0*dp), (int)(marginBottom *dp));
        iconTextView.setLayoutParams(contentLP);
        
        iconTextView.setText(iconStringId);
        iconTextView.setTextSize(textSize);
        iconTextView.setVisibility(VISIBLE);
        
        // The title then fills the face above marginTextView dp, so title and icon stack
        // vertically.
        setTitleAtTop(marginTextView);
    }
    
    
    /**
     * Replaces the title's params entirely, dropping CENTER_IN_PARENT and any earlier margins. The
     * text's own centre gravity still centres it in the remaining area.
     */
    public void setTitleAtTop(int marginBottom){
        LayoutParams contentLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        contentLP.setMargins((int)(0*dp), (int)(0*dp), (int)(0*dp), (int)(marginBottom*dp));
        mainTextView.setLayoutParams(contentLP);
    }
    
    
    public void addAdditionalImageAndTextAtBottom(Integer imageId, int imageWidth, String title, int marginTextView, boolean isLive){
        
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        // The width adds imageWidth as raw pixels to a dp amount: with imageWidth 20 and dp 2,
        // live gives 20 + 130 = 150 px and not live gives 70 px. The height is imageWidth + 5 dp,
        // and the top margin is marginTextView dp.
        LayoutParams contentLP = new LayoutParams((int)(imageWidth + dp*(isLive? 65:25)), (int)((imageWidth + 5)*dp));
        contentLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        contentLP.setMargins((int)(0*dp), (int)(marginTextView*dp), (int)(0*dp), (int)(0*dp));
        // The field then refers only to this newest strip, which is the one setDisabled and
        // setEnabled change.
        mainLayout.addView(contentLayout, contentLP);
        
        // Passing null adds no image. additionalImageView is the view whose position
        // getCoinImagePosition reports.
        if(imageId != null) {
            additionalImageView = new ImageView(getContext());
            additionalImageView.setImageResource(imageId);
            additionalImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            contentLayout.addView(additionalImageView, new LinearLayout.LayoutParams(imageWidth, LayoutParams.MATCH_PARENT));
        }
        
        if(title != null) {
            TextView textView = new TextView(getContext());
            textView.setText(title);
            textView.setTextSize(15);
            textView.setMaxLines(1);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            textView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Bold.otf"));
            // A fixed 25 dp slot with the text pushed to its right edge, next to the image.
            contentLayout.addView(textView, new LinearLayout.LayoutParams((int) (25*dp), LayoutParams.MATCH_PARENT));
        }
    
        if(isLive){
            // A view can have only one parent, so the icon must leave mainLayout before it is
            // added to the strip.
            mainLayout.removeView(iconTextView);
            iconTextView.setText(R.string.fa_video);
            iconTextView.setTextSize(16);
            iconTextView.setVisibility(VISIBLE);
            contentLayout.addView(iconTextView, new LinearLayout.LayoutParams((int)(40*dp), LayoutParams.MATCH_PARENT));
        }
        
    }
    
    public void setImageWithoutTitle(int imageId){
        setImageWithoutTitle(imageId, 0, false);
    }
    
    /**
     * padding is in raw pixels and applies to the left and right only. SRC_IN keeps the image's
     * alpha shape but paints every visible pixel white.
     */
    public void setImageWithoutTitle(int imageId, int padding, boolean colorFilter){
        mainTextView.setVisibility(GONE);
        imageView.setImageResource(imageId);
        imageView.setVisibility(VISIBLE);
        imageView.setPadding(padding, 0, padding, 0);
        
        if(colorFilter){
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.white),
                                     PorterDuff.Mode.SRC_IN);
        }
        
        // The image now fills the whole face, centred, in place of the hidden title.
        LayoutParams imageViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageViewLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageView.setLayoutParams(imageViewLP);
    }
    
    public void setImageAndTitleCentered(int imageId, int imageWidth, int titleMargin){
        setImageAndTitleCentered(imageId, imageWidth, titleMargin, null, 0, null, true);
    }

    public void setImageAndTitleCentered(int imageId, int imageWidth, int titleMargin, boolean colorFilter){
        setImageAndTitleCentered(imageId, imageWidth, titleMargin, null, 0, null, colorFilter);
    }

    public void setImageAndTitleCentered(int mainImageId, int imageWidth, int titleMargin, Integer smallImageId, int smallImageWidth, String rightText){
        setImageAndTitleCentered(mainImageId, imageWidth, titleMargin, smallImageId, smallImageWidth, rightText, true);
    }
    
    /**
     * Rebuilds the face as one row: spacer, image, gap, title, then an optional spacer with a
     * small image, an optional right text, and a final spacer. The weight-1 spacers share the free
     * width equally. With two of them the group is centred; with three, the small image sits
     * between two equal gaps. imageWidth, titleMargin and smallImageWidth are raw pixels.
     */
    public void setImageAndTitleCentered(int mainImageId, int imageWidth, int titleMargin, Integer smallImageId, int smallImageWidth, String rightText, boolean colorFilter){
        // All three children leave mainLayout first because they are re-added to contentLayout or
        // dropped, and a view can't have two parents.
        mainLayout.removeView(imageView);
        mainLayout.removeView(mainTextView);
        mainLayout.removeView(iconTextView);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        mainLayout.addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        // Weight 1 and width 0 make this spacer take a share of whatever width the fixed children
        // leave.
        contentLayout.addView(new LinearLayout(getContext()),
                              new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        
        imageView.setImageResource(mainImageId);
        if(colorFilter){
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.white),
                                     PorterDuff.Mode.SRC_IN);
        }
        imageView.setVisibility(VISIBLE);
        contentLayout.addView(imageView, new LinearLayout.LayoutParams(imageWidth, LayoutParams.MATCH_PARENT));
        
        
        // An empty view used as a fixed gap of titleMargin pixels between image and title.
        contentLayout.addView(new LinearLayout(getContext()),
                              new LinearLayout.LayoutParams(titleMargin, LayoutParams.MATCH_PARENT));
        
        // WRAP_CONTENT keeps the title only as wide as its text, so the spacers can centre the
        // group.
        contentLayout.addView(mainTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));


        if(smallImageId != null) {
            contentLayout.addView(new LinearLayout(getContext()),
                                  new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

            additionalImageView = new ImageView(getContext());
            additionalImageView.setImageResource(smallImageId);
            additionalImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            contentLayout.addView(additionalImageView,
                                  new LinearLayout.LayoutParams(smallImageWidth, LayoutParams.MATCH_PARENT));
        }

        if(rightText != null) {
            TextView textView = new TextView(getContext());
            textView.setText(rightText);
            textView.setTextSize(14);
            textView.setMaxLines(1);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            textView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Bold.otf"));
            // A fixed 20 dp slot after the small image.
            contentLayout.addView(textView,
                                  new LinearLayout.LayoutParams((int) (20 * dp), LayoutParams.MATCH_PARENT));
        }

        contentLayout.addView(new LinearLayout(getContext()),
                              new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }
    
    /**
     * titleMargin is applied as a raw-pixel left margin. The cast needs the icon to still be a
     * child of mainLayout, with RelativeLayout params.
     */
    public void setIcon(int iconStringId, float textSize, int titleMargin){
        
        iconTextView.setText(iconStringId);
        iconTextView.setTextSize(textSize);
        iconTextView.setVisibility(VISIBLE);
        
        LayoutParams lp = (LayoutParams) iconTextView.getLayoutParams();
        lp.leftMargin = titleMargin;
        iconTextView.setLayoutParams(lp);
    }
    
    public void setIconWithoutTitle(int iconStringId, float textSize){
        setIconWithoutTitle(iconStringId, textSize, 0);
    }
    
    public void setIconWithoutTitle(int iconStringId, float textSize, int padding){
        mainTextView.setVisibility(GONE);
        iconTextView.setText(iconStringId);
        iconTextView.setTextSize(textSize);
        iconTextView.setVisibility(VISIBLE);
        // padding is raw pixels on the left only.
        iconTextView.setPadding(padding, 0, 0, 0);

        //add constraint
        LayoutParams textViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textViewLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        iconTextView.setLayoutParams(textViewLP);
    }

    public void setMainColor(int colorId) {
        setMainColor(colorId, false, false);
    }
    
    /**
     * Paints the face on mainLayout, not on the outer view. Radii are 20 px, not dp, and if both
     * flags are true the right-rounded shape wins.
     */
    public void setMainColor(int colorId, boolean rightRoundedCorners, boolean bottomRoundedCorners) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(getContext(), colorId));
    
        if(rightRoundedCorners){
            // The eight values are x,y pairs for top-left, top-right, bottom-right and
            // bottom-left, so this rounds only the two right corners.
            shape.setCornerRadii(new float[]{0, 0, 20, 20, 20, 20, 0, 0});
        }else if(bottomRoundedCorners){
            // Rounds only bottom-right and bottom-left.
            shape.setCornerRadii(new float[]{0, 0, 0, 0, 20, 20, 20, 20});
        }else{
            shape.setCornerRadius(20);
        }
        
        mainLayout.setBackground(shape);
    }

    public void setReliefColor(int colorId){
        setReliefColor(colorId, false, false);
    }

    public void setReliefColor(int colorId, boolean rightRoundedCorners, boolean bottomRoundedCorners){
        // Color.WHITE marks "not yet set". The latest colorId and corner options passed here are
        // kept and restored after a press. The transparent colour set while pressed is not
        // stored once a colour exists.
        if(reliefColorId == Color.WHITE || colorId != android.R.color.transparent){
            reliefColorId = colorId;
            reliefRightRounded = rightRoundedCorners;
            reliefBottomRounded = bottomRoundedCorners;
        }
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(ContextCompat.getColor(getContext(), colorId));

        if(rightRoundedCorners){
            shape.setCornerRadii(new float[]{0, 0, 20, 20, 20, 20, 0, 0});
        }else if(bottomRoundedCorners){
            shape.setCornerRadii(new float[]{0, 0, 0, 0, 20, 20, 20, 20});
        }else{
            shape.setCornerRadius(20);
        }

        // Set on the outer view, so it shows in the relief strip that mainLayout's margin leaves
        // uncovered.
        setBackground(shape);
    }
    
    public void setAction(HWMIAction iAction){
        this.iAction = iAction;
    }

    
    //Touch Listener
    private void setPressedState(){
        // If no relief colour was set before the first press, the sentinel lets transparent be
        // stored, and every later release restores transparent.
        setReliefColor(android.R.color.transparent);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Moving the margin from bottom to top shifts the face down by reliefSize dp over the
        // relief strip, so the button looks pushed in.
        lp.setMargins(0, (int)(reliefSize*dp), 0, 0);
        mainLayout.setLayoutParams(lp);
    }
    
    private void setNormalState(){
        setReliefColor(reliefColorId, reliefRightRounded, reliefBottomRounded);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Same margin as initButton, lifting the face back up.
        lp.setMargins(0, 0, 0, (int)(reliefSize*dp));
        mainLayout.setLayoutParams(lp);
    }
    
    private void initTouchListener() {
        setOnTouchListener(new View.OnTouchListener() {
            // The view's bounds in parent coordinates, captured on DOWN and reused for MOVE and UP
            // of the same gesture.
            private Rect rect;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The sound plays on every DOWN, even when no action is set.
                        HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeMenuSelection);
                        if(iAction != null) {
                            rect = new Rect(v.getLeft(),
                                            v.getTop(),
                                            v.getRight(),
                                            v.getBottom());
                            
                            setPressedState();
                            canHandleEvents = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (iAction != null && canHandleEvents) {
                            // Event x and y are relative to the view, so adding its left and top
                            // converts them into the rect's parent coordinates. With left 100 and
                            // x 30, the test uses 130.
                            boolean isInside = rect.contains(
                                    v.getLeft() + (int) event.getX(),
                                    v.getTop() + (int) event.getY());
                            
                            // Once the finger leaves, the face is released for the rest of the
                            // gesture; coming back inside does not press it again, because
                            // canHandleEvents stays false.
                            if (!isInside) {
                                setNormalState();
                                canHandleEvents = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (iAction != null && canHandleEvents) {
                            boolean isInside = rect.contains(
                                    v.getLeft() + (int) event.getX(),
                                    v.getTop() + (int) event.getY());
                            
                            // setNormalState runs before onClick, so the face is already raised
                            // when the action runs.
                            if (isInside) {
                                setNormalState();
                                iAction.onClick();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (iAction != null && canHandleEvents) {
                            setNormalState();
                            canHandleEvents = false;
                        }
                        break;
                }
                // Returning true consumes every event, so this listener receives the whole gesture
                // and the view's own click handling never runs.
                return true;
            }
        });
    }
    
    public void setDisabled(boolean disabled) {
        // The listener is removed whatever the argument; with false, the alpha is left as it is
        // and touches stay inactive until setEnabled.
        setOnTouchListener(null);
        if(disabled) {
            if(contentLayout != null){
                contentLayout.setAlpha(0.4f);
            }
            if(mainTextView != null){
                mainTextView.setAlpha(0.4f);
            }
            if(imageView !=null){
                imageView.setAlpha(0.4f);
            }
            if(iconTextView != null){
                iconTextView.setAlpha(0.4f);
            }
        }
    }
    
    public void setEnabled() {
        // Installs a new listener with its own rect.
        initTouchListener();
        if(contentLayout != null){
            contentLayout.setAlpha(1.0f);
        }
        if(mainTextView != null){
            mainTextView.setAlpha(1.0f);
        }
        if(imageView !=null){
            imageView.setAlpha(1.0f);
        }
        if(iconTextView != null){
            iconTextView.setAlpha(1.0f);
        }

    }

    /**
     * Shows the title again and hides both the icon and the image, without touching their layout
     * params.
     */
    public void switchIconToMainTitle(){
        if(mainTextView != null){
            mainTextView.setVisibility(VISIBLE);
        }

        if(iconTextView != null){
            iconTextView.setVisibility(GONE);
        }

        if(imageView != null){
            imageView.setVisibility(GONE);
        }
    }
    
    /**
     * Gives the top-left of the small image in screen pixels. additionalImageView exists only
     * after addAdditionalImageAndTextAtBottom with an image, or setImageAndTitleCentered with a
     * small image id. The position is meaningful only once the view is laid out.
     */
    public Point getCoinImagePosition(){
        int[] location = new int[2];
        additionalImageView.getLocationOnScreen(location);
    
        return new Point(location[0], location[1]);
    }
    
}
