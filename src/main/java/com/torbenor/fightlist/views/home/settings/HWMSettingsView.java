/*
 * Builds the settings screen as a vertical stack: a zero-height top inset view, a title bar, then
 * a list that fills the remaining height. setupSettingsDatas describes every row as a JSONObject
 * made by createJsonObject and hands the list to HWMSettingsAdapter. The adapter must exist before
 * the rows are built, so initListView runs before setupSettingsDatas. A tap on a default row is
 * routed by its detail type to one HWMIHome callback. reloadListView either rebuilds the rows,
 * which re-reads guest and Europe status, or only asks the adapter to redraw its current rows.
 */
package com.torbenor.fightlist.views.home.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMSettingsAdapter;
import com.torbenor.fightlist.enums.HWMSettingsCellDetailType;
import com.torbenor.fightlist.enums.HWMSettingsCellType;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;
import com.torbenor.fightlist.views.common.HWMLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HWMSettingsView extends LinearLayout {

    /**
     * Receives every row action; when it is null, taps do nothing.
     */
    private HWMIHome iHome;
    private ListView listView;

    /**
     * Created in initListView; setupSettingsDatas skips populating when it is still null.
     */
    private HWMSettingsAdapter settingsAdapter;


    public HWMSettingsView(Context context, HWMIHome iHome){
        super(context);
        this.iHome = iHome;

        initView();
    }


    /**
     * The order of steps is the order of children: inset view and top bar first, so they sit above
     * the list. The list and its adapter must exist before setupSettingsDatas, or the rows would
     * never be filled.
     */
    private void initView(){
        setOrientation(LinearLayout.VERTICAL);
        // Set layout parameters.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        initTopBar();
        initListView();
        setupSettingsDatas();
    }

    /**
     * The view starts with zero height, so it takes no space on its own, and it is registered with
     * HWMWindowInsetsManager as the top view. It uses the main dark colour so it blends with the
     * bar below it.
     */
    private void addTopBarCutout() {
        // Set dummy view for top inset
        final LinearLayout topInsetCutout = new LinearLayout(getContext());
        topInsetCutout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));
        addView(topInsetCutout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        HWMWindowInsetsManager.getInstance().registerTopView(topInsetCutout);
    }

    private void initTopBar(){
        addTopBarCutout();
        HWMBasicTopBar basicTopBar = new HWMBasicTopBar(getContext(), null, R.string.kSettingsTitle, false);

        addView(basicTopBar);
    }

    /**
     * The adapter is created here and kept in a field, because setupSettingsDatas fills it later.
     */
    private void initListView(){
        settingsAdapter = new HWMSettingsAdapter(getContext());

        listView = new ListView(getContext());
        listView.setVerticalScrollBarEnabled(false);
        // A height of 0 with weight 1 makes the list take all the height left below the inset view
        // and the top bar.
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        listView.setLayoutParams(listViewParams);
        listView.setAdapter(settingsAdapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows that are HWMSettingsDefaultCell instances start an action. Headers,
            // spacers and rows of other adapter types fall through with no effect.
            HWMSettingsAdapter.HWMSettingsAdapterItem object = (HWMSettingsAdapter.HWMSettingsAdapterItem) listView.getItemAtPosition(position);
            if (object instanceof HWMSettingsAdapter.HWMSettingsDefaultCell){
                HWMSettingsAdapter.HWMSettingsDefaultCell hwmSettingsDefaultCell = (HWMSettingsAdapter.HWMSettingsDefaultCell)object;
                if (hwmSettingsDefaultCell != null) {
                    HWMSettingsCellDetailType hwmSettingsDetailType = hwmSettingsDefaultCell.cellDetailType;

                    // Detail types with no case below, such as the sound and notification
                    // switches, are ignored here.
                    if (iHome != null && hwmSettingsDetailType != HWMSettingsCellDetailType.kCellDetailTypeNone) {
                        switch (hwmSettingsDetailType) {
                            case kCellDetailTypeUsername:{
                                iHome.updateUsername();
                                break;
                            }
                            case kCellDetailTypeLanguage:{
                                iHome.showLanguageSelection();
                                break;
                            }
                            case kCellDetailTypeAppRating:{
                                iHome.rateApplication();
                                break;
                            }
                            case kCellDetailTypeInviteFriends:{
                                iHome.inviteFriends();
                                break;
                            }
                            case kCellDetailTypeFollowUs:{
                                iHome.followUs();
                                break;
                            }
                            case kCellDetailTypeSuggestCategory:{
                                iHome.submitTheme();
                                break;
                            }
                            case kCellDetailTypeFaq:{
                                iHome.showFaq();
                                break;
                            }
                            case kCellDetailTypeHelp:{
                                iHome.contactUs();
                                break;
                            }
                            case kCellDetailTypePrivacyUrl:{
                                iHome.showPrivacyPolicyUrl();
                                break;
                            }
                            case kCellDetailTypePrivacyPreferences:{
                                iHome.showPrivacyPreferencyPopUp();
                                break;
                            }
                            case kCellDetailTypeRestorePurchase:{
                                iHome.restorePurchases();
                                break;
                            }
                        }
                    }
                }
            }
            } });

        addView(listView);
    }


    /**
     * Row order on screen is the order of the Arrays.asList call. With -1 for any unused resource
     * id, a header row carries only its header title, and a content row carries a title and an
     * icon.
     */
    private void setupSettingsDatas(){
        List<JSONObject> settingsDatas = new ArrayList<>();

        // Guest status decides whether the username row gets created at all.
        boolean isGuest = HWMUtility.isGuestUser();

        JSONObject headerOptionsCell = createJsonObject(HWMSettingsCellType.kCellTypeHeader, null, R.string.kSettingsHeaderOptions, -1, -1, -1);;
        // Stays null for non-guest users, and that null is still put into the list in the second
        // position.
        JSONObject usernameCell = null;
        if (isGuest) {
            usernameCell = createJsonObject(HWMSettingsCellType.kCellTypeUsername, HWMSettingsCellDetailType.kCellDetailTypeUsername, -1, R.string.kSettingsUsername, R.string.fa_user, -1);
        }
        JSONObject languageCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeLanguage, -1, R.string.kSettingsLanguage, R.string.fa_globe, -1);
        JSONObject soundCell = createJsonObject(HWMSettingsCellType.kCellTypeSwitch, HWMSettingsCellDetailType.kCellDetailTypeSounds, -1, R.string.kSettingsSoundEffects, R.string.fa_volume_up, -1);
        JSONObject notificationCell = createJsonObject(HWMSettingsCellType.kCellTypeSwitch, HWMSettingsCellDetailType.kCellDetailTypeNotifications, -1, R.string.kSettingsNotifications, R.string.fa_bell, -1);

        JSONObject headerShareCell = createJsonObject(HWMSettingsCellType.kCellTypeHeader, null, R.string.kSettingsHeaderShare, -1, -1, -1);
        JSONObject appRateCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeAppRating, -1, R.string.kSettingsAppRating, R.string.fa_star, -1);
        JSONObject inviteFriendsCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeInviteFriends, -1, R.string.kSettingsInviteFriends, R.string.fa_users, -1);
        JSONObject followUsCell = createJsonObject(HWMSettingsCellType.kCellTypeFollowUs, HWMSettingsCellDetailType.kCellDetailTypeFollowUs, -1, R.string.kSettingsFollowUs, R.string.fa_twitter, -1);

        JSONObject headerContactCell = createJsonObject(HWMSettingsCellType.kCellTypeHeader, null, R.string.kSettingsHeaderContact, -1, -1, -1);
        JSONObject suggestCategoryCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeSuggestCategory, -1, R.string.kSettingsSuggestCategory, R.string.fa_lightbulb, -1);
        JSONObject faqCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeFaq, -1, R.string.kFAQ, R.string.fa_book, -1);
        JSONObject helpCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeHelp, -1, R.string.kSettingsHelp, R.string.fa_question_circle, -1);

        JSONObject privacyUrlCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypePrivacyUrl, -1, R.string.kGrpdPrivacyUrl, R.string.fa_link, -1);;
        JSONObject privacyPreferencesCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypePrivacyPreferences, -1, R.string.kGrpdPrivacyPreferences, R.string.fa_bookmark, -1);;

        // One spacer object is placed several times in the list, so each spacer row shares the
        // same JSONObject instance.
        JSONObject spaceCell = createJsonObject(HWMSettingsCellType.kCellTypeSpace, null, -1, -1, -1, -1);

        JSONObject restorePurchaseCell = createJsonObject(HWMSettingsCellType.kCellTypeDefault, HWMSettingsCellDetailType.kCellDetailTypeRestorePurchase, -1, R.string.kSettingsRestorePurchases, R.string.fa_refresh, -1);

        // In Europe the list has 20 entries, with the two privacy rows between spacers after the
        // help row. Elsewhere it has 18 entries and no privacy rows.
        if (HWMUserManager.getInstance().isUserLocalizedInEurope()) {
            settingsDatas.addAll(Arrays.asList(headerOptionsCell, usernameCell, languageCell, soundCell, notificationCell, headerShareCell, appRateCell, inviteFriendsCell, followUsCell, headerContactCell, suggestCategoryCell, faqCell, helpCell, spaceCell, privacyUrlCell, privacyPreferencesCell, spaceCell, restorePurchaseCell, spaceCell, spaceCell));
        }else{
            settingsDatas.addAll(Arrays.asList(headerOptionsCell, usernameCell, languageCell, soundCell, notificationCell, headerShareCell, appRateCell, inviteFriendsCell, followUsCell, headerContactCell, suggestCategoryCell, faqCell, helpCell, spaceCell, spaceCell, restorePurchaseCell, spaceCell, spaceCell));
        }

        if (settingsAdapter != null){
            settingsAdapter.populateList(settingsDatas);
            settingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * -1 means "no resource" for each id argument. With Android's org.json, putting a null value
     * removes the key, so header and spacer rows have no settingsCellDetailType entry. If a put
     * fails, the stack trace is printed and the object is returned with whatever keys were already
     * set.
     */
    private JSONObject createJsonObject(HWMSettingsCellType hwmSettingsCellType, HWMSettingsCellDetailType hwmSettingsCellDetailType, int headerTitleId, int cellTitleId, int iconId, int imageId){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("settingsCellType", hwmSettingsCellType);
            jsonObject.put("settingsCellDetailType", hwmSettingsCellDetailType);
            jsonObject.put("settingsHeaderTitleId", headerTitleId);
            jsonObject.put("settingsTitleId", cellTitleId);
            jsonObject.put("settingsIcon", iconId);
            jsonObject.put("settingsImageId", imageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Pass true when guest status or region may have changed, since only a rebuild re-runs those
     * checks. Pass false to just redraw the existing rows, for example after a setting value
     * changed.
     */
    public void reloadListView(boolean shouldRebuild){
        if (shouldRebuild) {
            setupSettingsDatas();
        }else{
            if (settingsAdapter != null) {
                settingsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Plays the menu-selection sound, then shows a new loader with the synchronize-accounts title.
     */
    private void synchronizeAccounts(){
        // prepare and show Loader:
        HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeMenuSelection);

        HWMLoader hwmLoader = new HWMLoader(getContext());
        hwmLoader.show(R.string.kLoaderSynchronizeAccountsTitle);
    }
}
