/*
 * Builds a language settings screen in code: a vertical layout with a top cutout, a top bar, a
 * weighted list from HWMLanguageAdapter and a bottom cutout. Tapping a language cell stores it as
 * the preferred language through HWMLanguageManager, redraws the list and sets hasUpdateLanguage.
 * When the screen closes, by the back button or through the top bar's before-finish hook, that
 * flag decides whether the caller receives the LANGUAGE_RESULT_REFRESH result code.
 */
package com.torbenor.fightlist.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMLanguageAdapter;
import com.torbenor.fightlist.managers.HWMLanguageManager;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;

public class HWMLanguageActivity extends HWMBaseActivity {
    private LinearLayout mainLayout;
    private HWMLanguageAdapter languageAdapter;
    private ListView listView;
    /**
     * Set on any language cell tap, even one that picks the current language again, and never
     * cleared; it only controls the result code returned on close.
     */
    private boolean hasUpdateLanguage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainLayout = new LinearLayout(this);
        this.mainLayout.setOrientation(LinearLayout.VERTICAL);
        this.mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainColor));
        this.mainLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        this.setContentView(this.mainLayout);

        this.initTopBar();

        this.initListView();

        // The bottom cutout is added last so it sits below the list at the foot of the layout.
        this.addBottomBarCutout();
    }

    /**
     * Pins the current user in the background if there is one, sets the refresh result only when a
     * language was picked, and finishes the activity itself; with no pick, no result is set here.
     */
    @Override
    public void onBackPressed() {
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser != null)
            currentUser.pinInBackground();

        // The intent sent with the result is empty; the result code alone carries the information.
        Intent intent = new Intent();
        if (this.hasUpdateLanguage)
            this.setResult(HWMConstants.LANGUAGE_RESULT_REFRESH, intent);

        this.finish();
    }


    /**
     * Adds a full-width zero-height strip in the darker main color and registers it as the top
     * view with the window insets manager.
     */
    private void addTopBarCutout() {
        LinearLayout cutout = new LinearLayout(this);
        cutout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        cutout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        this.mainLayout.addView(cutout);
        HWMWindowInsetsManager.getInstance().registerTopView(cutout);
    }

    /**
     * Mirror of the top cutout, registered as the bottom view; here the layout params are passed
     * through addView instead of setLayoutParams.
     */
    private void addBottomBarCutout() {
        LinearLayout cutout = new LinearLayout(this);
        cutout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        this.mainLayout.addView(cutout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        HWMWindowInsetsManager.getInstance().registerBottomView(cutout);
    }

    private void initTopBar() {
        this.addTopBarCutout();

        HWMBasicTopBar topBar = new HWMBasicTopBar(this.mainLayout.getContext(), this, R.string.kSettingsLanguage, true);
        // The hook repeats the result logic from onBackPressed for the top bar's own close path,
        // but it does not pin the user.
        topBar.setActionBeforeFinish(new HWMBasicTopBar.HWMIBasicTopBar() {
            @Override
            public void onBeforeFinish() {
                Intent intent = new Intent();
                if (HWMLanguageActivity.this.hasUpdateLanguage)
                    HWMLanguageActivity.this.setResult(HWMConstants.LANGUAGE_RESULT_REFRESH, intent);
            }
        });
        this.mainLayout.addView(topBar);
    }

    private void initListView() {
        this.languageAdapter = new HWMLanguageAdapter(this.mainLayout.getContext());

        this.listView = new ListView(this.mainLayout.getContext());
        this.listView.setVerticalScrollBarEnabled(false);
        // Height 0 with weight 1 lets the list take the space between the top bar and the bottom
        // cutout.
        this.listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        this.listView.setAdapter(this.languageAdapter);
        this.listView.setDividerHeight(0);
        this.listView.setDivider(null);
        this.listView.setItemsCanFocus(false);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read straight from the adapter; null items and items that are not
                // language cells are ignored.
                HWMLanguageAdapter.HWMLanguageAdapterItem languageAdapterItem = (HWMLanguageAdapter.HWMLanguageAdapterItem) HWMLanguageActivity.this.languageAdapter.getItem(position);
                if (languageAdapterItem == null)
                    return;

                if (languageAdapterItem instanceof HWMLanguageAdapter.HWMLanguageCell) {
                    HWMLanguageActivity.this.hasUpdateLanguage = true;
                    final HWMLanguageAdapter.HWMLanguageCell languageCell = (HWMLanguageAdapter.HWMLanguageCell) languageAdapterItem;
                    // The language identifier is passed with false as the second argument, then
                    // notifyDataSetChanged makes the list rebind its rows against the changed
                    // preference.
                    HWMLanguageManager.getInstance().setPreferredLanguage(languageCell.language.languageIdentifier, false);
                    HWMLanguageActivity.this.languageAdapter.notifyDataSetChanged();
                }
            }
        });
        this.mainLayout.addView(this.listView);
    }
}
