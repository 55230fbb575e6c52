/*
 * Builds a single input row: a text field with a rounded left edge filling the free width,
 * followed by a 70 dp relief button on the right. The field is drawn as two nested rounded
 * layouts, so a thin strip of the border colour shows along its top. Callers set the hint, button
 * title and button action after construction. They read the trimmed text with getText and can open
 * the keyboard with setFocus.
 */
package com.torbenor.fightlist.views.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.utility.HWMConstants;

public class HWMEditText extends LinearLayout {

    /**
     * Pixel scale, read in the constructor before initView, which uses it for margins, padding and
     * the button width.
     */
    private float dp;
    private EditText editText;
    private HWMReliefButton actionButton;

    public HWMEditText(Context context) {
        super(context);
        dp = HWMConstants.getDp(getContext());
        initView();
    }

    /**
     * Each call appends another field and button, so it is run once, from the constructor.
     */
    public void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        /* Text field */
        initEditText();
        /* Action button */
        initActionButton();
    }

    private void initEditText() {
        LinearLayout editTextBorder = new LinearLayout(getContext());
        editTextBorder.setOrientation(LinearLayout.HORIZONTAL);
        editTextBorder.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the field take whatever width the fixed 70 dp button
        // leaves.
        LinearLayout.LayoutParams editTextBorderLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // At a density of 2, this margin is (int)(2.5 × 2) = 5 px.
        editTextBorderLayoutParams.topMargin = (int)(2.5 * dp);
        GradientDrawable gradientDrawableEditTextBorder = new GradientDrawable();
        gradientDrawableEditTextBorder.setColor(ContextCompat.getColor(getContext(), R.color.HWMEditTextBorderColor));
        // Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. Only the left corners are rounded, by 20 px, so the right edge meets the button
        // square.
        gradientDrawableEditTextBorder.setCornerRadii(new float[] {20,20,0,0,0,0,20,20});
        editTextBorder.setBackground(gradientDrawableEditTextBorder);
        addView(editTextBorder, editTextBorderLayoutParams);
        LinearLayout editTextLayout = new LinearLayout(getContext());
        editTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        editTextLayout.setPadding((int)(10 * dp), 0, 0, 0);
        editTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // The white layer starts about 1.67 dp below the border layer's top, leaving that strip of
        // border colour visible; at density 2 it is (int)3.33 = 3 px.
        editTextLayoutParams.topMargin = (int)(1.6666666666666667 * dp);
        GradientDrawable gradientDrawableEditText = new GradientDrawable();
        gradientDrawableEditText.setColor(ContextCompat.getColor(getContext(), R.color.white));
        gradientDrawableEditText.setCornerRadii(new float[] {20,20,0,0,0,0,20,20});
        editTextLayout.setBackground(gradientDrawableEditText);
        editTextBorder.addView(editTextLayout, editTextLayoutParams);
        editText = new EditText(getContext());
        // Plain text that capitalises the start of sentences and asks the keyboard for no
        // suggestions.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Default hint until setHint replaces it.
        editText.setHint(R.string.kLoginUsernameHint);
        editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.HWMEditTextHintTextColor));
        // The keyboard is asked for no special action key; sending is left to the action button.
        editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/BrandonText-Medium.otf"));
        LayoutParams editTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editTextLayout.addView(editText, editTextParams);
    }

    private void initActionButton() {
        actionButton = new HWMReliefButton(getContext(), 2.5f);
        actionButton.setTitle(R.string.kSend, R.color.white);
        actionButton.setMainColor(R.color.HWMSendButtonColor, true, false);
        actionButton.setReliefColor(R.color.HWMSendButtonReliefColor, true, false);
        LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams((int)(70 * dp), LayoutParams.MATCH_PARENT);
        addView(actionButton, buttonLayoutParams);
    }

    public void setHint(int resStringId) {
        editText.setHint(resStringId);
    }

    public void setActionTitle(int resStringId) {
        actionButton.setTitle(resStringId, R.color.white);
    }

    public void setAction(HWMIAction action) {
        actionButton.setAction(action);
    }

    /**
     * Strips leading and trailing whitespace, so a field holding only spaces yields an empty
     * string.
     */
    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setEditTextEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    public void setFocus() {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Focus is taken first, and the keyboard is requested 200 ms later from the view's message
        // queue.
        editText.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);
    }
}
