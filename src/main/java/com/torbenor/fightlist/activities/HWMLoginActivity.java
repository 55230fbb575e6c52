/*
 * Shows the sign-in screen and sends the user to HWMHomeActivity once a session exists. onCreate
 * redirects right away when a Parse user is present with either a Facebook token or guest status;
 * otherwise initActivity builds the whole view tree in code, beneath a layout inflated from
 * resources. The Facebook path starts a login whose result comes back through onActivityResult
 * into the shared callbackManager. The guest path calls HWMLoginManager and may swap the guest
 * button for a username form. A single canPerformLogin flag, shared by every login path, blocks a
 * second attempt while one is in flight and shows or hides the loader with it.
 */
package com.torbenor.fightlist.activities;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gameanalytics.sdk.GameAnalytics;
import com.parse.facebook.ParseFacebookUtils;
import com.safedk.android.utils.Logger;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMILogin;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMLoginManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMEditText;
import com.torbenor.fightlist.views.common.HWMLoader;
import com.torbenor.fightlist.views.common.HWMReliefButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HWMLoginActivity extends HWMBaseActivity {
    private RelativeLayout mainRelativeLayout;
    private LinearLayout mainLayout;

    private RelativeLayout loginLogoImageViewLayout;
    private LinearLayout loginTextImageViewLayout;
    private ImageView loginLogoImageView;

    private RelativeLayout facebookLoginLayout;
    private LinearLayout facebookDescriptionLayout;
    private TextView guestLoginButton;
    private LinearLayout loginContainerLinearLayout;

    /**
     * Screen density, set in initActivity. Every size constant and literal below is in dp and is
     * multiplied by this to get pixels, e.g. 55 dp at density 2.0 gives 110 px.
     */
    private float dp;

    /**
     * Built in initFacebookLoginButton. showUsernameView later edits its bottom margin in place.
     */
    private HWMReliefButton facebookLoginButton;
    private HWMEditText editText;

    /**
     * Created in initActivity. Each login path shows it with the connection title and dismisses it
     * when its callback fires.
     */
    private HWMLoader loader;
    /**
     * Filled by onActivityResult and used as the target of the callback that
     * didTapFacebookLoginButton registers, so both must use this same instance.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private boolean hasCalledGrpdConsentPopup = false;
    /**
     * Set at the end of initActivity. initActivity appends new children to mainLayout each time it
     * runs, so this flag keeps onResume from building the screen a second time.
     */
    private boolean hasBeenInitialized = false;
    /**
     * Cleared when a login starts and restored by its callbacks. All three login entry points
     * check it first, so repeated taps start only one request.
     */
    private boolean canPerformLogin = true;

    private final Point screenSize = new Point();

    /**
     * Sizes in dp. Some uses halve or quarter this value with integer division, e.g. 16 / 2 = 8
     * and 16 / 4 = 4, before multiplying by dp.
     */
    private static final int LOGIN_BUTTON_MARGIN_Y = 16;

    private static final int FACEBOOK_LOGIN_BUTTON_HEIGHT = 55;
    private static final int GUEST_LOGIN_TEXTFIELD_HEIGHT = 50;
    private static final int GUEST_LOGIN_RANDOM_NAME_BUTTON_HEIGHT = 30;
    private static final int GUEST_LOGIN_BUTTON_HEIGHT = 20;
    private static final int FACEBOOK_DESCRIPTION_HEIGHT = 142;

    /*
     * Activity Init
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hwmlogin);

        // An existing Parse session counts only when paired with a Facebook access token or a
        // guest account. Any other state falls through to the login UI.
        if (HWMUser.getParseCurrentUser() != null && (AccessToken.getCurrentAccessToken() != null || HWMUtility.isGuestUser())) {
            this.loadMainActivity();
        } else {
            this.initActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs initActivity only if onCreate took the redirect branch and did not build the
        // screen.
        if (!this.hasBeenInitialized) {
            this.initActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // ACTION_MAIN with CATEGORY_HOME opens the launcher, so Back sends the app to the
        // background instead of finishing this activity and leaving an empty back stack.
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        HWMLoginActivity.safedk_HWMLoginActivity_startActivity_bdabb0c7de98a79bd75eca0c0e10f62a(this, startMain);
    }

    private void loadMainActivity() {
        HWMLoginActivity.safedk_HWMLoginActivity_startActivity_bdabb0c7de98a79bd75eca0c0e10f62a(this, new Intent(this, HWMHomeActivity.class));
        // Finishing removes the login screen, so Back from the home screen does not return here.
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both forwards are needed. The callbackManager call is the one that delivers the Facebook
        // login result to the callback registered in didTapFacebookLoginButton.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initActivity() {
        // Fills screenSize. No code in this class reads it afterwards.
        this.getWindowManager().getDefaultDisplay().getSize(this.screenSize);
        this.dp = this.getResources().getDisplayMetrics().density;
        this.loader = new HWMLoader(this);

        this.mainRelativeLayout = (RelativeLayout) HWMLoginActivity.this.findViewById(R.id.mainRelativeLoginLayout);

        this.mainLayout = (LinearLayout) HWMLoginActivity.this.findViewById(R.id.mainLoginLayout);
        this.mainLayout.setClipChildren(false);

        // The listener reads loginTextImageViewLayout, facebookDescriptionLayout and the other
        // fields that are assigned further down this method. This works because global layout
        // callbacks come from a later layout pass, after initActivity has returned.
        this.mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                HWMLoginActivity.this.mainLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = HWMLoginActivity.this.mainLayout.getRootView().getHeight();
                // The part of the root view below the visible frame is treated as the soft
                // keyboard. For example, a root height of 2000 px with r.bottom at 1200 gives 800
                // px, which is above the 15% limit of 300 px, so the keyboard counts as shown. A
                // bottom inset of 50 px does not.
                double keypadHeight = screenHeight - r.bottom;

                // Keyboard shown: hide the description and compact the login area
                if (keypadHeight > screenHeight * 0.15) {
                    HWMLoginActivity.this.loginTextImageViewLayout.setVisibility(View.GONE);

                    // The listener fires on every layout pass. Checking the description's
                    // visibility makes the 25 dp logo shift and the resize happen once per
                    // keyboard transition instead of piling up.
                    if (HWMLoginActivity.this.facebookDescriptionLayout.getVisibility() == View.VISIBLE) {
                        HWMLoginActivity.this.loginLogoImageViewLayout.setPadding(0, 0, 0, 0);
                        HWMLoginActivity.this.loginLogoImageView.setY(HWMLoginActivity.this.loginLogoImageView.getY() + (int) (25 * HWMLoginActivity.this.dp));

                        HWMLoginActivity.this.facebookLoginLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (HWMLoginActivity.this.dp * 92.5)));
                        // Both heights shrink by the same 114.5 dp: 207 to 92.5 for the Facebook
                        // block and 309 to 194.5 for the container, so the space the description
                        // used is taken out of the container too.
                        HWMLoginActivity.this.loginContainerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (HWMLoginActivity.this.dp * 194.5)));
                    }

                    HWMLoginActivity.this.facebookDescriptionLayout.setVisibility(View.GONE);
                } else {
                    HWMLoginActivity.this.loginTextImageViewLayout.setVisibility(View.VISIBLE);

                    if (HWMLoginActivity.this.facebookDescriptionLayout.getVisibility() == View.GONE) {
                        // Undoes the keyboard branch: the original 20/5 dp padding, the logo moved
                        // back up by 25 dp, and the Facebook block restored to the 207 dp it was
                        // built with. The container goes to 309 dp, not the 257 dp it was built
                        // with.
                        HWMLoginActivity.this.loginLogoImageViewLayout.setPadding(0, (int) (20 * HWMLoginActivity.this.dp), 0, (int) (5 * HWMLoginActivity.this.dp));
                        HWMLoginActivity.this.loginLogoImageView.setY(HWMLoginActivity.this.loginLogoImageView.getY() - (int) (25 * HWMLoginActivity.this.dp));

                        HWMLoginActivity.this.facebookLoginLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (207 * HWMLoginActivity.this.dp)));
                        HWMLoginActivity.this.loginContainerLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (309 * HWMLoginActivity.this.dp)));
                    }

                    HWMLoginActivity.this.facebookDescriptionLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        //init login view
        initLoginLogos();
        initLoginButtonContainer();

        this.hasBeenInitialized = true;
    }

    private void initLoginLogos() {
        LinearLayout logoLinearLayout = new LinearLayout(this);
        logoLinearLayout.setOrientation(LinearLayout.VERTICAL);
        logoLinearLayout.setClipChildren(false);
        // A height of 0 with weight 1 lets this block take whatever height of mainLayout the
        // fixed-height login container leaves free.
        this.mainLayout.addView(logoLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        //LoginView logo
        this.loginLogoImageViewLayout = new RelativeLayout(this);
        this.loginLogoImageViewLayout.setClipChildren(false);
        this.loginLogoImageViewLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        this.loginLogoImageViewLayout.setPadding(0, (int) (20 * this.dp), 0, (int) (5 * this.dp));
        // Weight 1 gives the logo all of the logo block except the fixed 60 dp text strip added
        // below it.
        logoLinearLayout.addView(this.loginLogoImageViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        this.loginLogoImageView = new ImageView(this);
        this.loginLogoImageView.setAdjustViewBounds(true);
        this.loginLogoImageView.setImageResource(R.drawable.icloginlogo);
        this.loginLogoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.loginLogoImageViewLayout.addView(this.loginLogoImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        //LoginView Text
        this.loginTextImageViewLayout = new LinearLayout(this);
        this.loginTextImageViewLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        this.loginTextImageViewLayout.setPadding((int) (20 * this.dp), 0, (int) (20 * this.dp), (int) (5 * this.dp));
        // This strip is the view the keyboard listener hides, which gives its 60 dp back to the
        // logo.
        logoLinearLayout.addView(this.loginTextImageViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (60 * this.dp)));

        ImageView loginTextImageView = new ImageView(this);
        loginTextImageView.setImageResource(R.drawable.iclogintext);
        loginTextImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.loginTextImageViewLayout.addView(loginTextImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void initLoginButtonContainer() {
        this.loginContainerLinearLayout = new LinearLayout(this);
        this.loginContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);
        this.loginContainerLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        this.loginContainerLinearLayout.setClipChildren(false);

        // The container has a fixed height, so the logo block above it absorbs any change in
        // screen height.
        this.mainLayout.addView(this.loginContainerLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (257 * this.dp)));

        initFacebookLoginLayout();
        initGuestLoginButton();
    }

    private void initFacebookLoginLayout() {
        this.facebookLoginLayout = new RelativeLayout(this);
        this.facebookLoginLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The keyboard listener replaces these 207 dp params to shrink and restore this block.
        this.loginContainerLinearLayout.addView(this.facebookLoginLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (207 * this.dp)));

        initFacebookLoginButton();
        initFacebookDescription();
    }

    private void initFacebookLoginButton() {
        this.facebookLoginButton = new HWMReliefButton(this);
        this.facebookLoginButton.setTitle(R.string.kLoginFacebook, R.color.white, 19);
        this.facebookLoginButton.setTitleMargin(40, 0, 40, 0);
        this.facebookLoginButton.setImageAtLeft(R.drawable.icfacebooklogin, 30, 20, 15);
        this.facebookLoginButton.setMainColor(R.color.HWMFacebookColor);
        this.facebookLoginButton.setReliefColor(R.color.HWMFacebookReliefColor);
        this.facebookLoginButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                HWMLoginActivity.this.didTapFacebookLoginButton();
            }
        });

        RelativeLayout.LayoutParams facebookLoginButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (FACEBOOK_LOGIN_BUTTON_HEIGHT * this.dp));
        facebookLoginButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The button spans the parent width less 35 dp on each side and starts 27.5 dp from the
        // top. The bottom margin is the one showUsernameView later halves.
        facebookLoginButtonLayoutParams.setMargins((int) (35 * this.dp), (int) (27.5 * this.dp), (int) (35 * this.dp), (int) (LOGIN_BUTTON_MARGIN_Y * this.dp));
        this.facebookLoginLayout.addView(this.facebookLoginButton, facebookLoginButtonLayoutParams);

        ImageView pastilleOfferImageView = new ImageView(this);
        pastilleOfferImageView.setImageResource(R.drawable.pastilleofferloginscreen);
        pastilleOfferImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // A 55 dp badge pinned to the top-right corner, 20 dp in from the right edge, over the
        // Facebook block.
        RelativeLayout.LayoutParams pastilleOfferImageViewLayoutParams = new RelativeLayout.LayoutParams((int) (55 * this.dp), (int) (55 * this.dp));
        pastilleOfferImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        pastilleOfferImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        pastilleOfferImageViewLayoutParams.setMargins(0, 0, (int) (20 * this.dp), 0);
        this.facebookLoginLayout.addView(pastilleOfferImageView, pastilleOfferImageViewLayoutParams);
    }

    private void initFacebookDescription() {
        this.facebookDescriptionLayout = new LinearLayout(this);
        this.facebookDescriptionLayout.setOrientation(LinearLayout.VERTICAL);
        this.facebookDescriptionLayout.setGravity(Gravity.CENTER);
        this.facebookDescriptionLayout.setPadding(0, (int) (20 * this.dp), 0, 0);

        RelativeLayout.LayoutParams descriptionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (FACEBOOK_DESCRIPTION_HEIGHT * this.dp));
        descriptionLayoutParams.addRule(RelativeLayout.ALIGN_TOP, this.facebookLoginButton.getId());
        // The top margin equals the button height, FACEBOOK_LOGIN_BUTTON_HEIGHT, and the box is
        // inset 15 dp on each side, so it is narrower than the parent and 20 dp wider than the
        // button.
        descriptionLayoutParams.setMargins((int) (15 * this.dp), (int) (FACEBOOK_LOGIN_BUTTON_HEIGHT * this.dp), (int) (15 * this.dp), 0);
        this.facebookDescriptionLayout.setLayoutParams(descriptionLayoutParams);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(this, R.color.HWMLoginDescriptionBackgroundColor));
        gradientDrawable.setCornerRadius(10.0f);
        this.facebookDescriptionLayout.setBackground(gradientDrawable);

        // Inserting at index 0 makes the description the first child drawn, so the button and
        // badge, added earlier, draw on top of it.
        this.facebookLoginLayout.addView(this.facebookDescriptionLayout, 0);

        //@formatter:off
        List<Map<String, Integer>> descriptions = new ArrayList<>();

        // Each row map holds either "icon", a string resource shown in the icon font, or "image",
        // a drawable, plus a "title" string resource. The loop below builds a row from whichever
        // keys are present.
        Map<String, Integer> description1 = new HashMap<>();
        description1.put("icon", R.string.fa_comment);
        description1.put("title", R.string.kFacebookDescription1);
        descriptions.add(description1);

        Map<String, Integer> description2 = new HashMap<>();
        description2.put("image", R.drawable.ictabbarstatsdark);
        description2.put("title", R.string.kFacebookDescription2);
        descriptions.add(description2);

        Map<String, Integer> description3 = new HashMap<>();
        description3.put("icon", R.string.fa_camera);
        description3.put("title", R.string.kFacebookDescription3);
        descriptions.add(description3);

        Map<String, Integer> description4 = new HashMap<>();
        description4.put("image", R.drawable.speoffer);
        description4.put("title", R.string.kFacebookDescription4);
        descriptions.add(description4);
        //@formatter:on

        LinearLayout descriptionLinearLayout = new LinearLayout(this);
        descriptionLinearLayout.setOrientation(LinearLayout.VERTICAL);
        descriptionLinearLayout.setPadding(0, (int) (15 * this.dp), 0, (int) (5 * this.dp));
        this.facebookDescriptionLayout.addView(descriptionLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Every row has height 0 and weight 1, so the four rows split the box height equally after
        // its padding.
        for (int i = 0; i < descriptions.size(); i++) {
            Map<String, Integer> description = descriptions.get(i);

            if (description != null) {
                LinearLayout descriptionItemLinearLayout = new LinearLayout(this);
                descriptionItemLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                descriptionItemLinearLayout.setPadding((int) (20 * this.dp), 0, (int) (20 * this.dp), 0);
                descriptionLinearLayout.addView(descriptionItemLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                if (description.containsKey("icon")) {
                    TextView iconTextView = new TextView(this);
                    iconTextView.setTextSize(18);
                    // The icon is a string resource rendered with the FontAwesome typeface set
                    // below, so the glyph appears only with that font.
                    iconTextView.setText(description.get("icon"));
                    iconTextView.setGravity(Gravity.CENTER);
                    iconTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    iconTextView.setTypeface(HWMFontManager.getTypeface(this, "fonts/fontawesome-webfont.ttf"));
                    descriptionItemLinearLayout.addView(iconTextView, new LinearLayout.LayoutParams((int) (35 * this.dp), LinearLayout.LayoutParams.MATCH_PARENT));
                }

                if (description.containsKey("image")) {
                    ImageView iconImageView = new ImageView(this);
                    iconImageView.setImageResource(description.get("image"));
                    iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // SRC_IN recolors every opaque pixel of the drawable white, so image rows
                    // match the white font icons.
                    iconImageView.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
                    descriptionItemLinearLayout.addView(iconImageView, new RelativeLayout.LayoutParams((int) (35 * this.dp), RelativeLayout.LayoutParams.MATCH_PARENT));
                }

                TextView titleTextView = new TextView(this);
                titleTextView.setText(description.get("title"));
                titleTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
                titleTextView.setTextSize(16);
                // Titles are kept to one line so each row keeps its equal share of the height.
                titleTextView.setSingleLine();
                titleTextView.setMaxLines(1);
                titleTextView.setGravity(Gravity.CENTER_VERTICAL);
                titleTextView.setTypeface(HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf"));
                descriptionItemLinearLayout.addView(titleTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /*
     * Facebook Button Actions
     */

    public void didTapFacebookLoginButton() {
        // The flag is cleared before the request starts and restored in all three callbacks, so
        // only one Facebook login runs at a time.
        if (this.canPerformLogin) {
            this.canPerformLogin = false;
            this.loader.show(R.string.kLoaderConnectionTitle);

            // The callback is registered on the shared LoginManager at each tap. The login result
            // only reaches it through onActivityResult forwarding to this same callbackManager.
            LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
                // No Parse user is linked to a Facebook token in this build, so every outcome gives the screen back.
                @Override
                public void onSuccess(LoginResult result) {
                    HWMLoginActivity.this.canPerformLogin = true;
                    HWMLoginActivity.this.loader.dismiss();
                }

                @Override
                public void onCancel() {
                    HWMLoginActivity.this.canPerformLogin = true;
                    HWMLoginActivity.this.loader.dismiss();
                }

                @Override
                public void onError(FacebookException e) {
                    HWMLoginActivity.this.canPerformLogin = true;
                    HWMLoginActivity.this.loader.dismiss();
                    HWMUtility.showAlert(HWMLoginActivity.this, R.string.kError, R.string.kErrorTryLater);
                }
            });
            // The login opens with the public_profile and user_friends read permissions. Its
            // result arrives later in onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
        }
    }

    /*
     * Guest Button Actions
     */

    private void initGuestLoginButton() {
        this.guestLoginButton = new TextView(this);
        this.guestLoginButton.setSoundEffectsEnabled(false);
        this.guestLoginButton.setText(R.string.kLoginGuest);
        this.guestLoginButton.setTextSize(17);
        this.guestLoginButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        this.guestLoginButton.setGravity(Gravity.CENTER);
        this.guestLoginButton.setTypeface(HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf"));

        LinearLayout.LayoutParams guestButtonLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (GUEST_LOGIN_BUTTON_HEIGHT * this.dp));
        // Integer division gives a top margin of 16 / 4 = 4 dp. The bottom margin is 16 × 1.25 =
        // 20 dp.
        guestButtonLinearLayoutParams.setMargins((int) (20 * this.dp), (int) (LOGIN_BUTTON_MARGIN_Y / 4 * this.dp), (int) (20 * this.dp), (int) (LOGIN_BUTTON_MARGIN_Y * 1.25 * this.dp));
        this.guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HWMLoginActivity.this.didTapGuestLoginButton();
            }
        });
        this.loginContainerLinearLayout.addView(this.guestLoginButton, guestButtonLinearLayoutParams);
    }

    private void didTapGuestLoginButton() {
        // Uses the same guard as the Facebook login, so a guest tap is ignored while any other
        // login is running.
        if (this.canPerformLogin) {
            this.canPerformLogin = false;
            this.loader.show(R.string.kLoaderConnectionTitle);

            HWMLoginManager.getInstance().loginGuestUser(new HWMILogin() {
                @Override
                public void onSuccess(boolean isNewUser) {
                    HWMLoginActivity.this.canPerformLogin = true;
                    HWMLoginActivity.this.loader.dismiss();

                    // The analytics user id and the tutorial flag are set only when a Parse user
                    // exists, but the home screen opens either way.
                    HWMUser currentUser = HWMUser.getParseCurrentUser();

                    if (currentUser != null) {
                        GameAnalytics.configureUserId(currentUser.getUserObjectId());

                        if (isNewUser) {
                            // New accounts are flagged for the tutorial and logged as an
                            // account-created event. Returning users have the flag reset to false,
                            // so an old true value is cleared.
                            HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", true);
                            HWMUserManager.getInstance().addGameAnalyticsEvent("AccountCreated:Guest:android");
                        } else {
                            HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", false);
                        }
                    }

                    HWMLoginActivity.this.loadMainActivity();
                }

                @Override
                public void onError(boolean needsUsername) {
                    HWMLoginActivity.this.canPerformLogin = true;
                    HWMLoginActivity.this.loader.dismiss();

                    // Only the needs-username error changes the UI. Any other failure just gives
                    // the buttons back with no alert.
                    if (needsUsername) {
                        HWMLoginActivity.this.showUsernameView();
                    }
                }
            }, false);
        }
    }

    private void showUsernameView() {
        RelativeLayout.LayoutParams faceBookLoginButtonLayoutParams = (RelativeLayout.LayoutParams) this.facebookLoginButton.getLayoutParams();
        // The Facebook button's bottom margin is halved from 16 to 8 dp to make room for the
        // username block, which has its own 8 dp top margin.
        faceBookLoginButtonLayoutParams.bottomMargin = (int) (LOGIN_BUTTON_MARGIN_Y / 2 * this.dp);
        this.facebookLoginButton.setLayoutParams(faceBookLoginButtonLayoutParams);

        // The guest button is removed so the username form takes its place in the container.
        this.loginContainerLinearLayout.removeView(this.guestLoginButton);

        LinearLayout usernameLayout = new LinearLayout(this);
        usernameLayout.setOrientation(LinearLayout.VERTICAL);
        // The block height is the text field plus the random-name row plus their gap: (50 + 30 +
        // 16 / 2) = 88 dp.
        LinearLayout.LayoutParams usernameLayoutLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ((GUEST_LOGIN_TEXTFIELD_HEIGHT + GUEST_LOGIN_RANDOM_NAME_BUTTON_HEIGHT + LOGIN_BUTTON_MARGIN_Y / 2) * this.dp));
        usernameLayoutLinearLayoutParams.setMargins((int) (20 * this.dp), (int) ((LOGIN_BUTTON_MARGIN_Y / 2) * this.dp), (int) (20 * this.dp), (int) (LOGIN_BUTTON_MARGIN_Y * this.dp));
        this.loginContainerLinearLayout.addView(usernameLayout, usernameLayoutLinearLayoutParams);

        LinearLayout usernameLinearLayout = new LinearLayout(this);
        usernameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        usernameLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (GUEST_LOGIN_TEXTFIELD_HEIGHT * this.dp)));
        usernameLayout.addView(usernameLinearLayout);

        this.editText = new HWMEditText(this);
        this.editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.editText.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                // Blank input is ignored. Only a non-empty name goes to signUpUser.
                @Nullable String username = HWMLoginActivity.this.editText.getText();

                if (username != null && username.length() > 0) {
                    HWMLoginActivity.this.signUpUser(username);
                }
            }
        });
        // Focuses the new field as soon as it appears.
        this.editText.setFocus();
        usernameLinearLayout.addView(this.editText);

        TextView randomNameTextView = new TextView(this);
        randomNameTextView.setSoundEffectsEnabled(false);
        randomNameTextView.setText(R.string.kLoginRandomName);
        randomNameTextView.setTextSize(17);
        randomNameTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        randomNameTextView.setGravity(Gravity.CENTER);
        randomNameTextView.setTypeface(HWMFontManager.getTypeface(this, "fonts/BrandonText-Bold.otf"));

        LinearLayout.LayoutParams randomNameTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ((GUEST_LOGIN_BUTTON_HEIGHT) * this.dp));
        randomNameTextViewLayoutParams.setMargins((int) (20 * this.dp), (int) (LOGIN_BUTTON_MARGIN_Y / 2 * this.dp), (int) (20 * this.dp), (int) (LOGIN_BUTTON_MARGIN_Y / 2 * this.dp));
        randomNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null requests sign-up without a chosen name.
                HWMLoginActivity.this.signUpUser(null);
            }
        });
        usernameLayout.addView(randomNameTextView, randomNameTextViewLayoutParams);
    }

    private void signUpUser(@Nullable String username) {
        // Shares the login guard, so submitting a name and tapping the random-name option cannot
        // both start a sign-up.
        if (this.canPerformLogin) {
            this.canPerformLogin = false;
            // Disables the text field so the name cannot be edited while the request runs. No code
            // in this class enables it again.
            this.editText.setEnabled(false);
            this.loader.show(R.string.kLoaderConnectionTitle);

            // Passes no callback, so nothing in this class restores canPerformLogin, dismisses the
            // loader or opens the home screen after this call.
            HWMLoginManager.getInstance().signUpGuestUser(this, username, null);
        }
    }

    /**
     * Logs the call and starts the given activity if the intent is not null.
     *
     * @param activity The current activity context.
     * @param intent   The intent to start.
     */
    public static void safedk_HWMLoginActivity_startActivity_bdabb0c7de98a79bd75eca0c0e10f62a(HWMLoginActivity activity, Intent intent) {
        // Logs a fixed call description before the null check, so the message is written even when
        // no activity starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/torbenor/fightlist/activities/HWMLoginActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
