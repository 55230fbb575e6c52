/*
 * Turns a list of statistics JSON objects into the rows of an Android list, with every row built
 * in code. populateList maps each object's statsCellType to a typed item, and getView later picks
 * a row builder by that item's class. Every builder reads the dp field, which getView refreshes
 * before dispatching. Only header rows recycle convertView through a view holder; all other rows
 * are built fresh on each call. Taps are forwarded to whichever of HWMIHome or HWMIStats the
 * chosen constructor supplied.
 */
package com.torbenor.fightlist.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMStatsCellType;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.interfaces.HWMIStats;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMPlayerImage;
import com.torbenor.fightlist.views.common.HWMReliefButton;
import com.torbenor.fightlist.views.home.stats.HWMStatsRoundContentView;
import com.torbenor.fightlist.views.home.stats.HWMStatsRoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Items are stored in the order populateList receives them. addBorder reads that order to decide
 * border thickness.
 */
public class HWMStatsAdapter extends BaseAdapter {
    /**
     * Base height in dp of the performance, answers, ranking and opponents rows. addBorder adds 4
     * dp to it when the thick border is used.
     */
    private static final float CELL_DEFAULT_HEIGHT = 100;
    /**
     * Initial profile row height in dp. getCellProfileView replaces it with 248 dp for the
     * signed-in user's own profile and 195 dp for another player's profile.
     */
    private static final float CELL_PROFILE_HEIGHT = 130;
    /**
     * Height in dp of the spacer rows that separate groups and end the list.
     */
    private static final float CELL_SPACE_HEIGHT = 40;
    /**
     * Corner radius passed to HWMUtility.setRoundedBackground for the rank badge, the ranking
     * track and its filled part.
     */
    private static final float RANKING_PROGRESS_BAR_RADIUS = 20;
    private static final float PLAY_BUTTON_HEIGHT = 65;
    /**
     * Screen density factor (pixels per dp). getView sets it before calling any builder, so every
     * size in this class multiplies a dp value by it. For example, 100 dp at density 2.0 gives 200
     * px.
     */
    private float dp;

    /**
     * Holds one item per visible row, and each item's class selects its builder in getView.
     * ShouldDisplayBigBorder finds an item's neighbours through indexOf on this list.
     */
    private List<HWMStatsAdapterItem>items = new ArrayList<>();
    private Context context;
    private HWMIHome iHome;
    private HWMIStats iStats;
    /**
     * Picks the opponents row labels: null gives the "you" wording, true the "she/her" wording,
     * false the "he/him" wording.
     */
    private Boolean isGirl;

    /**
     * Used where the home screen hosts the stats. Only iHome is set, so username, picture and
     * opponent taps go to it, and the challenge button does nothing because iStats stays null.
     */
    public HWMStatsAdapter(Context context, HWMIHome iHome, Boolean isGirl) {
        this.context = context;
        this.iHome = iHome;
        this.isGirl = isGirl;
    }

    /**
     * Used where a stats screen hosts the list. Only iStats is set, so opponent taps and the
     * challenge button reach it, and the username and picture taps are ignored.
     */
    public HWMStatsAdapter(Context context, HWMIStats iStats, Boolean isGirl) {
        this.context = context;
        this.iStats = iStats;
        this.isGirl = isGirl;
    }

    /**
     * Rebuilds the item list from scratch. The caller is expected to call notifyDataSetChanged
     * afterwards, because this method does not.
     */
    public void populateList(List<JSONObject>statsArray) {
        items.clear();

        // Empty input leaves the list empty with no trailing spacer. Non-empty input always ends
        // with one extra spacer.
        if (statsArray.size() > 0) {
            for (JSONObject statObject : statsArray) {
                // The statsCellType value is cast directly, so each object must hold an
                // HWMStatsCellType enum instance under that key, not a string.
                HWMStatsCellType cellType = (HWMStatsCellType) statObject.opt("statsCellType");
                switch (cellType) {
                    case kTypeProfileHeader:
                        items.add(new HWMProfileCell(statObject));
                        break;
                    case kTypeHeaderCell:
                        // optInt returns 0 when the key is missing, so only an explicit -1 drops
                        // the header.
                        int statsHeaderResourseId = statObject.optInt("statsHeaderTitleId");
                        if (-1 != statsHeaderResourseId) {
                            items.add(new HWMHeaderCell(statsHeaderResourseId));
                        }
                        break;
                    case kTypePerformance:
                        items.add(new HWMStatsPerformanceCell(statObject));
                        break;
                    case kTypeAnswers:
                        items.add(new HWMStatsAnswersCell(statObject));
                        break;
                    case kTypeRanking:
                        items.add(new HWMStatsRankingCell(statObject));
                        break;
                    case kTypeOpponents:
                        items.add(new HWMStatsOpponentsCell(statObject));
                        break;
                    case kTypeSpace:
                        items.add(new HWMSpaceCell());
                        break;
                    // Objects with any other cell type add no row.
                    default:
                        break;
                }

            }
            // This trailing spacer makes the last item of a non-empty list a HWMSpaceCell.
            // ShouldDisplayBigBorder then gives the last stat row a thick border.
            items.add(new HWMSpaceCell());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only until populateList changes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // dp must be refreshed here because every builder below reads it rather than taking
        // density as a parameter.
        dp = parent.getResources().getDisplayMetrics().density;
        HWMStatsAdapterItem item = items.get(position);

        if (item instanceof HWMProfileCell) {
            return getCellProfileView((HWMProfileCell)item, convertView);
        }

        if (item instanceof HWMHeaderCell) {
            return getCellHeaderView((HWMHeaderCell)item, convertView);
        }

        if (item instanceof HWMStatsPerformanceCell) {
            return getCellPerformanceView((HWMStatsPerformanceCell) item, convertView);
        }
        if (item instanceof HWMStatsAnswersCell) {
            return getCellAnswersView((HWMStatsAnswersCell) item, convertView);
        }
        if (item instanceof HWMStatsRankingCell) {
            return getCellRankingView((HWMStatsRankingCell) item, convertView);
        }
        if (item instanceof HWMStatsOpponentsCell) {
            return getCellOpponentsView((HWMStatsOpponentsCell) item, convertView);
        }
        if (item instanceof HWMSpaceCell) {
            return getCellSpaceView((HWMSpaceCell)item, convertView);
        }
        // Reached only when an item's class matches no branch. The recycled view is handed back
        // unchanged.
        return convertView;
    }

    /**
     * Builds an empty fixed-height spacer. It ignores convertView and creates a new view on every
     * call.
     */
    private View getCellSpaceView(HWMSpaceCell item, View convertView) {

        LinearLayout linearLayoutSpace = new LinearLayout(this.context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  (int) (CELL_SPACE_HEIGHT * dp));
        linearLayoutSpace.setLayoutParams(lp);

        return linearLayoutSpace;
    }

    /**
     * This is the only builder that recycles views. It reuses convertView only when that view's
     * tag is the header holder, because every other row type is built without a tag.
     */
    private View getCellHeaderView(HWMHeaderCell item, View convertView) {

        HWMShopHeaderViewHolder viewHolder = null;

        if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof HWMShopHeaderViewHolder)) {
            viewHolder = (HWMShopHeaderViewHolder) convertView.getTag();
        }

        // When a view is new or not reusable, this branch builds a 50 dp horizontal row with one
        // bold white title filling its width.
        if ((convertView == null) || (viewHolder == null)) {
            convertView = new LinearLayout(context);

            LinearLayout headerLayout = (LinearLayout) convertView;
            headerLayout.setOrientation(LinearLayout.HORIZONTAL);

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50*dp));
            headerLayout.setLayoutParams(lp);
            TextView headerTitle = new TextView(context);
            headerTitle.setTextSize(20);
            headerTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            // Together with the 5dp bottom margin, bottom-left gravity rests the title near the
            // bottom edge.
            headerTitle.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            headerTitle.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));

            // Width 0 with weight 1 makes the title take all the row's width after its 20 dp left
            // margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            layoutParams.setMargins((int)(20*dp), 0, 0, (int)(5*dp));
            headerLayout.addView(headerTitle, layoutParams);

            viewHolder = new HWMShopHeaderViewHolder();
            viewHolder.headerTitle = headerTitle;
            convertView.setTag(viewHolder);
        }

        // Runs for both new and recycled views, so a recycled header always shows the current
        // item's title.
        viewHolder.headerTitle.setText(item.title);
        return convertView;
    }

    /**
     * Builds the profile header row in code. It starts at 130 dp and is then resized to 248 dp for
     * the current user's own stats or 195 dp for someone else's, depending on statsMap stat1. The
     * username row, ID row and challenge button start hidden, and the branch below reveals the
     * ones that apply.
     */
    public View getCellProfileView(HWMProfileCell item, View convertView) {

        LinearLayout linearLayoutGlobal = new LinearLayout(this.context);
        linearLayoutGlobal.setOrientation(LinearLayout.VERTICAL);
        linearLayoutGlobal.setPadding(0, (int) (5*dp), 0, 0);
        LinearLayout.LayoutParams globalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (dp*CELL_PROFILE_HEIGHT));
        linearLayoutGlobal.setLayoutParams(globalParams);


        // The image row takes all the height left over after the fixed-height children. Weight-1
        // spacers on both sides center the 120 dp player image.
        LinearLayout linearLayoutProfile = new LinearLayout(this.context);
        linearLayoutProfile.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutGlobal.addView(linearLayoutProfile, HWMUtility.getLinearLayoutParamsWithMargins(context,
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f, 0, (int)(2*dp), 0, 0));
        LinearLayout middleLayout = new LinearLayout(this.context);
        linearLayoutProfile.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        HWMPlayerImage playerImage = new HWMPlayerImage(this.context,null, (int) (dp * 120), R.color.white, R.color.white, true, false);
        playerImage.setGravity(Gravity.CENTER_HORIZONTAL);

        linearLayoutProfile.addView(playerImage, new LinearLayout.LayoutParams( (int)(dp * 120), (int) (dp * 120)));
        LinearLayout middleLayoutbis = new LinearLayout(this.context);
        linearLayoutProfile.addView(middleLayoutbis, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));



        // The username strip stays GONE unless the profile turns out to be the signed-in user's.
        // Its 250 dp text pill is centered between two weight-1 spacers.
        LinearLayout linearLayoutUsername = new LinearLayout(this.context);
        linearLayoutUsername.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutUsername.setVisibility(View.GONE);
        linearLayoutGlobal.addView(linearLayoutUsername, HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(45 *dp), 0, 0, 0, (int)(1.5*dp)));

        middleLayout = new LinearLayout(this.context);
        linearLayoutUsername.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        HWMAutoResizeTextView textUsername = new HWMAutoResizeTextView(this.context);
        textUsername.setSingleLine(true);
        textUsername.setMaxLines(1);
        textUsername.setTextSize(22);
        // The auto-resize view shrinks long names from 22 down to no smaller than 14 so they fit
        // on one line.
        textUsername.setMinTextSize(14);
        textUsername.setGravity(Gravity.CENTER);
        textUsername.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
        textUsername.setTextColor(ContextCompat.getColor(this.context, R.color.HWMMainColor));
        textUsername.setPadding((int)(10 * dp), (int)(0 * dp), (int)(10 * dp), (int)(0 * dp));
        LinearLayout.LayoutParams textUsernameParams = new LinearLayout.LayoutParams((int)(dp * 250), LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutUsername.addView(textUsername, textUsernameParams);
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setColor( ContextCompat.getColor(context, R.color.white));
        shapeDrawable.setCornerRadius(20);
        textUsername.setBackground(shapeDrawable);

        middleLayout = new LinearLayout(this.context);
        linearLayoutUsername.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));



        // The ID strip pairs the user ID text with a copy button inside one rounded white 250 dp
        // pill. It is shown only for the user's own profile.
        LinearLayout linearLayoutUserID = new LinearLayout(this.context);
        linearLayoutUserID.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutUserID.setVisibility(View.GONE);
        linearLayoutGlobal.addView(linearLayoutUserID, HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(45 *dp), 0, (int)(1.5*dp), 0, 0));

        middleLayout = new LinearLayout(this.context);
        linearLayoutUserID.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        LinearLayout userIDLayout = new LinearLayout(this.context);
        userIDLayout.setOrientation(LinearLayout.HORIZONTAL);

        linearLayoutUserID.addView(userIDLayout, new LinearLayout.LayoutParams((int)(dp * 250), LinearLayout.LayoutParams.MATCH_PARENT));
        GradientDrawable shapeDrawableID = new GradientDrawable();
        shapeDrawableID.setColor( ContextCompat.getColor(context, R.color.white));
        shapeDrawableID.setCornerRadius(20);
        userIDLayout.setBackground(shapeDrawableID);

        HWMAutoResizeTextView textUserID = new HWMAutoResizeTextView(this.context);
        textUserID.setSingleLine(true);
        textUserID.setMaxLines(1);
        textUserID.setTextSize(14);
        textUserID.setMinTextSize(12);
        textUserID.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textUserID.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Medium.otf"));
        textUserID.setTextColor(ContextCompat.getColor(this.context, R.color.darkgray));
        userIDLayout.addView(textUserID, HWMUtility.getLinearLayoutParamsWithMargins(this.context, 0, LinearLayout.LayoutParams.MATCH_PARENT, 1f, (int)(2*dp), 0, (int)(2*dp), 0));

        HWMReliefButton copyUserID = new HWMReliefButton(this.context);
        copyUserID.setTitle(R.string.kCopyLink, R.color.white, 13);
        copyUserID.setImageAndTitleCentered(R.drawable.iccopy, (int)(13*dp), (int)(5*dp));
        copyUserID.setMainColor(R.color.HWMGameSuperRareAnswerColor);
        copyUserID.setReliefColor(R.color.HWMGameSuperRareAnswerColorDark);

        // On tap, logs an analytics event and puts HWMUserManager's user ID on the clipboard as
        // plain text labelled "user-id". It then shows a long toast to confirm the copy.
        copyUserID.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                HWMUserManager.getInstance().addGameAnalyticsEvent("DidTapCopyFriendId:android");
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("user-id", HWMUserManager.getInstance().getUserID());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(context, context.getString(R.string.kLinkCopied), Toast.LENGTH_LONG).show();
            }
        });

        userIDLayout.addView(copyUserID, HWMUtility.getLinearLayoutParamsWithMargins(context, (int)(90*dp), LinearLayout.LayoutParams.MATCH_PARENT, (int)(2*dp), (int)(2*dp), (int)(2*dp), (int)(2*dp)));

        middleLayout = new LinearLayout(this.context);
        linearLayoutUserID.addView(middleLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        // "PLAY BUTTON"
        final HWMReliefButton playButton = new HWMReliefButton(this.context);
        playButton.setTitle(R.string.kChallenge, R.color.white, 20);
        playButton.setImageAndTitleCentered(R.drawable.icdefierdark, (int)(30*dp), (int)(5*dp));
        playButton.setMainColor(R.color.HWMGameOveviewFunnyButtonBackgroundColor);
        playButton.setReliefColor(R.color.HWMGameOveviewFunnyButtonReliefBackgroundColor);
        // Hidden by default. The else branch below shows it only when the profile belongs to
        // another player.
        playButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams playButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (55 * dp));
        playButtonParams.setMargins((int)(10 * dp), (int)(10 * dp), (int)(10*dp), (int)(0*dp));
        linearLayoutGlobal.addView(playButton, playButtonParams);

        HWMUser currentUser = HWMUser.getParseCurrentUser();

        // If there is no profile data, no statsMap or no signed-in user, the row stays in its
        // hidden default state at 130 dp, with no image user set.
        if ((item.data != null) && (item.data.opt("statsMap") != null) && (currentUser != null)) {
            final HashMap<String, Object> map = (HashMap<String, Object>) item.data.opt("statsMap");
            if (map != null){
                // By default the profile is treated as the signed-in user's own. A stat1 entry
                // overrides this with the object id of the profile being viewed and also loads the
                // locally cached user for the image.
                String statUserObjectID = currentUser.getUserObjectId();
                HWMUser loggedWithFacebookUser = null;

                if (map.containsKey("stat1")) {
                    statUserObjectID = map.get("stat1").toString();
                    loggedWithFacebookUser = HWMLocalCache.getInstance().retrieveUser();
                }
                // Own profile: username and ID strips are shown and the row grows to 248 dp (the
                // 130 dp default plus two 45 dp strips and margins). Otherwise the row becomes 195
                // dp to fit the 55 dp challenge button.
                if (statUserObjectID.equals(currentUser.getUserObjectId())) {
                    playButton.setVisibility(View.GONE);
                    linearLayoutUsername.setVisibility(View.VISIBLE);
                    linearLayoutUserID.setVisibility(View.VISIBLE);

                    String userName = currentUser.hasFirstName() ? currentUser.getFirstName() : context.getString(R.string.kUnknownFirstName);

                    textUsername.setText(userName);
                    // Tapping the name or the picture asks iHome to edit it. In a stats-screen
                    // adapter iHome is null, so these taps do nothing.
                    textUsername.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (iHome != null) {
                                iHome.updateUsername();
                            }
                        }
                    });

                    // Adds a plus icon of size 36 to the player image on the user's own profile,
                    // next to its tap-to-change-picture handler.
                    playerImage.addPlusIcon(36);
                    playerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (iHome != null) {
                                iHome.updatePicture();
                            }
                        }
                    });

                    textUserID.setText("ID: " + currentUser.getUserObjectId());

                    linearLayoutGlobal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ( 248 * dp)));
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    linearLayoutUsername.setVisibility(View.GONE);
                    linearLayoutGlobal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (195 * dp)));

                    playButton.setAction(new HWMIAction() {
                        @Override
                        public void onClick() {

                            // The button disables itself before starting a match so that repeated
                            // taps cannot start more than one. Nothing in this class enables it
                            // again.
                            playButton.setDisabled(true);

                            if (iStats != null) {
                                iStats.startNewMatch();
                            }
                        }
                    });
                }

                // The image shows the locally cached user when stat1 was present and the cache
                // returned one. Otherwise it shows the signed-in user.
                if (loggedWithFacebookUser != null) {
                    playerImage.setUser(loggedWithFacebookUser);
                } else {
                    playerImage.setUser(currentUser);
                }
            }
        }

        return linearLayoutGlobal;
    }

    /**
     * Builds a fixed-height white row with a matches-won counter beside a win-rate progress bar,
     * with a bottom border sized later by addBorder. The views are also stored in adapter fields,
     * which each new performance row overwrites.
     */
    public View getCellPerformanceView(HWMStatsPerformanceCell item, View convertView) {

        LinearLayout linearLayoutGlobal = new LinearLayout(this.context);
        linearLayoutGlobal.setOrientation(LinearLayout.VERTICAL);
        linearLayoutGlobal.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        AbsListView.LayoutParams globalParams = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT *dp));
        linearLayoutGlobal.setLayoutParams(globalParams);


        LinearLayout linearLayoutPerformance = new LinearLayout(this.context);
        linearLayoutPerformance.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutPerformance.setPadding((int) (0 * dp), (int) (2*dp), (int) (5 * dp), (int) (2 * dp));
        // Height 0 with weight 1 lets the content take the whole row except the border line added
        // below it.
        linearLayoutGlobal.addView(linearLayoutPerformance, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        matchsWonView = new HWMStatsRoundContentView(this.context, R.string.kMatchsWon);
        matchsWonView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        linearLayoutPerformance.addView(matchsWonView);
        progressBarWins = new HWMStatsRoundProgressBar(this.context, R.string.kWins);
        progressBarWins.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        linearLayoutPerformance.addView(progressBarWins);

        LinearLayout borderLayout = new LinearLayout(this.context);
        borderLayout.setOrientation(LinearLayout.HORIZONTAL);
        borderLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        linearLayoutGlobal.addView(borderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5f * dp)));

        if (item.data != null) {
            final HashMap<String, Object> map = (HashMap<String, Object>) item.data.opt("statsMap");

            // The (int) cast unboxes the value, so stat1 must be stored as an Integer. stat2 must
            // likewise be a Double because of the (double) cast below.
            matchsWonView.setText(String.valueOf((int)map.get("stat1")), (int)(60*dp));

            final double percentageWin = (double)map.get("stat2");
            // Local final copies let the listener reach this row's bar even if another row later
            // replaces the progressBarWins field.
            final HWMStatsRoundProgressBar rowProgressBarWins = progressBarWins;

            // A single-value alpha animator to 1 runs for 300 ms. Its end callback is what applies
            // the win-rate progress, so the bar fills only after that delay.
            ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(linearLayoutGlobal, "alpha", 1f);
            alphaAnimation.setDuration(300);
            alphaAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    rowProgressBarWins.setProgress((float) percentageWin);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            alphaAnimation.start();

        }
        // Must run after borderLayout has been added with LinearLayout params and the row has its
        // AbsListView params, because addBorder casts both.
        addBorder(item, linearLayoutGlobal, borderLayout);

        return linearLayoutGlobal;
    }

    /**
     * Builds a row of three round counters for correct, rare and extra-rare answers. Each value is
     * read from statsMap as a Double and rounded to one decimal.
     */
    public View getCellAnswersView(HWMStatsAnswersCell item, View convertView) {

        LinearLayout linearLayoutGlobal = new LinearLayout(this.context);
        linearLayoutGlobal.setOrientation(LinearLayout.VERTICAL);
        linearLayoutGlobal.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        AbsListView.LayoutParams globalParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT *dp));
        linearLayoutGlobal.setLayoutParams(globalParams);


        LinearLayout linearLayoutPerformance = new LinearLayout(this.context);
        linearLayoutPerformance.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutPerformance.setPadding((int) (0 * dp), (int) (2*dp), (int) (5 * dp), (int) (2 * dp));
        linearLayoutGlobal.addView(linearLayoutPerformance, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        correctAnswersView = new HWMStatsRoundContentView(this.context, R.string.kCorrectAnswers);
        correctAnswersView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        linearLayoutPerformance.addView(correctAnswersView);
        rareAnswersView = new HWMStatsRoundContentView(this.context, R.string.kRareAnswer);
        rareAnswersView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        linearLayoutPerformance.addView(rareAnswersView);
        extraRareAnswersView = new HWMStatsRoundContentView(this.context, R.string.kExtraRareAnswer);
        extraRareAnswersView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        linearLayoutPerformance.addView(extraRareAnswersView);

        LinearLayout borderLayout = new LinearLayout(this.context);
        borderLayout.setOrientation(LinearLayout.HORIZONTAL);
        borderLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        linearLayoutGlobal.addView(borderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5f * dp)));

        if (item.data != null) {
            final HashMap<String, Object> map = (HashMap<String, Object>) item.data.opt("statsMap");


            // The keys stat1, stat2 and stat2bis must hold Doubles. For example, 7.46 becomes 7.5
            // through customRound before it is shown as text.
            correctAnswersView.setText(String.valueOf(customRound((double)map.get("stat1"), 1)), (int) (60 * dp));
            rareAnswersView.setText(String.valueOf(customRound((double)map.get("stat2"), 1)), (int)(60*dp));
            extraRareAnswersView.setText(String.valueOf(customRound((double)map.get("stat2bis"), 1)), (int)(60*dp));

        }
        addBorder(item, linearLayoutGlobal, borderLayout);

        return linearLayoutGlobal;
    }

    /**
     * Builds the ranking row: a rank badge placed above a rounded progress track, and a trophy
     * with the level name below it. The track and label layout are driven by the stat2 fraction,
     * which defaults to 0.5 without data.
     */
    public View getCellRankingView(HWMStatsRankingCell item, View convertView) {

        LinearLayout linearLayoutGlobal = new LinearLayout(this.context);
        linearLayoutGlobal.setOrientation(LinearLayout.VERTICAL);
        linearLayoutGlobal.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        AbsListView.LayoutParams globalParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT *dp));
        linearLayoutGlobal.setLayoutParams(globalParams);


        LinearLayout linearLayoutPerformance = new LinearLayout(this.context);
        linearLayoutPerformance.setOrientation(LinearLayout.VERTICAL);
        linearLayoutPerformance.setPadding((int) (20 * dp), (int) (0*dp), (int) (20 * dp), (int) (0 * dp));
        // The vertical child weights 0.58, 0.06 and 0.36 split the row between badge, track and
        // level label, and they sum to 1.
        linearLayoutGlobal.addView(linearLayoutPerformance, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        LinearLayout rankingLayout = new LinearLayout(this.context);
        rankingLayout.setOrientation(LinearLayout.HORIZONTAL);
        rankingLayout.setPadding((int) (0 * dp), (int) (10*dp), (int) (0 * dp), (int) (10 * dp));
        linearLayoutPerformance.addView(rankingLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.58f));

        LinearLayout leftSide = new LinearLayout(this.context);

        HWMAutoResizeTextView rankView = new HWMAutoResizeTextView(this.context);
        rankView.setTextSize(16);
        rankView.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        rankView.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Bold.otf"));
        rankView.setGravity(Gravity.CENTER);
        HWMUtility.setRoundedBackground(this.context, rankView, R.color.HWMMainColor, RANKING_PROGRESS_BAR_RADIUS);

        LinearLayout rightSide = new LinearLayout(this.context);

        LinearLayout rankingBorderLayout = new LinearLayout(this.context);
        rankingBorderLayout.setOrientation(LinearLayout.HORIZONTAL);
        HWMUtility.setRoundedBackground(this.context, rankingBorderLayout, R.color.HWMCellRightArrowColor, RANKING_PROGRESS_BAR_RADIUS);
        linearLayoutPerformance.addView(rankingBorderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.06f));




        // The filled part (progressView) and the transparent rest (hiddenView) are sized by weight
        // inside the track. With progress p they take p and 1 - p of its width.
        LinearLayout progressView = new LinearLayout(this.context);
        HWMUtility.setRoundedBackground(this.context, progressView, R.color.HWMSendAnswerBackgroundColor, RANKING_PROGRESS_BAR_RADIUS);

        LinearLayout hiddenView = new LinearLayout(this.context);
        hiddenView.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout rankingLevelLayout = new LinearLayout(this.context);
        rankingLevelLayout.setOrientation(LinearLayout.HORIZONTAL);
        rankingLevelLayout.setPadding((int) (0 * dp), (int) (10*dp), (int) (0 * dp), (int) (0 * dp));
        linearLayoutPerformance.addView(rankingLevelLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.36f));

        TextView iconText = new TextView(this.context);
        iconText.setTextSize(18);
        iconText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
        iconText.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/fontawesome-webfont.ttf"));
        iconText.setText(R.string.fa_trophy);
        iconText.setGravity(Gravity.RIGHT);

        TextView levelText = new TextView(this.context);
        levelText.setTextSize(14);
        levelText.setTextColor(ContextCompat.getColor(this.context, R.color.black));
        levelText.setTypeface(HWMFontManager.getTypeface(this.context, "fonts/BrandonText-Regular.otf"));
        levelText.setGravity(Gravity.LEFT);


        LinearLayout borderLayout = new LinearLayout(this.context);
        borderLayout.setOrientation(LinearLayout.HORIZONTAL);
        borderLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        linearLayoutGlobal.addView(borderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5f * dp)));


        float rankingValue = 0.5f;

        if (item.data != null) {
            final HashMap<String, Object> map = (HashMap<String, Object>) item.data.opt("statsMap");

            // stat1 and stat2 are cast to String here, and stat2 is parsed as the filled fraction
            // of the track.
            String ranking = (String) map.get("stat1");
            String levelPercentage = (String) map.get("stat2");
            float progressPercentage = Float.parseFloat(levelPercentage);

            // Two spaces on each side widen the badge around the stat3 text.
            rankView.setText("  " + map.get("stat3").toString() + "  ");

            // progressView is added only when data exists. Without data the track holds only the
            // transparent view.
            rankingBorderLayout.addView(progressView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, progressPercentage));

            levelText.setText("  "+  ranking);
            // The trophy cell's weight is p - 0.05 clamped to [0, 0.85], and the label gets the
            // rest with at least 0.15. At p = 0.5 this gives 0.45 and 0.55; at p = 1.0 it gives
            // 0.85 and 0.15. The right-aligned trophy therefore ends just before the fill's edge.
            float midBarLevel = progressPercentage - 0.05f;
            rankingLevelLayout.addView(iconText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, Math.min(Math.max(0.f, midBarLevel), 0.85f)));
            rankingLevelLayout.addView(levelText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1.f - Math.max(0.f, midBarLevel), 0.15f)));

            rankingValue = progressPercentage;
        }
        // The badge has weight 0.3 and is shifted by a left spacer of weight p - 0.15 clamped to
        // [0, 0.7]; the right spacer gets the rest. At p = 0.5 this gives 0.35, 0.3 and 0.35,
        // which centers the badge over the 50% mark. From p = 0.85 upward the left spacer stays at
        // 0.7 and the right one at 0.
        rankingLayout.addView(leftSide, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, Math.min(Math.max(0.f, rankingValue-0.15f), 0.7f)));
        rankingLayout.addView(rankView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.3f));
        rankingLayout.addView(rightSide, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.f - (Math.min(Math.max(0.f, rankingValue-0.15f), 0.7f) + 0.3f)));

        rankingBorderLayout.addView(hiddenView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f-rankingValue));

        addBorder(item, linearLayoutGlobal, borderLayout);

        return linearLayoutGlobal;
    }

    /**
     * Builds a row with two round avatars: the opponent this player beats most and the one who
     * beats them most. Labels depend on isGirl, and the ids and names from statsMap are stored in
     * adapter fields for the touch handlers.
     */
    public View getCellOpponentsView(HWMStatsOpponentsCell item, View convertView) {

        LinearLayout linearLayoutGlobal = new LinearLayout(this.context);
        linearLayoutGlobal.setOrientation(LinearLayout.VERTICAL);
        linearLayoutGlobal.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        AbsListView.LayoutParams globalParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (CELL_DEFAULT_HEIGHT *dp));
        linearLayoutGlobal.setLayoutParams(globalParams);


        LinearLayout linearLayoutPerformance = new LinearLayout(this.context);
        linearLayoutPerformance.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutPerformance.setPadding((int) (0 * dp), (int) (2*dp), (int) (5 * dp), (int) (2 * dp));
        linearLayoutGlobal.addView(linearLayoutPerformance, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        // isGirl null selects the second-person wording; otherwise true and false select the
        // feminine or masculine third-person wording.
        playerYouBeatTheMost = new HWMStatsRoundContentView(this.context, (isGirl != null ) ? ((isGirl) ? R.string.kSheBeatsMost : R.string.kHeBeatsMost) : R.string.kYouBeatMost);
        playerYouBeatTheMost.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        linearLayoutPerformance.addView(playerYouBeatTheMost);
        playerWhoBeatYouTheMost = new HWMStatsRoundContentView(this.context, (isGirl != null ) ? ((isGirl) ? R.string.kBeatsHerMost : R.string.kBeatsHimMost) : R.string.kBeatsYouMost);
        playerWhoBeatYouTheMost.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        linearLayoutPerformance.addView(playerWhoBeatYouTheMost);

        LinearLayout borderLayout = new LinearLayout(this.context);
        borderLayout.setOrientation(LinearLayout.HORIZONTAL);
        borderLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
        linearLayoutGlobal.addView(borderLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5f * dp)));

        if (item.data != null) {

            final HashMap<String, Object> map = (HashMap<String, Object>) item.data.opt("statsMap");

            // stat1 and stat2 provide the avatar ids, and stat5 and stat6 the first names. A
            // missing key becomes an empty string.
            playerYouBeatTheMost.setImage((map.containsKey("stat1")) ? map.get("stat1").toString() : "", (int)(60*dp));
            playerWhoBeatYouTheMost.setImage((map.containsKey("stat2")) ? map.get("stat2").toString() : "", (int)(60*dp));

            playerYouBeatMostObjectId = (map.containsKey("stat1")) ? map.get("stat1").toString() : "";
            playerBeatsYouMostObjectId = (map.containsKey("stat2")) ? map.get("stat2").toString() : "";

            playerYouBeatMostFirstName = (map.containsKey("stat5")) ? map.get("stat5").toString() : "";
            playerBeatsYouMostFirstName = (map.containsKey("stat6")) ? map.get("stat6").toString() : "";

        }

        // The handler consumes every touch event and acts only on ACTION_UP, trying iHome first
        // and then iStats. It reads the adapter fields at touch time, so it passes the values
        // written by the most recently built opponents row.
        playerYouBeatTheMost.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (iHome != null) {
                        iHome.showOpponentUserStats(playerYouBeatMostObjectId, playerYouBeatMostFirstName);
                    } else if (iStats != null){
                        iStats.showOpponentUserStats(playerYouBeatMostObjectId, playerYouBeatMostFirstName);
                    } else {
                        // With neither callback set, only ACTION_UP is reported as not handled.
                        return false;
                    }
                }
               return true;
            }});

        // Same routing as the first avatar, but with the ids and names of the player who beats
        // this one most.
        playerWhoBeatYouTheMost.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (iHome != null) {
                        iHome.showOpponentUserStats(playerBeatsYouMostObjectId, playerBeatsYouMostFirstName);
                    } else if (iStats != null){
                        iStats.showOpponentUserStats(playerBeatsYouMostObjectId, playerBeatsYouMostFirstName);
                    } else {
                        return false;
                    }                }
                return true;
            }});

        addBorder(item, linearLayoutGlobal, borderLayout);

        return linearLayoutGlobal;
    }

    /**
     * Sets the border and row heights together. A 4 dp border goes with a 104 dp row, and a 0.5 dp
     * border with a 100 dp row, so the content area above stays 100 dp. At density 2 the thick
     * case gives 8 px and 208 px.
     */
    private void addBorder(HWMStatsAdapterItem item, LinearLayout linearLayoutGlobal, LinearLayout borderLayout) {
        // Both casts rely on the builders having set AbsListView params on the row and
        // LinearLayout params on the border before this call.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)linearLayoutGlobal.getLayoutParams();

        LinearLayout.LayoutParams lpBorder = (LinearLayout.LayoutParams)borderLayout.getLayoutParams();
        if (ShouldDisplayBigBorder(item)) {
            lpBorder.height = (int)(4*dp);
            layoutParams.height = (int)((CELL_DEFAULT_HEIGHT + 4)*dp);
        } else {
            lpBorder.height = (int)(0.5f * dp);
            layoutParams.height = (int)(CELL_DEFAULT_HEIGHT*dp);
        }
        linearLayoutGlobal.setLayoutParams(layoutParams);
        borderLayout.setLayoutParams(lpBorder);
    }

    /**
     * A thick border marks the end of a group: the row is last, or the next item is a header or a
     * spacer. An item that is not in the list gets the thin border.
     */
    private boolean ShouldDisplayBigBorder(HWMStatsAdapterItem item) {
        // The item classes do not override equals, so indexOf finds this exact item object.
        int index = items.indexOf(item);

        if (index != -1) {
            if (index == items.size()-1) {
                return true;
            }
            HWMStatsAdapterItem nextObject = items.get(index+1);

            if (nextObject instanceof HWMHeaderCell) {
                return true;
            }
            if (nextObject instanceof HWMSpaceCell) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Rounds to the given number of decimals by scaling, rounding and dividing. For value 3.14159
     * and precision 1: scale is 10, Math.round(31.4159) is 31, and 31 / 10 gives 3.1.
     */
    private static double customRound(double value, int precision) {
        int scale = (int) Math.pow(10, precision);
        return (double) Math.round(value * scale) / scale;
    }

    /**
     * Empty base type for all row items. getView tells rows apart only by their subclass.
     */
    public class HWMStatsAdapterItem {
    }

    /**
     * The constructor replaces the default empty JSONObject with the caller's object, which may be
     * null. getCellProfileView checks for null.
     */
    private class HWMProfileCell extends  HWMStatsAdapterItem {
        JSONObject data = new JSONObject();

        public HWMProfileCell(JSONObject data) {
            this.data = data;
        }
    }

    /**
     * The title is resolved and upper-cased once, when the item is created, using the adapter's
     * context.
     */
    private class HWMHeaderCell extends HWMStatsAdapterItem {
        public String title;
        public HWMHeaderCell(int textResourceId) {
            title = context.getString(textResourceId).toUpperCase();
        }
    }

    /**
     * A marker item for an empty spacer row. ShouldDisplayBigBorder also treats it as the end of a
     * group.
     */
    private class HWMSpaceCell extends HWMStatsAdapterItem {
    }

    public class HWMStatsPerformanceCell extends HWMStatsAdapterItem {
        JSONObject data = new JSONObject();
        public HWMStatsPerformanceCell(JSONObject data) {
            this.data = data;
        }
    }

    public class HWMStatsAnswersCell extends HWMStatsAdapterItem {
        JSONObject data = new JSONObject();
        public HWMStatsAnswersCell(JSONObject data) {
            this.data = data;
        }
    }

    public class HWMStatsRankingCell extends HWMStatsAdapterItem {
        JSONObject data = new JSONObject();
        public HWMStatsRankingCell(JSONObject data) {
            this.data = data;
        }
    }

    public class HWMStatsOpponentsCell extends HWMStatsAdapterItem {
        JSONObject data = new JSONObject();
        public HWMStatsOpponentsCell(JSONObject data) {
            this.data = data;
        }
    }

    /**
     * Holds the title view of a recycled header row so getCellHeaderView can reuse the row without
     * rebuilding it.
     */
    static class HWMShopHeaderViewHolder {
        TextView headerTitle;
    }


    /**
     * The views of the most recently built rows. Each builder overwrites its own fields every time
     * it runs.
     */
    private HWMStatsRoundContentView matchsWonView;
    private HWMStatsRoundProgressBar progressBarWins;

    private HWMStatsRoundContentView correctAnswersView;
    private HWMStatsRoundContentView rareAnswersView;
    private HWMStatsRoundContentView extraRareAnswersView;

    private HWMStatsRoundContentView playerYouBeatTheMost;
    private HWMStatsRoundContentView playerWhoBeatYouTheMost;

    /**
     * The opponent ids and first names read by the opponents row's touch handlers. An opponents
     * row with data replaces them each time it is built.
     */
    private String playerYouBeatMostObjectId;
    private String playerYouBeatMostFirstName;

    private String playerBeatsYouMostObjectId;
    private String playerBeatsYouMostFirstName;
}
