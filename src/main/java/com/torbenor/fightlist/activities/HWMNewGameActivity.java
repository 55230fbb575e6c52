/*
 * Lets the signed-in user start a game: it shows their profile card, a search box and a list that
 * the adapter builds from friends, recent opponents and search matches, then creates or fetches a
 * match and hands off to the game screens. The three user lists and isSearchingForUsers are shared
 * state that reloadListView pushes into HWMNewGameAdapter, whose taps come back through
 * iNewGameAdapter. Match creation runs through Parse callbacks, guarded by canCreateNewMatch, and
 * ends in loadNewMatch, which sets the result and finishes. initActivity must run before getUsers
 * or any reload, since reloading reads the adapter and search field it creates. A one-time
 * tutorial overlay lifts the profile view above a dimmed layer and later puts it back.
 */
package com.torbenor.fightlist.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.safedk.android.utils.Logger;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMNewGameAdapter;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.enums.HWMProfileViewType;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIAvatarPickerView;
import com.torbenor.fightlist.interfaces.HWMICompletion;
import com.torbenor.fightlist.interfaces.HWMIDone;
import com.torbenor.fightlist.interfaces.HWMILogin;
import com.torbenor.fightlist.interfaces.HWMIProfileView;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMMatchManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMCustomTypefaceSpan;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMBasicTopBar;
import com.torbenor.fightlist.views.common.HWMLoader;
import com.torbenor.fightlist.views.common.HWMReliefButton;
import com.torbenor.fightlist.views.home.home.HWMAvatarPickerView;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar;
import com.torbenor.fightlist.views.home.home.HWMUserProfileView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Implements the profile-view and avatar-picker callbacks so that the embedded HWMUserProfileView
 * and HWMAvatarPickerView report picture, name and picker events back to this activity.
 */
public class HWMNewGameActivity extends HWMBaseActivity implements HWMIProfileView, HWMIAvatarPickerView {
    private boolean isGuestUser = false;
    /**
     * Shared progress overlay, shown when a match request starts and dismissed by the success and
     * failure callbacks; the re-login paths use their own local HWMLoader instead.
     */
    private HWMLoader loader;

    // Views declaration
    private RelativeLayout mainRelativeLayout;
    /**
     * Container that receives, in order, the top cutout strip, the top bar, the profile view, the
     * search bar and the list view, so the order of calls in initActivity decides the vertical
     * stacking.
     */
    private LinearLayout facebookMainLayout;
    private HWMUserProfileView userProfileView;
    private EditText searchEditText;
    private ListView listView;
    private HWMNewGameAdapter listViewAdapter;
    private RelativeLayout blackBackgroundLayout;
    private HWMAutoResizeTextView bubbleTextView;
    /**
     * Non-null only while the picker is on screen; updatePicture checks it so a second tap does
     * not add a second picker.
     */
    private HWMAvatarPickerView avatarPickerView;

    /**
     * Filled by getUsers from the user manager's friend ids; new friends from the add button go to
     * the front, users from the friends import are appended at the end.
     */
    private List<HWMUser> friends = new ArrayList<>();
    private List<HWMUser> latestOpponents = new ArrayList<>();
    /**
     * Latest cloud search results with the current user filtered out; kept when the search text is
     * cleared, and the adapter is told through the hasSearchText flag whether to use them.
     */
    private List<HWMUser> matchingUsers = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so its delayed runnables also
     * run there; used only to debounce the user search.
     */
    private Handler handler = new Handler();
    /**
     * True from the moment a non-empty search is scheduled until the cloud function answers, so
     * the adapter can show a searching state in between.
     */
    private boolean isSearchingForUsers = false;
    /**
     * Blocks double taps: set false when a match request starts and set back to true on the
     * failure paths; success paths finish the activity instead.
     */
    private boolean canCreateNewMatch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwmfacebookfriends);
        // Default result, so backing out reports cancellation; loadNewMatch overwrites it with a
        // match result before finishing.
        setResult(RESULT_CANCELED, getIntent());

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on, so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // La permission n'est pas accordée, demandez-la
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
            }
        }

        isGuestUser = HWMUtility.isGuestUser();
        // Initiate the activity
        initActivity();
        // Must follow initActivity, because getUsers ends in reloadListView, which reads
        // listViewAdapter and searchEditText.
        getUsers();

        // The tutorial shows until the user dismisses it once, which stores the flag; the 500 ms
        // delay lets the profile view be laid out before showBubble reads its position and size.
        if (!HWMUserPreferences.getInstance().getBoolean("hasSeenSearchUsersTutorial", false)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBubble();
                }
            }, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Both listed request codes continue past the switch into the image handling below; any
        // other code, such as the game overview or play codes, returns here.
        switch (requestCode) {
            case (HWMConstants.FACEBOOK_FRIENDS_REQUEST_CODE) -> {
                // Récupérer les utilisateurs ajoutés en amis
                List<HWMUser> usersAddedInFriends = HWMLocalCache.getInstance().retrieveAddedUsers();
                // retrieveAddedUsers may return null or an empty list; only a non-empty list is
                // appended to friends and redrawn.
                if (usersAddedInFriends != null && !usersAddedInFriends.isEmpty()) {
                    friends.addAll(usersAddedInFriends);
                    reloadListView();
                }
            }
            case (HWMConstants.PICK_IMAGE_CODE) -> {}
            default -> {
                return;
            }
        }

        // Only a successful result with data goes on. A picker returns a content Uri in getData,
        // while a camera capture without an output Uri returns a thumbnail Bitmap under the "data"
        // extra, which the else branch handles.
        if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
            Uri imageUri = imageReturnedIntent.getData();

            if (imageUri != null) {
                // Gérer l'URI de l'image ici
                try {
                    // openInputStream throws FileNotFoundException, an IOException, for a missing
                    // item and SecurityException without read access; both are caught below and
                    // only logged.
                    final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    if (imageStream != null) {
                        Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        // The upload callback is moved onto the UI thread before the profile view
                        // is refreshed, because view changes must run there; success is not
                        // checked, so the view refreshes either way.
                        HWMUtility.uploadImageToParse(this, selectedImage, new HWMIDone() {
                            @Override
                            public void onDone(boolean success) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshUserProfile();
                                    }
                                });
                            }
                        });
                    }
                } catch (IOException | SecurityException ex) {
                    Log.e("FightList", ex.toString());
                }
            } else {
                // Gérer l'objet Bitmap directement
                Bundle extras = imageReturnedIntent.getExtras();
                if (extras != null) {
                    Bitmap selectedImage = (Bitmap) extras.get("data");
                    if (selectedImage != null) {
                        HWMUtility.uploadImageToParse(this, selectedImage, new HWMIDone() {
                            @Override
                            public void onDone(boolean success) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshUserProfile();
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds the whole screen in order: loader first, then the root views and insets handling,
     * then each child of facebookMainLayout in the order it should appear.
     */
    private void initActivity() {
        // Init loader
        loader = new HWMLoader(this);

        // Init the main view
        mainRelativeLayout = findViewById(R.id.mainRelativeLayout);
        facebookMainLayout = findViewById(R.id.facebookMainLayout);
        HWMWindowInsetsManager.getInstance().install(mainRelativeLayout);

        // Init the top bar
        initTopBar();
        initUserProfileView();
        initSearchBar();
        initContentView();
    }

    /**
     * Adds a zero-height strip in the dark main color as the first child and registers it with
     * HWMWindowInsetsManager as the top view, so the top bar sits below it.
     */
    private void addTopBarCutout() {
        LinearLayout topView = new LinearLayout(this);
        topView.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        this.facebookMainLayout.addView(topView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        HWMWindowInsetsManager.getInstance().registerTopView(topView);
    }

    /**
     * The cutout is added before the top bar, so the strip ends up above the bar.
     */
    private void initTopBar() {
        this.addTopBarCutout();

        // Add title
        HWMBasicTopBar topBar = new HWMBasicTopBar(this, this, R.string.kNewGameTitle, true);
        this.facebookMainLayout.addView(topBar);
    }

    /**
     * Sizes are given in dp and turned into pixels by multiplying by getDp; for example, 70 dp on
     * a screen with density 3.0 gives a 210 px tall profile view.
     */
    private void initUserProfileView() {
        float dp = HWMConstants.getDp(this);
        this.userProfileView = new HWMUserProfileView(this, HWMProfileViewType.kProfileViewSearch, 60, 5, this);
        // The height is 70 dp, which showBubble's 80 dp offset is based on.
        this.facebookMainLayout.addView(this.userProfileView, HWMUtility.getLinearLayoutParamsWithMargins(this, LinearLayout.LayoutParams.MATCH_PARENT, (int) (70 * dp), 10, 10 , 10, 5));
    }

    /**
     * Builds a white, rounded, 40 dp tall search box with 10 dp side and 5 dp top and bottom
     * margins. The container is focusable in touch mode so it can hold focus itself rather than
     * the EditText.
     */
    private void initSearchBar() {
        float dp = HWMConstants.getDp(this);

        LinearLayout searchLayout = new LinearLayout(this);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchLayout.setFocusable(true);
        searchLayout.setFocusableInTouchMode(true);
        LinearLayout.LayoutParams searchLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp));
        searchLayoutParams.setMargins((int) (10 * dp), (int) (5 * dp), (int) (10 * dp), (int) (5 * dp));
        this.facebookMainLayout.addView(searchLayout, searchLayoutParams);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(this, R.color.white));
        shape.setCornerRadius(10f);
        searchLayout.setBackground(shape);

        this.searchEditText = new EditText(this);
        // Plain text with suggestions off and sentence capitalisation on.
        this.searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The hint is one string with two spans: the icon glyph in the icon font for the first
        // icon.length() characters, then two spaces and the hint text in the text font. With a
        // one-character icon, characters 0 to 1 use the icon font and 1 to the end the text font.
        String icon = this.getString(R.string.fa_search);
        String searchString = icon + "  " + this.getString(R.string.kSearchPlayerHint);
        SpannableString icon_search = new SpannableString(searchString);
        icon_search.setSpan(new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this, "fonts/fontawesome-webfont.ttf")), 0, icon.length(), 0);
        icon_search.setSpan(new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(this, "fonts/BrandonText-Medium.otf")), icon.length(), icon_search.length(), 0);
        this.searchEditText.setHint(icon_search);
        this.searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.HWMEditTextHintTextColor));
        // No action key is needed, because the search runs from text changes rather than from a
        // submit.
        this.searchEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        this.searchEditText.setBackgroundColor(Color.TRANSPARENT);
        this.searchEditText.setPadding((int) (10 * dp), 0, 0, 0);
        this.searchEditText.setTypeface(HWMFontManager.getTypeface(this, "fonts/BrandonText-Medium.otf"));
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // The text is trimmed before it is passed on, so input of only spaces counts
                    // as empty and brings back the default list.
                    String textFilter = s.toString().trim();
                    updateFriends(textFilter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchLayout.addView(this.searchEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Debounces the search. Each change cancels the pending run and, for non-empty text, schedules
     * a new one 650 ms later, so typing "bob" quickly sends one request, 650 ms after the last
     * key. Empty text clears the searching flag and redraws at once.
     */
    private void updateFriends(String searchText) {
        handler.removeCallbacks(matchingUserRunnable);
        this.isSearchingForUsers = true;
        if (!searchText.isEmpty()) {
            handler.postDelayed(matchingUserRunnable, 650);
        } else {
            this.isSearchingForUsers = false;
            reloadListView();
        }
    }

    /**
     * Reads the field again when it runs, so the request always uses the latest text rather than
     * the text that scheduled it.
     */
    private Runnable matchingUserRunnable = new Runnable() {
        @Override
        public void run() {
            String searchText = searchEditText.getText().toString().trim();

            Map<String, Object> params = new HashMap<>();
            params.put("searchText", searchText);
            // Sent as the cloud function's "sequentialQueries" parameter with the value false.
            params.put("sequentialQueries", false);

            // Redraws before the request so the adapter shows the searching state while the cloud
            // function runs.
            reloadListView();
            ParseCloud.callFunctionInBackground("findSpecificUsersV2", params, new FunctionCallback<List<HWMUser>>() {
                @Override
                public void done(List<HWMUser> users, ParseException e) {
                    // Only a non-null result updates matchingUsers. When the call fails, the
                    // searching flag is cleared and the list is redrawn.
                    if (users != null) {
                        isSearchingForUsers = false;
                        didRetrieveMatchingUsers(users, e);
                    } else {
                        isSearchingForUsers = false;
                        reloadListView();
                    }
                }
            });
        }
    };

    /**
     * Replaces the previous results with the new ones, skipping any entry whose object id equals
     * the current user's, so players cannot find themselves.
     */
    private void didRetrieveMatchingUsers(List<HWMUser> users, ParseException e) {
        matchingUsers.clear();
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        for (HWMUser user : users) {
            if (user.getUserObjectId().equals(currentUser.getUserObjectId())) {
                continue;
            }
            matchingUsers.add(user);
        }
        reloadListView();
    }

    /**
     * Passes the three lists, the searching flag, whether the trimmed search text is non-empty and
     * the tap callbacks to the adapter, then notifies it. The adapter decides which rows to show.
     */
    private void reloadListView() {
        this.listViewAdapter.updateFriends(
                friends,
                latestOpponents,
                matchingUsers,
                this.isSearchingForUsers,
                !this.searchEditText.getText().toString().trim().isEmpty(),
                iNewGameAdapter
        );
        this.listViewAdapter.notifyDataSetChanged();
    }

    /**
     * The list gets zero height with weight 1, so it takes all the vertical space left below the
     * search bar; setting the divider to null and its height to 0 removes row separators.
     */
    private void initContentView() {
        // Init the listView adapter
        this.listViewAdapter = new HWMNewGameAdapter(this);

        // Init the listView
        this.listView = new ListView(this);
        this.listView.setAdapter(this.listViewAdapter);
        this.listView.setDividerHeight(0);
        this.listView.setDivider(null);
        this.facebookMainLayout.addView(this.listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // First draw with the lists still empty; getUsers fills them afterwards.
        reloadListView();
    }

    /**
     * Loads friends and recent opponents. Ids in either list are merged into a set, users already
     * in the manager's cache are added at once, and the rest come from one Parse query. Example:
     * friends [A,B], opponents [B,C], B cached: B goes into both lists, the query asks for {A,C},
     * then A goes to friends and C to opponents.
     */
    private void getUsers() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            HWMUserManager userManager = HWMUserManager.getInstance();
            List<String> friendsUsersIds = userManager.getFriends();
            List<String> latestOpponentUsersIds = userManager.getLatestOpponents();
            this.friends.clear();
            this.latestOpponents.clear();

            // If either id list is null, nothing is loaded and the list is not redrawn.
            if (friendsUsersIds != null && latestOpponentUsersIds != null) {
                Set<String> usersIds = new HashSet<>(friendsUsersIds);
                usersIds.addAll(latestOpponentUsersIds);

                List<String> usersToRemove = new ArrayList<>();
                for (String id : usersIds) {
                    if (userManager.containsUserId(id)) {
                        usersToRemove.add(id);
                        HWMUser returnedUser = userManager.getUser(id);
                        // The contains checks keep a user from appearing twice in the same list.
                        if (friendsUsersIds.contains(id) && !this.friends.contains(returnedUser)) {
                            this.friends.add(returnedUser);
                        }
                        if (latestOpponentUsersIds.contains(id) && !this.latestOpponents.contains(returnedUser)) {
                            this.latestOpponents.add(returnedUser);
                        }
                    }
                }

                // Cached ids are collected first and removed after the loop, because removing from
                // a HashSet while iterating over it throws ConcurrentModificationException.
                usersIds.removeAll(usersToRemove);
                if (!usersIds.isEmpty()) {
                    ParseQuery<HWMUser> query = ParseQuery.getQuery(HWMUser.class);
                    query.whereContainedIn("objectId", usersIds);
                    query.findInBackground(new FindCallback<HWMUser>() {
                        @Override
                        public void done(List<HWMUser> returnedUsers, ParseException e) {
                            // On an error or an empty reply, the lists keep only the cached users
                            // added above. Reordering by the id lists happens only in this success
                            // branch; otherwise the order follows the set's iteration order.
                            if (e == null && returnedUsers != null && !returnedUsers.isEmpty()) {
                                // Fetched users go into the manager's cache, so the next visit
                                // resolves them without a query.
                                userManager.addUsers(returnedUsers);
                                for (HWMUser returnedUser : returnedUsers) {
                                    if (friendsUsersIds.contains(returnedUser.getUserObjectId()) && !friends.contains(returnedUser)) {
                                        friends.add(returnedUser);
                                    }
                                    if (latestOpponentUsersIds.contains(returnedUser.getUserObjectId()) && !latestOpponents.contains(returnedUser)) {
                                        latestOpponents.add(returnedUser);
                                    }
                                }

                                friends = HWMUtility.getOrderedUsers(friends, friendsUsersIds, false);
                                latestOpponents = HWMUtility.getOrderedUsers(latestOpponents, latestOpponentUsersIds, false);
                            }
                            // Redraws in every case, so cached users appear even when the query
                            // fails.
                            reloadListView();
                        }
                    });
                } else {
                    this.reloadListView();
                }
            }
        }
    }

    /**
     * Starts a match against one user. The guard and loader are set first; the user comes from the
     * manager's cache, or from a Parse fetch by object id when not cached. A missing user or a
     * fetch error dismisses the loader and re-enables creation.
     */
    private void initNewMatchWithFriendId(String friendObjectId) {
        if (friendObjectId != null && this.canCreateNewMatch) {
            this.canCreateNewMatch = false;
            this.loader.show(R.string.kLoading);

            HWMUserManager userManager = HWMUserManager.getInstance();
            HWMUser user = userManager.getUser(friendObjectId);

            if (user == null) {
                ParseQuery<HWMUser> query = ParseQuery.getQuery(HWMUser.class);
                query.whereEqualTo("objectId", friendObjectId);
                query.getInBackground(friendObjectId, new GetCallback<HWMUser>() {
                    @Override
                    public void done(HWMUser returnedUser, ParseException e) {
                        if (e == null) {
                            if (returnedUser != null) {
                                HWMUserManager.getInstance().addUser(returnedUser);
                                createOrGetMatchAgainst(returnedUser);
                            }
                            else {
                                // Checks isDestroyed, because the callback can arrive after the
                                // activity is gone, and then the dialog and flag must not be
                                // touched.
                                if (!isDestroyed()) {
                                    if (loader != null) {
                                        loader.dismiss();
                                    }
                                    canCreateNewMatch = true;
                                }
                            }
                        }
                        else {
                            if (!isDestroyed()) {
                                if (loader != null) {
                                    loader.dismiss();
                                }
                                canCreateNewMatch = true;
                            }
                        }
                    }
                });
            }
            else {
                createOrGetMatchAgainst(user);
            }
        }
    }

    /**
     * Three-way check before a match is created. Complete profile info goes straight on. A login
     * already in progress hides the loader, re-enables creation and shows an alert. Otherwise the
     * user is logged out and back in; success goes on, while failure re-runs this same check.
     */
    private void createOrGetMatchAgainst(HWMUser matchUser) {
        HWMUserManager userManager = HWMUserManager.getInstance();
        if (userManager.areUserInformationsSet()) {
            createOrGetMatch(matchUser);
        }
        else if (userManager.isCurrentlyLogin){

            loader.hide();
            canCreateNewMatch = true;
            HWMUtility.showAlert(
                    this,
                    R.string.kLoaderRestoringPurchaseFailedTitle,
                    R.string.kLoaderRestoringPurchaseFailedDescription
            );
        }
        else {

            // A local loader that shadows the field, so the login callbacks hide this one while
            // the field's loader stays up until the match request ends.
            final HWMLoader loader = new HWMLoader(this);
            loader.show(R.string.kSettingsLogout);

            userManager.logoutAndLoginUserAutomatically(this, new HWMILogin() {
                @Override
                public void onSuccess(boolean isNewUser) {
                    loader.hide();
                    createOrGetMatch(matchUser);
                }

                @Override
                public void onError(boolean needsSignUp) {
                    loader.hide();
                    createOrGetMatchAgainst(matchUser);
                }
            }, false);
        }
    }

    /**
     * On success the loader is dismissed and the match opened; canCreateNewMatch is not reset
     * there, because loadNewMatch finishes the activity. Errors dismiss the loader and allow
     * another attempt.
     */
    private void createOrGetMatch(HWMUser matchUser) {
        HWMMatchManager.createOrGetMatch(matchUser, new HWMICompletion() {
            @Override
            public void onSuccess(ParseObject object, boolean createNewMatch) {
                if (!isDestroyed()) {
                    if (loader != null) {
                        loader.dismiss();
                    }

                    HWMMatch returnedMatch = (HWMMatch)object;
                    if (returnedMatch != null) {
                        loadNewMatch(returnedMatch, createNewMatch);
                    }
                }
            }

            @Override
            public void onError() {
                if (isDestroyed()) {
                    return;
                }
                if (loader != null) {
                    loader.dismiss();
                }
                canCreateNewMatch = true;
            }
        });
    }

    /**
     * Prepares the match locally, opens the game screens and finishes with a result. The state is
     * changed before pinning so the local copy already reads as playing. Only a new match is saved
     * to the server. If the user or the match is null, it finishes with RESULT_CANCELED still set.
     */
    private void loadNewMatch(HWMMatch match, boolean createNewMatch) {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null && match != null) {

            if (match.getCurrentUserState() == HWMMatchState.HWMMatchNotStarted) {
                match.setCurrentUserState(HWMMatchState.HWMMatchPlaying);
            }
            match.pinInBackground();

            if (createNewMatch) {
                // Create the match on parse server only if new match.
                match.saveMatchInBackground();
            }
            // initLocalVariable runs before the match is cached and before getFirstSet is read
            // below.
            match.initLocalVariable();
            HWMLocalCache.getInstance().saveMatch(match);

            HWMSet firstSet = match.getFirstSet();
            if (firstSet != null) {
                // Decides whether the first set still needs this user's answer, which controls
                // both the launch flags and whether the play screen opens too.
                boolean currentUserHasPlay = firstSet.hasBeenAnsweredBy(user);

                // Start the overviewActivity.
                Intent nextActivityIntent = new Intent(this, HWMGameOverviewActivity.class);

                // When the play screen follows straight away, the overview opens without
                // animation, because it is covered at once.
                if (currentUserHasPlay) {
                    nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                else {
                    nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                }
                nextActivityIntent.putExtra("matchId", match.getMatchObjectId());
                // Launched first, so that the play screen started below sits on top of it and the
                // user returns to the overview after playing.
                safedk_HWMNewGameActivity_startActivityForResult_f689b2dacc6aff80e44c936b99b06e22(this, nextActivityIntent, HWMConstants.GAME_OVERVIEW_REQUEST_CODE);

                // If the user needs to play the first set, then start activity as well.
                if (!currentUserHasPlay) {
                    nextActivityIntent = new Intent(this, HWMGamePlayActivity.class);
                    nextActivityIntent.putExtra("matchId", match.getMatchObjectId());
                    nextActivityIntent.putExtra("setIndex", 0);
                    safedk_HWMNewGameActivity_startActivityForResult_f689b2dacc6aff80e44c936b99b06e22(this, nextActivityIntent, HWMConstants.PLAY_SET_REQUEST_CODE);
                }
            }
            // The caller gets the match id together with FACEBOOK_FRIENDS_RESULT_MATCH_CREATED or
            // FACEBOOK_FRIENDS_RESULT_MATCH_RETRIEVED, so it can tell a new match from an existing
            // one.
            Intent intent = new Intent();
            intent.putExtra("matchId", match.getMatchObjectId());
            if (createNewMatch) {
                setResult(HWMConstants.FACEBOOK_FRIENDS_RESULT_MATCH_CREATED, intent);
            }
            else {
                setResult(HWMConstants.FACEBOOK_FRIENDS_RESULT_MATCH_RETRIEVED, intent);
            }
        }
        finish();
    }

    /**
     * Asks the cloud function for a random match, sending the app language when the user has one
     * and the ids of current opponents. Any reply opens through loadNewMatch as an existing match;
     * a cloud error falls back to HWMMatchManager.createMatch with a null argument. Every outcome,
     * unless the activity is already destroyed, finishes the activity, so canCreateNewMatch is not
     * reset here.
     */
    private void initRandomMatch() {
        if (this.canCreateNewMatch) {
            this.canCreateNewMatch = false;
            this.loader.show(R.string.kLoaderSearchingForOpponentTitle);

            HWMUserManager userManager = HWMUserManager.getInstance();
            userManager.checkUserLanguage();

            try {
                String playdData = HWMUserPreferences.getInstance().getString("LOCAL_DATAS_PLAYED");
                if (playdData != null && !playdData.isEmpty()) {
                    JSONArray dataDecoded = new JSONArray(playdData);
                    for (int i = 0; i < dataDecoded.length(); i++) {
                        String matchId = dataDecoded.optString(i);
                    }
                }
            }
            catch(Exception e){
                Log.d("FightList", e.toString());
            }

            Map<String, Object> params = new HashMap<>();
            HWMUser currentUser = HWMUser.getParseCurrentUser();
            if (currentUser != null && currentUser.hasLanguage()) {
                params.put("appLanguage", currentUser.getLanguage());
            }
            params.put("currentOpponentUsers", userManager.getCurrentOpponentsIds());

            ParseCloud.callFunctionInBackground("getLocalizedBestRandomMatchByLang", params, new FunctionCallback<HWMMatch>() {
                @Override
                public void done(HWMMatch match, ParseException parseException) {
                    // Fallback path: a new match is created locally, and if that also fails the
                    // screen simply closes.
                    if (parseException != null) {
                        HWMMatchManager.createMatch(null,new HWMICompletion() {
                            @Override
                            public void onSuccess(ParseObject object, boolean createNewMatch) {
                                if (isDestroyed()) {
                                    return;
                                }
                                if (loader != null) {
                                    loader.dismiss();
                                }

                                HWMMatch match = (HWMMatch)object;
                                if (match != null) {
                                    loadNewMatch(match, createNewMatch);
                                }
                                else {
                                    finish();
                                }
                            }

                            @Override
                            public void onError() {
                                if (isDestroyed()) {
                                    return;
                                }
                                if (loader != null) {
                                    loader.dismiss();
                                }
                                finish();
                            }
                        });
                    }
                    else {
                        if (isDestroyed()) {
                            return;
                        }
                        if (loader != null) {
                            loader.dismiss();
                        }
                        // Passed as not new, so loadNewMatch does not save it to the server; a
                        // null match with no exception only finishes the activity.
                        loadNewMatch(match, false);
                    }
                }
            });
        }
    }

    /**
     * Users added on that screen are read back from HWMLocalCache in the
     * FACEBOOK_FRIENDS_REQUEST_CODE branch of onActivityResult.
     */
    private void startFacebookFriendActivity() {
        Intent nextActivityIntent = new Intent(this, HWMFacebookFriendsActivity.class);
        safedk_HWMNewGameActivity_startActivityForResult_f689b2dacc6aff80e44c936b99b06e22(this, nextActivityIntent, HWMConstants.FACEBOOK_FRIENDS_REQUEST_CODE);
    }

    /**
     * Tap callbacks handed to the adapter on every reload; each changes the shared lists or starts
     * a match flow from here.
     */
    private HWMNewGameAdapter.HWMINewGameAdapter iNewGameAdapter = new HWMNewGameAdapter.HWMINewGameAdapter() {
        @Override
        public void didTapAddFriend(HWMUser user) {
            HWMUser currentUser = HWMUser.getParseCurrentUser();
            if (user != null && currentUser != null) {
                HWMUserManager.getInstance().addNewFriend(user.getUserObjectId(), true);

                friends.add(0, user);
                reloadListView();
            }
        }

        @Override
        public void didTapChallengeFriend(HWMUser user) {
            if (user != null) {
                initNewMatchWithFriendId(user.getUserObjectId());
            }
        }

        @Override
        public void didTapRandomMatchButton() {
            HWMUserManager userManager = HWMUserManager.getInstance();

            if (userManager.areUserInformationsSet()) {
                initRandomMatch();
            }
            else if (userManager.isCurrentlyLogin) {
                HWMUtility.showAlert(
                        HWMNewGameActivity.this,
                        R.string.kLoaderRestoringPurchaseFailedTitle,
                        R.string.kLoaderRestoringPurchaseFailedDescription
                );
            }
            else {
                final HWMLoader loader = new HWMLoader(HWMNewGameActivity.this);
                loader.show(R.string.kSettingsLogout);

                userManager.logoutAndLoginUserAutomatically(HWMNewGameActivity.this, new HWMILogin() {
                    @Override
                    public void onSuccess(boolean isNewUser) {
                        loader.hide();
                        initRandomMatch();
                    }

                    @Override
                    public void onError(boolean needsSignUp) {
                        loader.hide();
                        didTapRandomMatchButton();
                    }
                }, false);
            }
        }

        @Override
        public void didTapAddFacebookFriends() {
            startFacebookFriendActivity();
        }

        @Override
        public void didTapRemoveFriend(HWMUser user) {
            HWMUser currentUser = HWMUser.getParseCurrentUser();
            if (user != null && currentUser != null) {
                HWMUserManager.getInstance().removeFriend(user.getUserObjectId());

                // remove the user.
                friends.remove(user);
                reloadListView();
            }
        }

        // Opens the system share sheet with a plain-text invitation; a null chooser title uses the
        // platform default.
        @Override
        public void didTapInviteFriends() {
            HWMSoundManager.playSound(HWMNewGameActivity.this, HWMSoundType.kSoundTypeMenuSelection);

            // Share an invitation text.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Fight List");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.kInviteFriendsMailBodyMessage));
            sendIntent.setType("text/plain");

            Intent chooser = Intent.createChooser(sendIntent, null);
            safedk_HWMNewGameActivity_startActivity_ef32159eb655ae36b41ea13652834515(HWMNewGameActivity.this, chooser);
        }

        // Writes a fixed line to Logger, does nothing for a null intent, and otherwise starts the
        // activity on the given instance.
        public void safedk_HWMNewGameActivity_startActivity_ef32159eb655ae36b41ea13652834515(HWMNewGameActivity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/torbenor/fightlist/activities/HWMNewGameActivity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }
    };

    /**
     * Shows the one-time search tutorial: a dimmed layer over the whole screen, a text bubble
     * below the profile card, and the profile card lifted above the dimming. The layer consumes
     * every touch; on release it puts the lifted views back, removes itself and stores the seen
     * flag.
     */
    private void showBubble() {
        float dp = HWMConstants.getDp(this);

        this.blackBackgroundLayout = new RelativeLayout(this);
        this.blackBackgroundLayout.setBackgroundColor(Color.BLACK);
        // An alpha of 200 out of 255 leaves the black layer about 78% opaque.
        this.blackBackgroundLayout.getBackground().setAlpha(200);
        this.blackBackgroundLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    putBackUsedObjects();
                    mainRelativeLayout.removeView(blackBackgroundLayout);
                    HWMUserPreferences.getInstance().saveBoolean("hasSeenSearchUsersTutorial", true);
                }

                // Return true to indicate that the touch event has been handled
                return true;
            }
        });
        // RelativeLayout converts these LinearLayout params into its own type and keeps the
        // MATCH_PARENT width and height.
        this.mainRelativeLayout.addView(this.blackBackgroundLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // create the bubble.
        bubbleTextView = new HWMAutoResizeTextView(this);
        bubbleTextView.setSingleLine(false);
        bubbleTextView.setMaxLines(4);
        bubbleTextView.setTextSize(18);
        bubbleTextView.setMinTextSize(10);
        bubbleTextView.setTextColor(ContextCompat.getColor(this, R.color.gray));
        bubbleTextView.setTypeface(HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf"));
        bubbleTextView.setGravity(Gravity.CENTER);
        bubbleTextView.setText(R.string.kSearchUserTutorialIndication);
        bubbleTextView.setPadding((int) (10 * dp), (int) (5 * dp), (int) (10 * dp), (int) (5 * dp));
        HWMUtility.setRoundedBackground(HWMNewGameActivity.this, bubbleTextView, R.color.white, 20.0f);

        // The bubble's top margin is the profile view's on-screen y plus 80 dp; for example, y =
        // 240 px at density 3.0 gives 240 + 240 = 480 px. Its box is 220 by 120 dp, centred
        // horizontally.
        int[] location = new int[2];
        userProfileView.getLocationOnScreen(location);
        int yPosition = location[1];

        System.out.println("=========== Top space : " + yPosition);

        RelativeLayout.LayoutParams bubbleParam = new RelativeLayout.LayoutParams((int) (220 * dp), (int) (120 * dp));
        bubbleParam.setMargins((int) (0 * dp), (int) (yPosition + 80 * dp), (int) (0 * dp), (int) (0 * dp));
        bubbleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        blackBackgroundLayout.addView(bubbleTextView, bubbleParam);

        // show the round user button.
        moveViewToFront(userProfileView);
    }

    /**
     * Lists filled by moveViewToFront; putBackUsedObjects reads them by index, so the same index
     * in each list refers to the same moved view.
     */
    private ArrayList<ViewGroup.LayoutParams> tutoViewOriginalParam = new ArrayList<>();
    private ArrayList<Integer> tutoViewOriginalFrameX = new ArrayList<>();
    private ArrayList<Integer> tutoViewOriginalFrameY = new ArrayList<>();
    private ArrayList<View> tutoViewUsedObjects = new ArrayList<>();
    private ArrayList<Object> tutoViewOriginalObjectsParents = new ArrayList<>();
    private ArrayList<Object> tutoViewPlaceholderObjects = new ArrayList<>();

    /**
     * Lifts a view onto the tutorial layer. Its params and screen position are recorded, an empty
     * placeholder takes its slot in the parent with the same params, so the siblings keep their
     * places, and the view is re-added to the layer at its old screen x and y. If
     * facebookMainLayout held only the children added in initActivity, the profile view and then
     * its placeholder sit at index 2.
     */
    private void moveViewToFront(View viewToMove) {
        if (viewToMove != null) {
            this.tutoViewUsedObjects.add(viewToMove);
            ViewGroup.LayoutParams paramsViewToMove = viewToMove.getLayoutParams();
            this.tutoViewOriginalParam.add(paramsViewToMove);

            // Remember the frame.
            int[] location = new int[2];
            viewToMove.getLocationOnScreen(location);
            this.tutoViewOriginalFrameX.add(location[0]);
            this.tutoViewOriginalFrameY.add(location[1]);

            // replace currentView with dummy view.
            ViewGroup containerView = (ViewGroup)viewToMove.getParent();
            if (containerView != null) {
                this.tutoViewOriginalObjectsParents.add(containerView);
                int viewIndex = containerView.indexOfChild(viewToMove);
                containerView.removeView(viewToMove);
                LinearLayout placeholderView = new LinearLayout(this);
                this.tutoViewPlaceholderObjects.add(placeholderView);
                containerView.addView(placeholderView, viewIndex, paramsViewToMove);
            }

            // Overlay the view at its original screen position.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewToMove.getWidth(), viewToMove.getHeight());
            params.setMargins(location[0], location[1], 0, 0);
            this.blackBackgroundLayout.addView(viewToMove, params);
        }
    }

    /**
     * Reverses moveViewToFront for each recorded view: the placeholder's index is read and the
     * placeholder removed, the view is detached from the layer and reinserted at that index with
     * its original params, then text color or enabled state is restored by type.
     */
    private void putBackUsedObjects() {
        for (int i = 0; i < this.tutoViewUsedObjects.size(); i++) {
            View item = this.tutoViewUsedObjects.get(i);
            ViewGroup.LayoutParams originalParams = this.tutoViewOriginalParam.get(i);
            View placeholderView = (View)this.tutoViewPlaceholderObjects.get(i);
            // Stays -1 if the placeholder has no parent; Math.max below turns that into index 0.
            int indexToInsert = -1;

            ViewGroup placeholderParent = (ViewGroup)placeholderView.getParent();
            if (placeholderParent != null) {
                indexToInsert = placeholderParent.indexOfChild(placeholderView);
                placeholderParent.removeView(placeholderView);
            }

            // The view must leave the layer first, because a view can have only one parent and
            // addView throws IllegalStateException otherwise.
            ViewGroup itemSuperView = (ViewGroup)item.getParent();
            if (itemSuperView != null) {
                itemSuperView.removeView(item);
            }

            ViewGroup originalSuperView = (ViewGroup)this.tutoViewOriginalObjectsParents.get(i);
            originalSuperView.addView(item, Math.max(indexToInsert, 0), originalParams);

            // For text views, an Integer tag picks the color to restore: 1 selects
            // HWMGameAnswersTitleColor, and any other value black.
            if (item.getClass().isInstance(TextView.class) || item.getClass().equals(HWMAutoResizeTextView.class)) {
                // Restore the text color.
                int textKey = (int)item.getTag();
                if (textKey == 1) {
                    ((TextView)item).setTextColor(ContextCompat.getColor(this, R.color.HWMGameAnswersTitleColor));
                }
                else {
                    ((TextView)item).setTextColor(Color.BLACK);
                }
            }
            else if (item.getClass().isInstance(HWMReliefButton.class)) {
                item.setEnabled(true);
            }
        }
    }

    /**
     * Offers two ways to change the picture. The positive button adds a full-screen avatar picker
     * once; the neutral button opens a chooser whose result comes back through onActivityResult.
     */
    @Override
    public void updatePicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.kChangeUserPictureTitle);
        builder.setPositiveButton(R.string.kChangeUserPictureAvatar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (avatarPickerView == null) {
                    avatarPickerView = new HWMAvatarPickerView(HWMNewGameActivity.this, HWMNewGameActivity.this);
                    if (mainRelativeLayout != null) {
                        mainRelativeLayout.addView(avatarPickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            }
        });
        builder.setNeutralButton(R.string.kChangeUserPictureCamera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Create an intent to acquire an image from the device's gallery
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");

                // Create an intent to acquire an image from the device's gallery
                Intent get_gallery = new Intent(Intent.ACTION_PICK);
                get_gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                // Create an intent to capture an image from the device's camera
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Combine the intents into a chooser intent
                Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Image");
                // EXTRA_INITIAL_INTENTS adds the gallery pick and camera capture entries next to
                // the get-content targets in the same chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { get_gallery, cameraIntent });

                // Start the activity with the chooser intent
                safedk_HWMNewGameActivity_startActivityForResult_f689b2dacc6aff80e44c936b99b06e22(HWMNewGameActivity.this, chooserIntent, 9);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void updateUsername() {
        HWMUser user = HWMUser.getParseCurrentUser();
        if (user != null) {
            HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeMenuSelection);

            final EditText edittext = new EditText(this);
            edittext.setInputType(InputType.TYPE_CLASS_TEXT);
            edittext.setText(user.getFirstName());
            edittext.setImeOptions(EditorInfo.IME_ACTION_SEND);

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == Dialog.BUTTON_POSITIVE) {
                        HWMUser currentUser = HWMUser.getParseCurrentUser();
                        String newUsername = edittext.getText().toString().trim();

                        // The name is trimmed, then saved only if it is non-empty and differs; for
                        // example, "  Sam " becomes "Sam", and nothing is saved if the name is
                        // already "Sam".
                        if (!newUsername.isEmpty() && !newUsername.equals(currentUser.getFirstName())) {
                            currentUser.setFirstName(newUsername);
                            currentUser.saveUserInBackground();
                            if (userProfileView != null) {
                                userProfileView.refreshUserInfos();
                            }
                        }
                    }
                }
            };

            AlertDialog alert = new AlertDialog.Builder(this)
                    .setTitle("New username")
                    .setView(edittext)
                    .setPositiveButton(R.string.kOkay, dialogClickListener)
                    .setNegativeButton(R.string.kCancel, dialogClickListener)
                    .create();

            // The window exists once create() returns; clearing these flags and asking for a
            // visible soft input before show() opens the keyboard together with the dialog.
            Window window = alert.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            alert.show();
            edittext.requestFocus();
        }
    }

    /**
     * Page requests from the profile view have no effect on this screen.
     */
    @Override
    public void showPage(HWMHomeTabbar.HWMHomeTabbarPage page) {

    }

    @Override
    public void removeAvatarPickerView() {
        // Removes the picker from the layout and clears the field.
        if (this.mainRelativeLayout != null) {
            this.mainRelativeLayout.removeView(this.avatarPickerView);
        }
        // Clearing the field lets the next avatar choice in updatePicture build a fresh picker.
        this.avatarPickerView = null;
    }

    /**
     * Called after an image upload completes, and by the picker through the interface.
     */
    @Override
    public void refreshUserProfile() {
        if (this.userProfileView != null) {
            this.userProfileView.refreshUserInfos();
        }
    }

    /**
     * Every for-result launch in this class goes through here: it writes a fixed line to Logger,
     * skips a null intent and calls startActivityForResult, so results come back to
     * onActivityResult with the given request code.
     */
    public static void safedk_HWMNewGameActivity_startActivityForResult_f689b2dacc6aff80e44c936b99b06e22(HWMNewGameActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/torbenor/fightlist/activities/HWMNewGameActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
