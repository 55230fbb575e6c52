/*
 * Builds a full-screen vertical panel with a two-line title, a scrolling middle section and a back
 * button pinned below the scroll area. The scrolling middle holds intro text, three icon rows and
 * closing text, with grey lines between them. Every text comes from the textsJson passed to the
 * constructor, and a missing key leaves that view blank instead of failing. The constructor runs
 * initView once, and getSection and addSeparator read the dp value that initView sets first.
 * Button taps go to the HWMIGrpdNewView3 callback with a type code and this view, so the host
 * decides what comes next; a null callback turns taps into no-ops.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.utility.HWMUtility;

import org.json.JSONObject;

public class HWMGrpdNewView3 extends LinearLayout {
    /**
     * Display density in pixels per dp. It multiplies every fixed size, so 60 dp at density 2.0
     * becomes (int)(60*2.0) = 120 px.
     */
    private float dp;
    /**
     * Host callback, which may be null. The click listeners read this field at tap time, so a host
     * can replace it after construction.
     */
    public HWMIGrpdNewView3 iGrpdNewView3;

    public HWMGrpdNewView3(Context context, JSONObject textsJson, HWMIGrpdNewView3 iGrpdNewView3) {
        super(context);
        this.iGrpdNewView3 = iGrpdNewView3;
        // The callback is stored before initView runs, so listeners created there already see it.
        initView(textsJson);
    }

    private void initView(final JSONObject textsJson){
        DisplayMetrics dm = getResources().getDisplayMetrics();

        setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));

        // This must be set before the first (int)(x*dp) below, because every size and margin in
        // initView, getSection and addSeparator uses it.
        dp = dm.density;

        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Asks the parent to let this panel fill it. A parent that adds the view with its own
        // params overrides this.
        setLayoutParams(lyParams);

        TextView textview= new TextView(getContext());
        textview.setTextSize(24);
        textview.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // Fixes the height at exactly two lines, so a one-line title keeps the same height as a
        // two-line one.
        textview.setLines(2);

        // has() skips absent keys. The try also catches failures from getString or the HTML
        // conversion, leaving the title empty.
        if (textsJson.has("title2")) {
            try {
                // Each replace() swaps every occurrence of the token. This runs before HTML
                // conversion, so the replaced words become part of the markup that getTextFromHtml
                // reads.
                String title = textsJson.getString("title2")
                        .replace("@GAME_NAME", "FIGHT LIST")
                        .replace("@COLOR", "blue");
                textview.setText(HWMUtility.getTextFromHtml(title));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'title2' not found in texts");
            }
        }
        LinearLayout.LayoutParams txtParams = HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(60*dp),
                10,
                10,
                10,
                10
        );
        addView(textview,txtParams);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(true);
        // Zero height with weight 1 gives the scroll view only the height left after the title and
        // the back button. Long content therefore scrolls instead of pushing the button off
        // screen.
        addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout scrollContainer = new LinearLayout(getContext());
        scrollContainer.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so all scrolled content goes into this vertical
        // container.
        scrollView.addView(scrollContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        TextView textview2= new TextView(getContext());
        textview2.setTextSize(14);
        textview2.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        textview2.setGravity(Gravity.START);
        if (textsJson.has("intro2")) {
            try {
                textview2.setText(HWMUtility.getTextFromHtml(textsJson.getString("intro2")));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'intro2' not found in texts");
            }
        }
        // The intro has a fixed 100 dp height, so longer text does not make its box taller.
        LinearLayout.LayoutParams txtParams2 = HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(100*dp),
                10,
                10,
                10,
                10
        );
        scrollContainer.addView(textview2,txtParams2);

        addSeparator(scrollContainer);

        // Each section is one 80 dp row, pairing a texts key with a drawable icon.
        LinearLayout section1Contanier = getSection(textsJson,  "game",R.drawable.icgrpdconsole);
        LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(80*dp)
        );
        scrollContainer.addView(section1Contanier, sectionParams);

        addSeparator(scrollContainer);

        LinearLayout section2Contanier = getSection(textsJson,  "ads",R.drawable.icgrpdappstore);
        // Each row gets its own LayoutParams copied from sectionParams. One params object per
        // child keeps a later change to one row's params from affecting the others.
        scrollContainer.addView(section2Contanier, new LinearLayout.LayoutParams(sectionParams.width, sectionParams.height));

        addSeparator(scrollContainer);

        LinearLayout section3Contanier = getSection(textsJson,  "bug",R.drawable.icgrpdbug);
        scrollContainer.addView(section3Contanier, new LinearLayout.LayoutParams(sectionParams.width, sectionParams.height));


        addSeparator(scrollContainer);

        TextView textview3= new TextView(getContext());
        textview3.setTextSize(14);
        textview3.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        textview3.setGravity(Gravity.START);
        if (textsJson.has("outro")) {
            try {
                textview3.setText(HWMUtility.getTextFromHtml(textsJson.getString("outro")));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'outro' not found in texts");
            }
        }
        LinearLayout.LayoutParams txtParams3 = HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(100*dp),
                10,
                10,
                10,
                10
        );
        scrollContainer.addView(textview3,txtParams3);

        Button backButton= new Button(getContext());
        // The button label is empty when "back" is absent.
        if (textsJson.has("back")) {
            try {
                backButton.setText(textsJson.getString("back"));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'awesome' not found in texts");
            }
        }
        backButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        backButton.setTextSize(18);
        // Applies the shared rounded blue background, with 10 as the radius argument, so the
        // button has a filled primary look.
        HWMUtility.setRoundedBackground(getContext(), backButton, R.color.HWMGrpdBlueColor, 10);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 tells the host which popup to show. This panel is passed as the source,
                // and no target view is given.
                if(iGrpdNewView3!=null){
                    iGrpdNewView3.showGrpdPopup(1,HWMGrpdNewView3.this,null);
                }
            }
        });
        LinearLayout.LayoutParams backButtonParams = HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(50*dp),
                10,
                10,
                10,
                5
        );
        // The button is added to this panel, not to scrollContainer, so it sits below the weighted
        // scroll view and stays visible.
        addView(backButton,backButtonParams);

        Button manageButton= new Button(getContext());
        if (textsJson.has("manage")) {
            try {
                manageButton.setText(textsJson.getString("manage"));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'manage' not found in texts");
            }
        }
        manageButton.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGrpdBlueColor));
        manageButton.setTextSize(18);
        manageButton.setBackgroundColor(Color.TRANSPARENT);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iGrpdNewView3!=null){
                    // Type 2 is the code this button sends. It uses the same null guard as the
                    // back button.
                    iGrpdNewView3.showGrpdPopup(2,HWMGrpdNewView3.this,null);
                }
            }
        });
    }

    /**
     * Builds one row with a 50 dp icon cell on the left and the text in the remaining width. iconResId
     * is a drawable resource id. A missing text key still shows the icon.
     */
    private LinearLayout getSection(JSONObject textsJson, String textKey, int iconResId){
        LinearLayout container = new LinearLayout(getContext());
        LinearLayout imageContainer = new LinearLayout(getContext());
        imageContainer.setGravity(Gravity.CENTER);
        // The icon cell is fixed at 50 dp, so for example at density 3.0 it is 150 px regardless
        // of the text length.
        container.addView(imageContainer, new LinearLayout.LayoutParams((int)(50*dp), ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imgView = new ImageView(getContext());
        imgView.setImageResource(iconResId);
        // The icon fills its cell minus 8 dp margins on each side: 50 - 16 = 34 dp wide at any
        // density.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.setMargins((int) (8 * dp), (int) (8 * dp), (int) (8 * dp), (int) (8 * dp));
        imgParams.gravity = Gravity.CENTER;
        imageContainer.addView(imgView, imgParams);


        TextView txt = new TextView(getContext());
        txt.setTextSize(14);
        txt.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // The 10 dp right padding keeps the text off the row's right edge.
        txt.setPadding(0, 0, (int)(10*dp), 0);
        if (textsJson.has(textKey)) {
            try {
                txt.setText(HWMUtility.getTextFromHtml(textsJson.getString(textKey)));
            } catch (Exception e) {
                Log.d("GRPD", "Key '"+textKey+"' not found in texts");
            }
        }
        // Zero width with weight 1 gives the text all the width left after the icon cell. A 360 dp
        // wide row leaves 310 dp.
        container.addView(txt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        return container;
    }

    /**
     * Adds a 1 dp light-grey line to the given container, with 10 on each side and 0 above and
     * below. At density 2.75, (int)(1*2.75) gives 2 px; below density 1.0 the cast gives 0 px and
     * the line has no height.
     */
    private void addSeparator(ViewGroup scrollContainer) {
        View separator = new View(getContext());
        separator.setBackgroundColor(Color.parseColor("#D3D3D3"));
        LinearLayout.LayoutParams separatorParams = HWMUtility.getLinearLayoutParamsWithMargins(
                getContext(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (1*dp),
                10,
                0,
                10,
                0
        );
        scrollContainer.addView(separator, separatorParams);
    }

    /**
     * Contract the host implements. This panel calls only showGrpdPopup, with type 1 or 2.
     */
    public interface HWMIGrpdNewView3 {
        void showGrpdPopup(int type,ViewGroup viewGroup,final ViewGroup viewToShow);
        void giveUserAccess(ViewGroup viewGroup,boolean confirmedNo,boolean isCustom);
    }
}
