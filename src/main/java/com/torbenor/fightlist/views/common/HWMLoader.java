/*
 * Builds a loading dialog entirely in code: a padded vertical box with a rounded dark background
 * holds a progress spinner above one centred line of text. show(int) sets that line from a string
 * resource, then opens the dialog.
 */
package com.torbenor.fightlist.views.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;

/**
 * A modal loader: a spinner over a message on a rounded dark box. Back does not close it. hide
 * keeps it for a later show; dismiss closes it, and show opens it again.
 */
public class HWMLoader extends Dialog {

    private final TextView titleTextView;

    public HWMLoader(Context context) {
        super(context);
        // A multiplier from HWMConstants that turns the design sizes below into pixels. For
        // example, with dp 2 the padding is 40 px and the corner radius 20 px.
        float dp = HWMConstants.getDp(context);
        // Window features must be requested before setContentView at the end of this constructor,
        // or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // A transparent window background leaves only the rounded box visible, without the default
        // dialog frame behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (20 * dp);
        layout.setPadding(padding, padding, padding, padding);
        HWMUtility.setRoundedBackground(context, layout, R.color.HWMMainDarkColor, (int) (10 * dp));

        layout.addView(new ProgressBar(context));

        titleTextView = new TextView(context);
        titleTextView.setTextSize(16);
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setPadding(0, (int) (10 * dp), 0, 0);
        layout.addView(titleTextView);

        setContentView(layout);
    }

    /**
     * The text stays set after hide or dismiss, so a later plain show() displays the last message
     * again.
     */
    public void show(int stringRes) {
        titleTextView.setText(stringRes);
        show();
    }
}
