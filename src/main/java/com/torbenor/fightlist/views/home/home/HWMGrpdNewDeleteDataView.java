/*
 * Builds a full-screen form for a data deletion request from a JSONObject of texts: a title, an
 * HTML intro, a separator, a scrolling block of labelled fields, and then three buttons below it.
 * The IDFA field is prefilled from HWMUtility.getAndroidId; the name and email fields start empty.
 * The confirm button sends a "delete" request through HWMGrpdManager with the name and email as
 * typed at click time. It reports the outcome through the listener passed to the constructor. The
 * reset and close buttons only forward to that same listener, and every listener call is skipped
 * while it is null.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIGrpdCompletion;
import com.torbenor.fightlist.managers.HWMGrpdManager;
import com.torbenor.fightlist.utility.HWMUtility;

import org.json.JSONObject;

/**
 * GDPR delete data view
 */
public class HWMGrpdNewDeleteDataView extends LinearLayout{

    /**
     * Listener passed to the constructor; it receives the close, popup and support requests and
     * the request result. Because the field is public it can be replaced or cleared later, and a
     * null value silences all of these.
     */
    public HWMIGrpdNewDeleteDataView iGrpdNewModifyDataView;

    /**
     * Pixel size of one dp, set from the display density at the start of initView, before any size
     * is computed.
     */
    private float dp;

    public HWMGrpdNewDeleteDataView(Context context, JSONObject texts, HWMIGrpdNewDeleteDataView iGrpdNewModifyDataView) {
        super(context);

        this.iGrpdNewModifyDataView = iGrpdNewModifyDataView;

        initView(texts);
    }

    /**
     * Callbacks to the host: closeView receives the view to remove, showGrpdPopup receives a
     * numeric identifier plus a source and a target view group, and showAndroidSupport is
     * triggered by the reset button.
     */
    public interface HWMIGrpdNewDeleteDataView {
        void closeView(ViewGroup viewGroup);

        void showGrpdPopup(int identifier, ViewGroup fromViewGroup, final ViewGroup toViewGroup);

        void showAndroidSupport();
    }

    private void initView(JSONObject texts) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        // Read before any child is created, because every fixed height below multiplies it; e.g.
        // at density 2.0 the 60 dp title box becomes 120 px.
        dp = displayMetrics.density;

        setOrientation(LinearLayout.VERTICAL);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView topLabel = new TextView(getContext());
        topLabel.setTextSize(24);
        topLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        topLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Exactly two lines inside a 60 dp box keep the title the same height however long its
        // text is.
        topLabel.setLines(2);
        // A missing key leaves the title empty. A failure while reading the value is logged under
        // the GRPD tag and also leaves it empty.
        if (texts.has("delete_data")) {
            try {
                topLabel.setText(texts.getString("delete_data"));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'delete_data' not found in texts");
            }
        }
        addView(topLabel, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                LayoutParams.MATCH_PARENT, (int) (60 * dp),
                10, 10, 10, 10));

        TextView label = new TextView(getContext());
        label.setTextSize(14);
        label.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        label.setGravity(Gravity.START);
        if (texts.has("intro4")) {
            try {
                label.setText(HWMUtility.getTextFromHtml(texts.getString("intro4")));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'intro4' not found in texts");
            }
        }
        addView(label, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                LayoutParams.MATCH_PARENT, (int) (40 * dp),
                10, 10, 10, 10));

        // Drawn between the intro and the scrolling fields; see addSeparator.
        addSeparator();

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(true);
        // Height 0 with weight 1 gives the scroll view all height left after the title, intro,
        // separator and the three buttons added later. Those buttons therefore stay visible while
        // the fields scroll.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout verticalLayout = new LinearLayout(getContext());
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(verticalLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView idfaLabel = new TextView(getContext());
        idfaLabel.setTextSize(16);
        idfaLabel.setTextColor(Color.parseColor("#B4B4B4"));
        idfaLabel.setGravity(Gravity.START);
        idfaLabel.setText("IDFA");
        verticalLayout.addView(idfaLabel, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                LayoutParams.MATCH_PARENT, (int) (20 * dp),
                10, 10, 10, 0));

        EditText idfaEditText = new EditText(getContext());
        // Prefilled with whatever HWMUtility.getAndroidId returns for this context, and left
        // editable.
        idfaEditText.setText(HWMUtility.getAndroidId(getContext()));
        idfaEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // IME_ACTION_NEXT lets the keyboard action move focus on to the next field.
        idfaEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        verticalLayout.addView(idfaEditText, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                LayoutParams.MATCH_PARENT, (int) (40 * dp),
                10, 0, 10, 0));

        TextView nameLabel = new TextView(getContext());
        nameLabel.setTextSize(16);
        nameLabel.setTextColor(Color.parseColor("#B4B4B4"));
        nameLabel.setGravity(Gravity.START);
        if (texts.has("name")) {
            try {
                nameLabel.setText(HWMUtility.getTextFromHtml(texts.getString("name")));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'name' not found in texts");
            }
        }
        verticalLayout.addView(nameLabel, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                LayoutParams.MATCH_PARENT, (int) (20 * dp),
                10, 10, 10, 0));

        EditText nameEditText = new EditText(getContext());
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        verticalLayout.addView(nameEditText, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                LayoutParams.MATCH_PARENT, (int) (40 * dp),
                10, 0, 10, 0));

        TextView emailLabel = new TextView(getContext());
        emailLabel.setTextSize(16);
        emailLabel.setTextColor(Color.parseColor("#B4B4B4"));
        emailLabel.setGravity(Gravity.START);
        if (texts.has("email")) {
            try {
                emailLabel.setText(HWMUtility.getTextFromHtml(texts.getString("email")));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'email' not found in texts");
            }
        }
        verticalLayout.addView(emailLabel, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                LayoutParams.MATCH_PARENT, (int) (20 * dp),
                10, 10, 10, 0));

        EditText emailEditText = new EditText(getContext());
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        emailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        verticalLayout.addView(emailEditText, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                LayoutParams.MATCH_PARENT, (int) (40 * dp),
                10, 0, 10, 0));

        Button resetIDFA = new Button(getContext());
        if (texts.has("reset_idfa")) {
            try {
                // replaceAll treats ":" as a regex matching a literal colon and removes every
                // occurrence, so "Reset:" becomes "Reset".
                resetIDFA.setText(texts.getString("reset_idfa").replaceAll(":", ""));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'reset_idfa' not found in texts");
            }
        }
        resetIDFA.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGrpdBlueColor));
        resetIDFA.setTextSize(18);
        // Allows up to two lines inside the 60 dp button height for longer text.
        resetIDFA.setMaxLines(2);
        resetIDFA.setBackgroundColor(Color.TRANSPARENT);
        resetIDFA.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iGrpdNewModifyDataView != null) {
                    // Only asks the host to show Android support; nothing in this view changes.
                    iGrpdNewModifyDataView.showAndroidSupport();
                }
            }});
        // Added to the root after the scroll view, so it sits below the scrolling fields rather
        // than inside them.
        addView(resetIDFA, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int) (60 * dp), 10, 5, 10, 5));

        Button validateButton = new Button(getContext());
        if (texts.has("confirm")) {
            try {
                validateButton.setText(texts.getString("confirm"));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'confirm' not found in texts");
            }
        }
        validateButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        validateButton.setTextSize(18);
        HWMUtility.setRoundedBackground(getContext(), validateButton, R.color.HWMGrpdBlueColor, 10.0F);
        validateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Field texts are read when the button is clicked, so any edits are sent. The
                // deletion request has no description, so an empty string fills that slot.
                HWMGrpdManager.getInstance().callPrivacyRequest("delete", nameEditText.getText().toString(), emailEditText.getText().toString(), "", new HWMIGrpdCompletion() {
                    // Only onPrivacyRequestResult does anything here; the other HWMIGrpdCompletion
                    // callbacks are left empty.
                    @Override
                    public void onConsentChanged() {

                    }

                    @Override
                    public void onShouldReloadAds() {

                    }

                    @Override
                    public void onConsentReceived(boolean shouldShowPopup) {

                    }

                    @Override
                    public void onConsentStatusReceived(String response) {

                    }

                    @Override
                    public void onPrivacyRequestResult(boolean isSuccess) {
                        // When the listener is null, the result is dropped without any toast or
                        // alert.
                        if (iGrpdNewModifyDataView != null) {
                            Context context = getContext();
                            if (isSuccess) {
                                // On success the toast is shown first and the view is closed
                                // afterwards.
                                Toast.makeText(context, context.getString(R.string.kUploadPhotoSuccess), Toast.LENGTH_LONG).show();
                                iGrpdNewModifyDataView.closeView(HWMGrpdNewDeleteDataView.this);
                            } else {
                                // On failure the form stays open with its fields intact, so the
                                // request can be sent again.
                                HWMUtility.showAlert(context, R.string.kError, R.string.kGrpdErrorOccured);
                            }
                        }
                    }
                });
            }});
        addView(validateButton, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int) (50 * dp), 10, 10, 10, 5));

        Button cancelButton = new Button(getContext());
        if (texts.has("close")) {
            try {
                cancelButton.setText(texts.getString("close"));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'close' not found in texts");
            }
        }
        cancelButton.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGrpdBlueColor));
        cancelButton.setTextSize(18);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iGrpdNewModifyDataView != null) {
                    // Passes identifier 6, with this view as the source and null as the target;
                    // what that shows is decided by the listener.
                    iGrpdNewModifyDataView.showGrpdPopup(6, HWMGrpdNewDeleteDataView.this, null);
                }
            }});
        addView(cancelButton, HWMUtility.getLinearLayoutParamsWithMargins(getContext(), LayoutParams.MATCH_PARENT, (int) (50 * dp), 10, 5, 10, 5));
    }

    /**
     * Adds a 1 dp separator line with side margins of 10 to the root. It relies on dp already
     * being set; otherwise the line would get 0 px height.
     */
    private void addSeparator() {
        View separator = new View(getContext());
        separator.setBackgroundColor(Color.parseColor("#D3D3D3"));
        addView(separator, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),LayoutParams.MATCH_PARENT, (int) (1 * dp),10, 0, 10, 0));
    }
}
