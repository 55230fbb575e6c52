/*
 * Builds a rounded answers panel in code: a title strip, a list of paired player answers in a
 * weighted middle area, and a bar showing both players' point totals. The constructors compute the
 * dp scale and then call initView, which creates mainLayout before the colour and section helpers
 * that depend on it. Callers then fill the list through addAnswers or addAnswer, which feed the
 * adapter and recompute totals via getAnswerPoint and updateTotal. Optional calls swap the middle
 * area for a wand button, an ad rectangle or a custom view, and user actions go back out through
 * the HWMIReliefAnswersView listener.
 */
package com.torbenor.fightlist.views.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAdViewAdListener;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMReliefAnswersAdapter;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.managers.HWMAdRectManager;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMRewardedVideoManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMCustomTypefaceSpan;
import com.torbenor.fightlist.utility.HWMSuperscriptSpanAjuster;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HWMReliefAnswersView extends RelativeLayout {

    /**
     * Receives wrong-answer submissions and wand taps and is asked whether the wand is already
     * bought; each use is null-checked, so it may be absent.
     */
    private HWMIReliefAnswersView iReliefAnswersView;
    private ListView answersListView;
    /**
     * Public so callers can style the title directly; setTitle only sets its text.
     */
    public HWMAutoResizeTextView titleTextView;
    private LinearLayout totalBarLayout;
    private LinearLayout titleLayout;
    private LinearLayout customLinearLayout;
    private LinearLayout mainLayout;
    private HWMReliefAnswersAdapter reliefAnswersAdapter;
    private TextView totalTextView;
    private Activity parentActivity;
    private HWMAdRectManager adRect;
    /**
     * Pixels per dp, multiplied by dp sizes such as 40 or 5 to get pixel values for layout params
     * and margins.
     */
    private float dp;

    /**
     * With this constructor the listener and parent activity stay null, so taps are not forwarded
     * and initMrectBanner sets no ad listener.
     */
    public HWMReliefAnswersView(Context context) {
        super(context);
        dp = HWMConstants.getDp(getContext());
        initView();
    }

    public HWMReliefAnswersView(Context context, Activity parentActivity, HWMIReliefAnswersView iReliefAnswersView) {
        super(context);
        dp = HWMConstants.getDp(getContext());
        this.parentActivity = parentActivity;
        this.iReliefAnswersView = iReliefAnswersView;
        initView();
    }

    /**
     * mainLayout must be created first because setMainColor paints it and the three init methods
     * add to it; their call order fixes the vertical order of title, answers and total bar.
     */
    private void initView() {
        mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 5dp bottom margin lets the outer border-coloured background from setReliefColor show
        // as a strip under the inner panel.
        mainLayoutParams.setMargins(0,0,0,(int)(5 * dp));
        addView(mainLayout, mainLayoutParams);

        setMainColor(R.color.HWMGameAnswersBackgroundColor);
        setReliefColor();

        initTitle();
        initAnswersContainer();
        initTotalBar();
    }

    private void initTitle() {
        titleLayout = new LinearLayout(getContext());
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The MATCH_PARENT height is replaced by a fixed 40dp on the next line, so only the width
        // fills the parent.
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLayoutParams.height =(int)(40 * dp);
        mainLayout.addView(titleLayout, titleLayoutParams);

        GradientDrawable titleGradientDrawable = new GradientDrawable();
        titleGradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.HWMGameAnswersTitleBackgroundColor));
        // GradientDrawable reads radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners get a 20 pixel radius and the strip joins the list
        // below with square corners.
        titleGradientDrawable.setCornerRadii(new float[] { 20, 20, 20, 20, 0, 0, 0, 0 });
        titleLayout.setBackground(titleGradientDrawable);

        titleTextView = new HWMAutoResizeTextView(getContext());
        titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGameAnswersTitleColor));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Bold.otf"));
        titleTextView.setSingleLine(false);
        titleTextView.setMaxLines(2);
        titleTextView.setTextSize(17);
        titleTextView.setMinTextSize(8);
        // The negative extra line spacing and top padding pull the up to two title lines closer
        // together to fit the 40dp strip; the auto-resize view may shrink text from 17 down to 8.
        titleTextView.setLineSpacing((int) (-5 * dp), 1.f);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setPadding(0,(int)(-3 * dp),0,0);

        LinearLayout.LayoutParams titleTextViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleTextViewLayoutParams.setMargins((int) (10 * dp),0, (int) (10 * dp),0);
        titleLayout.addView(titleTextView, titleTextViewLayoutParams);
    }

    private void initAnswersContainer() {
        customLinearLayout = new LinearLayout(getContext());
        customLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 makes this container take whatever height is left between the
        // title and the total bar.
        LinearLayout.LayoutParams customLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        mainLayout.addView(customLinearLayout, customLinearLayoutParams);

        // The adapter reports a wrong answer through this callback, which forwards it to the
        // listener only when one was supplied.
        reliefAnswersAdapter = new HWMReliefAnswersAdapter(getContext(), new HWMReliefAnswersAdapter.HWMIReliefAnswersAdapter() {
            @Override
            public void submitWrongAnswer(String answer) {
                if (iReliefAnswersView != null) {
                    iReliefAnswersView.submitWrongAnswer(answer);
                }
            }
        });

        answersListView = new ListView(getContext());
        answersListView.setVerticalScrollBarEnabled(false);
        answersListView.setItemsCanFocus(false);
        // An empty StateListDrawable as the selector suppresses the default pressed highlight on
        // rows.
        answersListView.setSelector(new StateListDrawable());
        answersListView.setAdapter(reliefAnswersAdapter);
        answersListView.setDividerHeight(0);
        answersListView.setDivider(null);
        answersListView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        LinearLayout.LayoutParams answersListViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customLinearLayout.addView(answersListView, answersListViewLayoutParams);
    }

    private void initTotalBar() {
        totalBarLayout = new LinearLayout(getContext());
        totalBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        totalBarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMGameAnswersTotalBackgroundColor));

        LinearLayout.LayoutParams totalBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        totalBarLayoutParams.height =(int)(40 * dp);
        mainLayout.addView(totalBarLayout, totalBarLayoutParams);

        totalTextView = new TextView(getContext());
        totalTextView.setTextSize(14);
        totalTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        totalTextView.setGravity(Gravity.CENTER);
        totalTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Bold.otf"));

        LinearLayout.LayoutParams totalTextViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        totalTextViewLayoutParams.setMargins((int) (15 * dp), 0, (int) (15 * dp), 0);
        totalBarLayout.addView(totalTextView, totalTextViewLayoutParams);
    }

    /**
     * Repaints the panel with the total-bar colour, then appends a 45dp reveal button under the
     * existing sections; call it after construction, since it adds to mainLayout.
     */
    public void addWandButton() {
        setMainColor(R.color.HWMGameAnswersTotalBackgroundColor);

        // New params without the 5dp bottom margin let the panel and the appended button reach the
        // bottom edge, hiding the border strip.
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        HWMReliefButton reliefWandButton = new HWMReliefButton(getContext(), HWMConstants.RELIEF_SIZE);
        reliefWandButton.setTitle(R.string.kRevealList, R.color.white);
        reliefWandButton.setMainColor(R.color.HWMGameAnswersWandsBackgroundColor, false, true);
        reliefWandButton.setReliefColor(R.color.HWMGameAnswersWandsReliefBackgroundColor, false, true);
        reliefWandButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                if (iReliefAnswersView != null) {
                    iReliefAnswersView.didTapWandButton();
                }
            }
        });

        LinearLayout.LayoutParams wandButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wandButtonParams.height = (int) (45 * dp);
        mainLayout.addView(reliefWandButton, wandButtonParams);

        // The price or video icon and the disabled state are only applied while the listener
        // reports the wand as not yet bought; with no listener the button keeps its default look.
        if (iReliefAnswersView != null && !iReliefAnswersView.hasAlreadyBuyRevelationWand()) {
            int currentNumberGems = HWMUserManager.getInstance().getCurrentUserFightGems();
            // One gem is enough to pay; otherwise the icon offers a rewarded video instead of the
            // price.
            boolean currentUserCanAffordRevelationWandsUnit = currentNumberGems >= 1;
            reliefWandButton.setImageAtRight(currentUserCanAffordRevelationWandsUnit ? R.drawable.hwmwandprice : R.drawable.hwmwandrewardvideo, 46, 7);

            // in this case if user does not have any gem / wand and does not have any reward video we disabled the button
            if (HWMUserManager.getInstance().shouldDisplayAds()) {
                HWMRewardedVideoManager rewardedVideoManager = HWMRewardedVideoManager.getInstance();
                // Disables the button only when the user cannot pay and the rewarded video manager
                // reports neither a loaded video nor an available one; with ads not displayed this
                // check is skipped.
                boolean shoulDisplayDisabledWandButton = !currentUserCanAffordRevelationWandsUnit && !rewardedVideoManager.rewardVideoIsLoaded && !rewardedVideoManager.hasVideo();
                if (shoulDisplayDisabledWandButton) {
                    reliefWandButton.setDisabled(true);
                }
            }
        }
    }

    /**
     * Replaces the title, the answer list and the total bar with the shared ad rectangle, leaving
     * the weighted middle container as the only section showing the ad.
     */
    public void initMrectBanner() {
        final float density = getResources().getDisplayMetrics().density;

        adRect = HWMAdRectManager.getInstance();
        if (adRect != null) {
            LinearLayout.LayoutParams customLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            customLinearLayout.removeView(answersListView);
            mainLayout.removeView(titleLayout);
            mainLayout.removeView(totalBarLayout);

            // The ad view comes from a shared instance and may still sit in another layout; a view
            // can have only one parent, so adding it without detaching first would throw
            // IllegalStateException.
            ViewGroup currentParent = (ViewGroup)adRect.getParent();
            if (currentParent != null) {
                currentParent.removeView(adRect);
            }

            RelativeLayout intermediaryRelativeLayout = new RelativeLayout(getContext());
            intermediaryRelativeLayout.addView(adRect);

            customLinearLayout.addView(intermediaryRelativeLayout, customLinearLayoutParams);

            adRect.setTag(2);
            if (parentActivity != null) {
                // The parent activity must implement MaxAdViewAdListener, otherwise this cast
                // throws ClassCastException.
                adRect.setListener((MaxAdViewAdListener) parentActivity);
            }
        }
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it with ContextCompat; the 20
     * pixel radius matches the outer background so the two shapes line up.
     */
    private void setMainColor(int color) {
        GradientDrawable mainGradientDrawable = new GradientDrawable();
        mainGradientDrawable.setColor(ContextCompat.getColor(getContext(), color));
        mainGradientDrawable.setCornerRadius(20);
        mainLayout.setBackground(mainGradientDrawable);
    }

    private void setReliefColor() {
        GradientDrawable backgroundGradientDrawable = new GradientDrawable();
        backgroundGradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.HWMGameAnswersBackgroundBorderColor));
        backgroundGradientDrawable.setCornerRadius(20);
        setBackground(backgroundGradientDrawable);
    }

    /**
     * Removing a view that is not a child is a no-op, so calling this twice or after
     * initMrectBanner is harmless.
     */
    public void hideTotalBar() {
        mainLayout.removeView(totalBarLayout);
    }

    /**
     * A negative total means that side has no data: it is shown as a dash in the not-validated
     * colour. For yourTotal 3 and theirTotal -1 the text is "3    TOTAL    -", with spans at 0..1
     * for the left value, 1..14 for the 13-character label and 14..15 for the dash.
     */
    public void updateTotal(int yourTotal, int theirTotal) {
        String yourTotalStr = yourTotal >= 0 ? String.valueOf(yourTotal) : "-";
        String theirTotalStr = theirTotal >= 0 ? String.valueOf(theirTotal) : "-";
        String totalStr = yourTotal >= 0 || theirTotal >= 0 ? "    TOTAL    " : "";
        // When both totals are negative every part, label included, is empty, so the bar shows
        // nothing and every span range below is 0..0.
        if (yourTotal < 0 && theirTotal < 0) {
            yourTotalStr = "";
            theirTotalStr = "";
        }

        String completeString = yourTotalStr + totalStr + theirTotalStr;
        SpannableString spannableString = new SpannableString(completeString);
        spannableString.setSpan(new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Medium.otf")), 0, yourTotalStr.length(), 0);
        // Each value gets a medium font, 1.5 times size and a colour; offsets come from the string
        // lengths so multi-digit totals such as 12 shift the label and right-hand spans correctly.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, yourTotalStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), yourTotal >= 0 ? R.color.HWMGameAnswersTotalValidatedColor : R.color.HWMGameAnswersTotalNotValidatedColor)), 0, yourTotalStr.length(), 0);
        spannableString.setSpan(new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Medium.otf")), yourTotalStr.length() + totalStr.length(), yourTotalStr.length() + totalStr.length() + theirTotalStr.length(), 0);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), yourTotalStr.length() + totalStr.length(), yourTotalStr.length() + totalStr.length() + theirTotalStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), theirTotal < 0 ? R.color.HWMGameAnswersTotalNotValidatedColor : R.color.HWMGameAnswersTotalValidatedColor)), yourTotalStr.length() + totalStr.length(), yourTotalStr.length() + totalStr.length() + theirTotalStr.length(), 0);
        // Only the label in the middle is raised by the superscript adjuster so it sits level with
        // the larger numbers on either side.
        spannableString.setSpan(new HWMSuperscriptSpanAjuster(0.2f), yourTotalStr.length(), yourTotalStr.length() + totalStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalTextView.setText(spannableString);
    }

    /**
     * Rebuilds the list with one row per index, pairing answers[i] with otherAnswers[i]; for sizes
     * 3 and 2 it builds 3 rows and the third row pairs answers[2] with null. If answers is null
     * nothing is rebuilt, and the bar shows 0 and 0 only when shouldDisplayEmptyTotals is true.
     */
    public void addAnswers(ArrayList<Map<String, Object>> answers, ArrayList<Map<String, Object>> otherAnswers, boolean shouldDisplayEmptyTotals) {
        int numberOfAnswers = 0;
        int numberOfOtherAnswers = 0;
        if (answers != null) {
            numberOfAnswers = answers.size();
        }
        if (otherAnswers != null) {
            numberOfOtherAnswers = otherAnswers.size();
        }

        int maxNumberOfAnswers = 0;
        if (answers != null && otherAnswers != null) {
            maxNumberOfAnswers = Math.max(numberOfAnswers, numberOfOtherAnswers);
            // The HWMUtility reordering runs only when both lists exist, before rows are paired by
            // index and before any point is summed.
            HWMUtility.orderArrayBySameObjectFirst(answers, otherAnswers);
        } else if (answers != null && otherAnswers == null) {
            maxNumberOfAnswers = numberOfAnswers;
        } else {
            if (shouldDisplayEmptyTotals) {
                updateTotal(0, 0);
            }

            return;
        }

        // A total of -1 reaches updateTotal as a dash, marking a side whose list was null.
        int yourTotal = 0;
        int theirTotal = 0;
        if (answers != null) {
            yourTotal = 0;
        } else {
            yourTotal = -1;
        }
        if (otherAnswers != null) {
            theirTotal = 0;
        } else {
            theirTotal = -1;
        }

        // Earlier rows are cleared so that repeated calls replace the list rather than appending
        // to it.
        this.reliefAnswersAdapter.clearItems();
        for (int i = 0; i < maxNumberOfAnswers; i++) {
            Map answersMap = null;
            if (numberOfAnswers > i) {
                answersMap = answers.get(i);
                // Points are summed in the same pass that builds rows, so a missing entry on one
                // side adds 0 and leaves a null cell.
                yourTotal += getAnswerPoint(answersMap);
            }

            Map otherAnswersMap = null;
            if (numberOfOtherAnswers > i) {
                otherAnswersMap = otherAnswers.get(i);
                theirTotal += getAnswerPoint(otherAnswersMap);
            }

            reliefAnswersAdapter.addPlayersAnswers(answersMap, otherAnswersMap);
        }

        // The adapter is refreshed once after all rows are added rather than once per row.
        reliefAnswersAdapter.notifyDataSetChanged();
        updateTotal(yourTotal, theirTotal);
    }

    /**
     * Scores one answer map. "correct" sets a default of 1 or 0, with 1 when the key is absent,
     * and Boolean.valueOf gives 1 only for the text "true" in any case. A positive "point" or,
     * failing that, "P" value wins. For example {"P":"5"} gives 5, {"correct":true,"point":"-2"}
     * gives 1 and {"correct":"false","point":"0"} gives 0.
     */
    private int getAnswerPoint(Map<String, Object> answerMap) {
        if (answerMap == null) {
            return 0;
        }

        int defaultCorrect = 1;
        if (answerMap.get("correct") != null) {
            String correctString = answerMap.get("correct").toString();
            defaultCorrect = Boolean.valueOf(correctString) ? 1 : 0;
        }
        if (answerMap.get("point") != null || answerMap.get("P") != null) {
            String value = null;
            if (answerMap.get("point") != null) {
                value = answerMap.get("point").toString();
            } else {
                value = answerMap.get("P").toString();
            }

            if (value == null) {
                return defaultCorrect;
            }

            // Blank, "null" and "undefined" strings fall back to the correct flag; any other text
            // that is not an integer makes Integer.valueOf throw NumberFormatException, which is
            // not caught here.
            value = value.trim();
            if (value.isEmpty() || value.equals("null") || value.equals("undefined")) {
                return defaultCorrect;
            }

            int point = Integer.valueOf(value);
            if (point <= 0) {
                return defaultCorrect == 1 ? 1 : 0;
            }

            return point;
        }

        return defaultCorrect;
    }

    /**
     * Appends a single answer in black without clearing earlier rows and does not touch the
     * totals.
     */
    public void addAnswer(Map<String, Object> answer) {
        this.reliefAnswersAdapter.addPlayerAnswers(answer, R.color.black);
        reliefAnswersAdapter.notifyDataSetChanged();
        // The scroll is posted so that it runs after the list has laid out the new row; getCount()
        // - 1 is that last row.
        answersListView.post(new Runnable() {
            @Override
            public void run() {
                answersListView.smoothScrollToPosition(reliefAnswersAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Appends without clearing: earlier answers take the regular colour and new JSON answers the
     * highlight colour, in that order. Both lists must be non-null because the loops iterate them
     * directly.
     */
    public void addAnswers(List<Map<String, Object>> oldAnswers, List<JSONObject> newAnswers) {
        for (Map<String, Object> answerMap : oldAnswers) {
            this.reliefAnswersAdapter.addPlayerAnswers(answerMap, R.color.HWMGameRegularAnswerColor);
        }
        for (JSONObject answerMap : newAnswers) {
            this.reliefAnswersAdapter.addPlayerAnswers(answerMap, R.color.HWMGameOveviewResultGameRoundTitleColor);
        }

        reliefAnswersAdapter.notifyDataSetChanged();
    }

    /**
     * After a non-null custom view is added, the adapter and list are null, so addAnswer, both
     * addAnswers methods and scrollToAnswer must not be called on this panel.
     */
    public void addCustomView(View customView) {
        if (customView != null) {
            this.reliefAnswersAdapter = null;
            customLinearLayout.removeView(answersListView);
            answersListView = null;
            customLinearLayout.addView(customView);
        }
    }

    /**
     * Indexes outside the adapter's rows are ignored; otherwise the list centres the row and then
     * pulses it.
     */
    public void scrollToAnswer(final int index) {
        if (index < 0 || index >= reliefAnswersAdapter.getCount()) {
            return;
        }

        this.answersListView.post(new Runnable() {
            @Override
            public void run() {
                View firstRowView = answersListView.getChildAt(0);
                // The offset centres the row using the first visible row's height, for example a
                // 600 pixel list and 80 pixel rows give 300 - 40 = 260 pixels from the top.
                smoothScrollToPositionFromTop(answersListView, index, (int) (answersListView.getHeight() / 2.f - firstRowView.getHeight() / 2.f), 200);

                // 210ms leaves the 200ms scroll time to finish before the row view is looked up
                // and animated.
                answersListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final View answerView = HWMReliefAnswersView.this.getViewByPosition(index, answersListView);
                        if (answerView != null) {
                            // Grows the row to 1.2 times around its centre in 200ms; its end
                            // listener then shrinks it back in 300ms, and fill-after keeps each
                            // end state in place.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setDuration(200);
                            scaleAnimation.setFillAfter(true);
                            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ScaleAnimation scaleDownAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    scaleDownAnimation.setDuration(300);
                                    scaleDownAnimation.setFillAfter(true);
                                    answerView.startAnimation(scaleDownAnimation);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            answerView.startAnimation(scaleAnimation);
                        }
                    }
                }, 210);
            }
        });
    }

    /**
     * Visible rows are returned from the list's children by their offset from the first visible
     * position; for other positions the adapter builds a fresh view with no view to recycle, so
     * that view is not one of the list's children.
     */
    private View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Scrolls unless the target row is already visible with its top exactly 0 and, when that top
     * is positive, the list cannot scroll further down.
     */
    private void smoothScrollToPositionFromTop(final AbsListView view, final int position, final int offset, final int duration) {
        final View childAtPosition = getChildAtPosition(view, position);
        if (childAtPosition == null || (childAtPosition.getTop() != 0 && (childAtPosition.getTop() <= 0 || view.canScrollVertically(1)))) {
            // When the first smooth scroll goes idle the listener removes itself and issues the
            // same scroll once more, so the final position is computed with the rows actually laid
            // out; removing itself keeps it from repeating.
            view.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view1, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        view1.setOnScrollListener(null);
                        new Handler().post(new Runnable() {
                            public void run() {
                                view1.smoothScrollToPositionFromTop(position, offset, duration);
                            }
                        });
                    }
                }

                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                }
            });
            // Posting the first scroll lets the listener above be in place before scrolling
            // starts.
            new Handler().post(new Runnable() {
                public void run() {
                    view.smoothScrollToPositionFromTop(position, offset, duration);
                }
            });
        }

    }

    /**
     * Returns the on-screen child for an adapter position, or null when that row is not currently
     * laid out.
     */
    private View getChildAtPosition(AdapterView view, int position) {
        int index = position - view.getFirstVisiblePosition();
        return index >= 0 && index < view.getChildCount() ? view.getChildAt(index) : null;
    }

    /**
     * Callbacks from the panel to its owner; the wand query decides whether addWandButton shows
     * the price or video icon and the disabled state.
     */
    public interface HWMIReliefAnswersView {
        void submitWrongAnswer(String key);

        void didTapWandButton();

        boolean hasAlreadyBuyRevelationWand();
    }
}
