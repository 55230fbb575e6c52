/*
 * Shows a static FAQ screen: a white vertical layout holding a top-bar cutout, the top bar, one
 * scrolling text view and a bottom-bar cutout, in that order. initView joins seven title and
 * answer pairs from string resources into one string. It then sets a bold typeface span over each
 * title, finding each title's position by adding up the lengths of the fragments before it.
 */
package com.torbenor.fightlist.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.utility.HWMCustomTypefaceSpan;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;

public class HWMFaqActivity extends HWMBaseActivity
{
    private LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.mainLayout = new LinearLayout(this);
        this.mainLayout.setOrientation(LinearLayout.VERTICAL);
        this.mainLayout.setBackgroundColor(Color.WHITE);
        this.mainLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                                     AbsListView.LayoutParams.MATCH_PARENT));
        setContentView(this.mainLayout);

        this.initTopBar();
        this.initView();
        // Added last, after the text view, so the bottom cutout sits under the content.
        this.addBottomBarCutout();
    }

    /**
     * Starts at zero height in the dark main color and is registered as the top view with
     * HWMWindowInsetsManager.
     */
    private void addTopBarCutout()
    {
        LinearLayout cutout = new LinearLayout(this);
        cutout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        cutout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        this.mainLayout.addView(cutout);

        HWMWindowInsetsManager.getInstance().registerTopView(cutout);
    }

    /**
     * Zero-height strip in the dark main color, registered with HWMWindowInsetsManager as the
     * bottom view.
     */
    private void addBottomBarCutout()
    {
        LinearLayout cutout = new LinearLayout(this);
        cutout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        this.mainLayout.addView(cutout,
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                              0));

        HWMWindowInsetsManager.getInstance().registerBottomView(cutout);
    }

    private void initTopBar()
    {
        // The cutout is added first so it sits above the top bar in the vertical layout.
        this.addTopBarCutout();
        HWMBasicTopBar topBar = new HWMBasicTopBar(this.mainLayout.getContext(), this, R.string.kFAQ, true);
        this.mainLayout.addView(topBar);
    }

    private void initView()
    {
        // Density converts the 10dp side padding to pixels; at a density of 2.0 it becomes 20 px.
        final float scale = getResources().getDisplayMetrics().density;

        TextView faqContentTextView = new TextView(this);
        faqContentTextView.setText(R.string.fa_circle);
        faqContentTextView.setTextColor(Color.parseColor("#000000"));
        // The value is in sp, the default unit of setTextSize(float).
        faqContentTextView.setTextSize(15);
        faqContentTextView.setTypeface(HWMFontManager.getTypeface(this, "fonts/BrandonText-Regular.otf"));
        faqContentTextView.setGravity(Gravity.LEFT);
        // Lets the text view scroll its own content, since it is not placed inside a scrolling
        // container.
        faqContentTextView.setMovementMethod(new ScrollingMovementMethod());
        faqContentTextView.setPadding((int)(10.0f * scale), (int)(0 * scale), (int)(10.0f * scale), (int)(0 * scale));

        // Each title ends with one line break and each answer with two, which leaves a blank line
        // between entries.
        String lineBreak = "\n";

        // Only fragment1 starts with a line break, which leaves an empty first line above the
        // first title.
        String fragment1 = lineBreak + this.getString(R.string.kFaqTitleRestorePurchase) + lineBreak;
        String fragment2 = this.getString(R.string.kFaqDescriptionRestorePurchase) + lineBreak + lineBreak;
        String fragment3 = this.getString(R.string.kFaqTitleSynchronisation) + lineBreak;
        String fragment4 = this.getString(R.string.kFaqDescriptionSynchronisation) + lineBreak + lineBreak;
        String fragment5 = this.getString(R.string.kFaqTitleFindAFriend) + lineBreak;
        String fragment6 = this.getString(R.string.kFaqDescriptionFindAFriend) + lineBreak + lineBreak;
        String fragment7 = this.getString(R.string.kFaqTitleCoinsAndRevelations) + lineBreak;
        String fragment8 = this.getString(R.string.kFaqDescriptionCoinsAndRevelations) + lineBreak + lineBreak;
        String fragment9 = this.getString(R.string.kFaqTitleGiveUp) + lineBreak;
        String fragment10 = this.getString(R.string.kFaqDescriptionGiveUp) + lineBreak + lineBreak;
        String fragment11 = this.getString(R.string.kFaqTitleSuggestAnswer) + lineBreak;
        String fragment12 = this.getString(R.string.kFaqDescriptionSuggestAnswer) + lineBreak + lineBreak;
        String fragment13 = this.getString(R.string.kFaqTitleFacebookPermission) + lineBreak;
        String fragment14 = this.getString(R.string.kFaqDescriptionFacebookPermission) + lineBreak + lineBreak;

        // Titles and answers alternate, with odd fragments as titles and even ones as answers; the
        // span offsets below depend on this order.
        String faqFullText = fragment1 + fragment2 +
                fragment3 + fragment4 +
                fragment5 + fragment6 +
                fragment7 + fragment8 +
                fragment9 + fragment10 +
                fragment11 + fragment12 +
                fragment13 + fragment14;

        Spannable spannableFaqText = new SpannableString(faqFullText);

        // The first span runs from offset 0 to the end of fragment1, so its leading line break
        // falls inside the bold range.
        int startIndex = 0;
        int endIndex = startIndex + "".length();
        Typeface bold = HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf");
        HWMCustomTypefaceSpan boldSpan = new HWMCustomTypefaceSpan(bold);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from turning bold. A new
        // span object is built for each range because setting the same span instance again would
        // move it rather than add a second one.
        spannableFaqText.setSpan(boldSpan, startIndex, endIndex + fragment1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each step skips the previous title and its answer to reach the next title. Example: if
        // fragment1 is 20 characters and fragment2 is 100, the second title starts at 120 and ends
        // at 120 plus the length of fragment3.
        startIndex = startIndex + fragment1.length() + fragment2.length();
        endIndex = startIndex + fragment3.length();
        bold = HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf");
        boldSpan = new HWMCustomTypefaceSpan(bold);
        spannableFaqText.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = startIndex + fragment3.length() + fragment4.length();
        endIndex = startIndex + fragment5.length();
        bold = HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf");
        boldSpan = new HWMCustomTypefaceSpan(bold);
        spannableFaqText.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = startIndex + fragment5.length() + fragment6.length();
        endIndex = startIndex + fragment7.length();
        bold = HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf");
        boldSpan = new HWMCustomTypefaceSpan(bold);
        spannableFaqText.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = startIndex + fragment7.length() + fragment8.length();
        endIndex = startIndex + fragment9.length();
        bold = HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf");
        boldSpan = new HWMCustomTypefaceSpan(bold);
        spannableFaqText.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = startIndex + fragment9.length() + fragment10.length();
        endIndex = startIndex + fragment11.length();
        bold = HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf");
        boldSpan = new HWMCustomTypefaceSpan(bold);
        spannableFaqText.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = startIndex + fragment11.length() + fragment12.length();
        // The last span covers fragment13; every answer, fragment14 included, keeps the regular
        // typeface.
        endIndex = startIndex + fragment13.length();
        bold = HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf");
        boldSpan = new HWMCustomTypefaceSpan(bold);
        spannableFaqText.setSpan(boldSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        faqContentTextView.setText(spannableFaqText);

        // Weight 1 with zero height gives the text view the space between the top bar and the
        // bottom cutout.
        this.mainLayout.addView(faqContentTextView,
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                              0,
                                                              1));
    }
}
