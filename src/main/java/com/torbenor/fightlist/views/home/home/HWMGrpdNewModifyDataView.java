/*
 * Builds a full-screen form for a data access request from a JSONObject of texts: a title, an HTML
 * intro, a separator, then a scrolling block with a prefilled IDFA field, name and email fields,
 * and a multi-line description field. Confirm and close buttons are pinned below the scroll area.
 * Confirm sends an "access" request through HWMGrpdManager with the name, email and description as
 * typed at click time. On success the listener closes the view and a toast follows; on failure an
 * alert is shown. The close button forwards to the same listener, and every listener call is
 * skipped while it is null.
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
 * GDPR modify data view
 */
public class HWMGrpdNewModifyDataView extends LinearLayout{

    /**
     * Listener passed to the constructor; it receives the close and popup requests and the request
     * result. Because the field is public it can be replaced or cleared later, and a null value
     * silences all of these.
     */
    public HWMIGrpdNewModifyDataView iGrpdNewModifyDataView;

    /**
     * Pixel size of one dp, set from the display density at the start of initView, before any size
     * is computed.
     */
    private float dp;

    public HWMGrpdNewModifyDataView(Context context, JSONObject texts, HWMIGrpdNewModifyDataView iGrpdNewModifyDataView) {
        super(context);

        this.iGrpdNewModifyDataView = iGrpdNewModifyDataView;

        initView(texts);
    }

    /**
     * Callbacks to the host: closeView receives this view as the caller to remove, and
     * showGrpdPopup receives a numeric identifier plus a source and a target view group.
     */
    public interface HWMIGrpdNewModifyDataView {
        void closeView(ViewGroup caller);

        void showGrpdPopup(int identifier, ViewGroup fromViewGroup, final ViewGroup toViewGroup);
    }

    private void initView(JSONObject texts) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        // Must be set before any child is built, since every fixed height multiplies it; e.g. at
        // density 3.0 a 40 dp field becomes 120 px.
        dp = displayMetrics.density;

        setOrientation(LinearLayout.VERTICAL);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView topLabel = new TextView(getContext());
        topLabel.setTextSize(24);
        topLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        topLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Exactly two lines inside a 60 dp box keep the title the same height whatever the text
        // length.
        topLabel.setLines(2);
        // A missing key leaves the title empty. A failure while reading the value is logged under
        // the GRPD tag and also leaves it empty.
        if (texts.has("access_data")) {
            try {
                topLabel.setText(texts.getString("access_data"));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'access_data' not found in texts");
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
        // separator and the two buttons added later. Those buttons therefore stay on screen
        // however tall the description grows.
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

        TextView descriptionLabel = new TextView(getContext());
        descriptionLabel.setTextSize(16);
        descriptionLabel.setTextColor(Color.parseColor("#B4B4B4"));
        descriptionLabel.setGravity(Gravity.START);
        // The description label follows the same rule as the others: a missing or unreadable key
        // leaves it without text.
        if (texts.has("description")) {
            try {
                descriptionLabel.setText(HWMUtility.getTextFromHtml(texts.getString("description")));
            } catch (Exception e) {
                Log.d("GRPD", "Key 'description' not found in texts");
            }
        }
        verticalLayout.addView(descriptionLabel, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                LayoutParams.MATCH_PARENT, (int) (20 * dp),
                10, 10, 10, 0));

        EditText accessEditText = new EditText(getContext());
        // Turning off single-line mode together with the multi-line input flag lets the user type
        // line breaks into the description.
        accessEditText.setSingleLine(false);
        accessEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        accessEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        // Caps the visible lines at 10; together with the WRAP_CONTENT height below, the field
        // grows with its text up to that many lines and scrolls inside itself beyond them.
        accessEditText.setMaxLines(10);
        accessEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // WRAP_CONTENT rather than a fixed dp height, so the description field's height follows
        // its line count while the outer scroll view handles overflow.
        verticalLayout.addView(accessEditText, HWMUtility.getLinearLayoutParamsWithMargins(getContext(),
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                10, 0, 10, 0));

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

                // Name, email and description texts are read when the button is clicked, so any
                // edits are sent with the "access" type.
                HWMGrpdManager.getInstance().callPrivacyRequest("access", nameEditText.getText().toString(), emailEditText.getText().toString(), accessEditText.getText().toString(), new HWMIGrpdCompletion() {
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
                            // The context is captured before closeView runs, and the toast after
                            // it uses that captured reference.
                            Context context = getContext();
                            if (isSuccess) {
                                // On success the view is closed first and the toast is shown
                                // afterwards.
                                iGrpdNewModifyDataView.closeView(HWMGrpdNewModifyDataView.this);
                                Toast.makeText(context, context.getString(R.string.kUploadPhotoSuccess), Toast.LENGTH_LONG).show();
                            } else {
                                // On failure the form stays open with its fields intact, so the
                                // request can be sent again.
                                HWMUtility.showAlert(context, R.string.kError, R.string.kGrpdErrorOccured);
                            }
                        }
                    }
                });
            }});
        // Added to the root after the scroll view, so the button stays fixed under the form while
        // only the fields scroll.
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
                    iGrpdNewModifyDataView.showGrpdPopup(6, HWMGrpdNewModifyDataView.this, null);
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
