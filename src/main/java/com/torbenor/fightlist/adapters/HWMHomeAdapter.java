/*
 * Turns three lists of matches (to play, to wait for, done) into one flat row list, with a header
 * before each non-empty group and a spacer at the end, and builds every row view in code without
 * XML layouts. getView picks a builder by the item's subclass: header, in-progress match, done
 * match or spacer. Each builder reuses convertView only when its tag holds the matching view
 * holder. In-progress rows lay a swipeable content layer over give-up and wizz buttons, and the
 * touch handlers of all rows share the xDelta and startEventTime fields. User actions go to the
 * HWMIHome callback, and the list stays empty until updateMatchs is called.
 */
package com.torbenor.fightlist.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.interfaces.HWMIHomeAdapter;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMAutoResizeTextView;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMCustomTypefaceSpan;
import com.torbenor.fightlist.views.common.HWMPlayerImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * BaseAdapter over the flat items list. No view type count is overridden, so every row kind shares
 * one recycle pool, and each builder checks the tag's holder class before reusing a view.
 */
public class HWMHomeAdapter extends BaseAdapter {

    /**
     * Height in dp of the spacer row and of section headers, scaled by the screen density when
     * used; at density 2.0 it becomes 80 px.
     */
    private static final float CELL_SPACE_HEIGHT = 40;
    private Context context;

    /**
     * May be null; every call into it below is guarded by a null check, so a row tap then does
     * nothing.
     */
    private HWMIHome iHome;

    /**
     * Wall-clock time in ms of the last ACTION_DOWN on any in-progress row, shared by all rows. At
     * ACTION_UP it separates a tap (100 ms or less) from a drag.
     */
    private long startEventTime;
    /**
     * Gap between the finger's raw x and the content layer's x at ACTION_DOWN, so that during
     * ACTION_MOVE the layer's x is rawX minus xDelta and stays under the finger. Down at 300 with
     * the layer at 0 gives 300; moving to 220 puts the layer at -80.
     */
    private float xDelta;
    /**
     * Display density, stored at the start of every getView call; the row builders multiply dp
     * sizes by it, so they rely on getView having set it first.
     */
    private float dp;


    /**
     * Section a row belongs to. Sections are shown in the order updateMatchs adds them, not by the
     * int value.
     */
    enum HWMMatchHomeState {
        HWMMatchHomeToPlay(0),
        HWMMatchHomeToWait(1),
        HWMMatchHomeDone(2);

        public int value;

        HWMMatchHomeState(int value) {
            this.value = value;
        }
    }

    /**
     * Row model in display order: after updateMatchs it holds each non-empty group's header
     * followed by its match items, and always ends with one spacer.
     */
    private List<HWMHomeAdapterItem> items = new ArrayList<>();

    public HWMHomeAdapter(Context context, HWMIHome iHome) {
        super();
        this.context = context;
        this.iHome = iHome;
    }

    /**
     * Clears and rebuilds the rows, then tells the list to redraw. None of the three lists may be
     * null, because size() is called on each. With 2 to play, 0 to wait and 1 done the rows are
     * header, match, match, header, match, spacer: 6 in all.
     */
    public void updateMatchs(List<HWMMatch> matchesToPlay, List<HWMMatch> matchesToWait, List<HWMMatch> matchsDone) {
        this.items.clear();
        updateItems(matchesToPlay, HWMMatchHomeState.HWMMatchHomeToPlay);
        updateItems(matchesToWait, HWMMatchHomeState.HWMMatchHomeToWait);
        updateItems(matchsDone, HWMMatchHomeState.HWMMatchHomeDone);
        // Added even when all three lists are empty, so the count is then 1. It also marks the end
        // for shouldDisplayBigBorder.
        items.add(new HWMHomeSpaceCell(null));
        this.notifyDataSetChanged();
    }

    /**
     * Skips empty groups so that no header appears without rows under it; otherwise adds one
     * header and then one item per match in list order.
     */
    private void updateItems(List<HWMMatch> matches, HWMMatchHomeState state) {
        if (matches.size() > 0) {
            items.add(new HWMHomeHeaderAdapterItem(state));
            for (HWMMatch match: matches) {
                items.add(new HWMHomeMatchAdapterItem(state, match));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The id is just the position, so ids change whenever updateMatchs reorders rows.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        // Read on every call because the builders below take sizes from this field rather than
        // from a parameter.
        dp = viewGroup.getResources().getDisplayMetrics().density;

        HWMHomeAdapterItem item = items.get(i);
        if (item instanceof HWMHomeHeaderAdapterItem) {
            return getHeaderView((HWMHomeHeaderAdapterItem) item, view);
        } else if (item instanceof  HWMHomeMatchAdapterItem) {
            return getCellView((HWMHomeMatchAdapterItem) item, view);
        } else if (item instanceof HWMHomeSpaceCell) {
            return getCellSpaceView(view);
        }

        // An item of any other class gets convertView back unchanged.
        return view;

    }

    /**
     * Returns an empty layout CELL_SPACE_HEIGHT dp tall that gives room below the last group. A
     * new view is built on every call, and convertView is not used.
     */
    private View getCellSpaceView(View convertView) {
        LinearLayout mainLayout = new LinearLayout(context);
        AbsListView.LayoutParams mainLayoutPraams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (CELL_SPACE_HEIGHT * dp));
        mainLayout.setLayoutParams(mainLayoutPraams);

        return mainLayout;
    }

    /**
     * Builds or reuses a header row: a colored dot glyph 40 dp wide, then the section title
     * filling the rest. Only the text and dot color change between bindings.
     */
    private View getHeaderView(HWMHomeHeaderAdapterItem item, View convertView) {
        HWMHeaderViewHolder holder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();

            // The recycled view may belong to any row kind because all kinds share one pool, so
            // only a view tagged with a header holder is reused.
            if (tag != null && tag instanceof HWMHeaderViewHolder) {
                holder = (HWMHeaderViewHolder) tag;
            }
        }

        // Builds a fresh view when none was passed in or the passed one belongs to another row
        // kind.
        if (convertView == null || holder == null) {
            LinearLayout mainLayout = new LinearLayout(context);
            convertView = mainLayout;
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            AbsListView.LayoutParams mainLayoutPraams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (CELL_SPACE_HEIGHT * dp));
            mainLayout.setLayoutParams(mainLayoutPraams);

            TextView headerDot = new TextView(context);
            // The dot is a glyph from an icon font rather than a drawable, so its color is set
            // with setTextColor during binding.
            headerDot.setText(R.string.fa_circle);
            headerDot.setTextSize(15);
            headerDot.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            headerDot.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams headerDotParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            mainLayout.addView(headerDot, headerDotParams);


            TextView headerTitle = new TextView(context);
            headerTitle.setTextSize(19);
            headerTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            headerTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            headerTitle.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
            // Zero width with weight 1 makes the title take all width left after the 40 dp dot.
            LinearLayout.LayoutParams headerTitleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            mainLayout.addView(headerTitle, headerTitleParams);

            holder = new HWMHeaderViewHolder();
            holder.headerDot = headerDot;
            holder.headerTitle = headerTitle;
            // The holder rides on the view's tag so that the next recycle pass can find these
            // TextViews without searching.
            convertView.setTag(holder);
        }
        // Runs for both fresh and recycled views; title and dotColor are resource ids chosen in
        // the header item's constructor.
        holder.headerTitle.setText(item.title);
        holder.headerDot.setTextColor(ContextCompat.getColor(context, item.dotColor));

        return convertView;
    }

    /**
     * Sends to-play and to-wait rows to the swipeable in-progress layout and done rows to the
     * simpler done layout.
     */
    private View getCellView(HWMHomeMatchAdapterItem item, View convertView) {

        switch (item.matchHomeState) {
            case HWMMatchHomeToWait:
            case HWMMatchHomeToPlay:
                return getCellInProgressView(item, convertView);

            case HWMMatchHomeDone:
                return getCellDoneView(item, convertView);
        }
        return convertView;
    }

    /**
     * Builds or reuses a 70 dp in-progress row. A RelativeLayout frame stacks the button layer
     * under a white content layer, with a separator line below. The content layer holds the
     * avatar, the name with a message icon, the score line, a spinner, a status icon and a
     * chevron. Binding then fills the texts, sets the touch handlers and adjusts the border
     * height.
     */
    private View getCellInProgressView(HWMHomeMatchAdapterItem item, View convertView) {
        HWMMatch match = item.match;
        // currentUser is later compared with match users by reference, not with equals.
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        HWMUser opponentUser = match.getOpponentUser();
        HWMMatchsInProgressViewHolder holder = null;

        if (convertView != null) {
            Object tag = convertView.getTag();

            // Only an in-progress holder is accepted. A done holder is a different class, so a
            // done row is never reused here.
            if (tag != null && tag instanceof HWMMatchsInProgressViewHolder) {
                holder = (HWMMatchsInProgressViewHolder) tag;
            }
        }

        if (convertView == null || holder == null) {
            LinearLayout mainLayout = new LinearLayout(context);
            convertView = mainLayout;
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            AbsListView.LayoutParams mainLayoutPraams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (70 * dp));
            mainLayout.setLayoutParams(mainLayoutPraams);

            RelativeLayout frameLayout = new RelativeLayout(context);
            // Height 0 with weight 1 gives the frame all the row height except the separator's
            // fixed height.
            LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            frameLayout.setLayoutParams(frameLayoutParams);
            mainLayout.addView(frameLayout);

            // Created here so the button layer can be filled after the content layer has been
            // built.
            LinearLayout giveUpButtonLayout = new LinearLayout(context);
            LinearLayout wizzButtonLayout = new LinearLayout(context);

            LinearLayout cellContentLayout = new LinearLayout(context);
            cellContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellContentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

            // Fills the whole frame, so at x = 0 it covers the button layer completely.
            RelativeLayout.LayoutParams cellContentLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.addView(cellContentLayout, cellContentLayoutParams);

            HWMPlayerImage playerImageView = new HWMPlayerImage(context, null, (int) (50 * dp), R.color.HWMMainColor, R.color.white, false, false);
            playerImageView.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams playerImageViewParams = new RelativeLayout.LayoutParams((int) (70 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            cellContentLayout.addView(playerImageView, playerImageViewParams);


            LinearLayout matchContentLayout = new LinearLayout(context);
            matchContentLayout.setOrientation(LinearLayout.VERTICAL);
            matchContentLayout.setPadding(0, (int) (5 * dp), 0, (int) (5 * dp));
            // Zero width with weight 1: the text column takes the width left after the fixed 70 dp
            // avatar column and the three 40 dp icon columns.
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            cellContentLayout.addView(matchContentLayout, contentLayoutParams);

            LinearLayout matchNameLayout = new LinearLayout(context);
            matchNameLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams matchNameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            matchNameLayout.setLayoutParams(matchNameLayoutParams);
            matchContentLayout.addView(matchNameLayout);

            TextView matchOpponentName = new TextView(context);
            matchOpponentName.setTextSize(19);
            matchOpponentName.setTextColor(ContextCompat.getColor(context, R.color.black));
            // Combined with WRAP_CONTENT width, the message icon sits right after the name instead
            // of at the far edge.
            matchOpponentName.setGravity(Gravity.BOTTOM | Gravity.CENTER_VERTICAL);
            matchOpponentName.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            LinearLayout.LayoutParams opponentNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            matchNameLayout.addView(matchOpponentName, opponentNameParams);

            TextView matchOpponentMessage = new TextView(context);
            matchOpponentMessage.setText(R.string.fa_comment);
            matchOpponentMessage.setTextSize(18);
            matchOpponentMessage.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            matchOpponentMessage.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            matchOpponentMessage.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams matchOpponentMessageParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            matchNameLayout.addView(matchOpponentMessage, matchOpponentMessageParams);


            // Single-line score that can shrink toward a minimum text size of 6 instead of
            // wrapping when the leader text is long.
            HWMAutoResizeTextView matchScore = new HWMAutoResizeTextView(context);
            matchScore.setMaxLines(1);
            matchScore.setMinTextSize((float) 6.0);
            matchScore.setSingleLine();
            matchScore.setTextSize(15);
            matchScore.setTextColor(ContextCompat.getColor(context, R.color.HWMHomeGamesCellTextGrayColor));
            matchScore.setGravity(Gravity.CENTER_VERTICAL);
            matchScore.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            LinearLayout.LayoutParams matchScoreParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            matchContentLayout.addView(matchScore, matchScoreParams);

            // Small spinner shown only while the match is saving; visibility is set at binding.
            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            cellContentLayout.addView(progressBar, progressBarParams);

            // Warning glyph shown only when the match needs synchronization and is not saving.
            final TextView statusTextView = new TextView(context);
            statusTextView.setText(R.string.fa_exclamation_circle);
            statusTextView.setTextSize(20);
            statusTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMRedColor));
            statusTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            statusTextView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams statusTextViewParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            cellContentLayout.addView(statusTextView, statusTextViewParams);

            TextView matchCellRightArrow = new TextView(context);
            matchCellRightArrow.setText(R.string.fa_chevron_right);
            matchCellRightArrow.setTextSize(20);
            matchCellRightArrow.setTextColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            matchCellRightArrow.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            matchCellRightArrow.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams matchCellRightArrowParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            cellContentLayout.addView(matchCellRightArrow, matchCellRightArrowParams);

            // Action buttons sit behind the cell content and are revealed by swiping it left
            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            RelativeLayout.LayoutParams cellActionContainerLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cellActionContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            buttonLayout.setLayoutParams(cellActionContainerLayoutParams);
            // Index 0 makes the button layer the first child of the frame, so it is drawn below
            // the content layer, which was added earlier and so now draws on top.
            frameLayout.addView(buttonLayout, 0);

            giveUpButtonLayout.setOrientation(LinearLayout.VERTICAL);
            giveUpButtonLayout.setPadding((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
            // Give-up and wizz buttons each take half the width (weight 1 each), which matches the
            // split at half the width in the button layer's touch handler.
            LinearLayout.LayoutParams giveUpButtonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            buttonLayout.addView(giveUpButtonLayout, giveUpButtonParams);

            ImageView giveUpImageView = new ImageView(context);
            giveUpImageView.setImageResource(R.drawable.icleave);
            LinearLayout.LayoutParams giveUpImageviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            giveUpButtonLayout.addView(giveUpImageView, giveUpImageviewParams);

            TextView giveUpTextView = new TextView(context);
            giveUpTextView.setText(R.string.kGiveUp);
            giveUpTextView.setTextSize(12);
            giveUpTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            giveUpTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            giveUpTextView.setPadding(0, (int) (5 * dp), 0 ,0);
            giveUpTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
            LinearLayout.LayoutParams giveUpTextviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            giveUpButtonLayout.addView(giveUpTextView, giveUpTextviewParams);

            wizzButtonLayout.setOrientation(LinearLayout.VERTICAL);
            wizzButtonLayout.setPadding((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
            LinearLayout.LayoutParams wizzButtonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            buttonLayout.addView(wizzButtonLayout, wizzButtonParams);

            ImageView wizzImageview = new ImageView(context);
            wizzImageview.setImageResource(R.drawable.icrestart);
            LinearLayout.LayoutParams wizzimageviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            wizzButtonLayout.addView(wizzImageview, wizzimageviewParams);

            TextView wizzTextview = new TextView(context);
            wizzTextview.setText(R.string.kWizz);
            wizzTextview.setTextSize(12);
            wizzTextview.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            wizzTextview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            wizzTextview.setPadding(0, (int) (5 * dp), 0 ,0);
            wizzTextview.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf"));
            LinearLayout.LayoutParams wizzTextviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            wizzButtonLayout.addView(wizzTextview, wizzTextviewParams);

           LinearLayout separatorLayout = new LinearLayout(context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMCellRightArrowColor));
            // 0.5 dp gives 0 px at density 1.0 and 1 px at density 2.0. Binding resizes this line
            // later.
            LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dp * 0.5));
            mainLayout.addView(separatorLayout, separatorLayoutParams);

            // Keeps every view that binding changes, including the two layers the touch handlers
            // move.
            holder = new HWMMatchsInProgressViewHolder();
            holder.mainLayout = mainLayout;
            holder.cellContentLayout = cellContentLayout;
            holder.buttonLinearLayout = buttonLayout;
            holder.playerImageView = playerImageView;
            holder.matchOpponentName = matchOpponentName;
            holder.matchOpponentMessage = matchOpponentMessage;
            holder.matchScore = matchScore;
            holder.progressBar = progressBar;
            holder.statusTextView = statusTextView;
            holder.separatorLayout = separatorLayout;
            convertView.setTag(holder);
        }

        // A recycled row may have been left swiped open for another match, so the content layer is
        // put back over the buttons before binding.
        holder.cellContentLayout.setX(0);

        // Binding runs only for a non-null match; everything below reads from it.
        if (match != null) {
            holder.playerImageView.setUser(opponentUser);

            if (opponentUser != null) {
                String playerName;
                // Name fallback: first name, else last name, else the localized unknown-name
                // string; empty strings count as missing.
                if (opponentUser.getFirstName() != null && !opponentUser.getFirstName().isEmpty()) {
                    playerName = opponentUser.getFirstName();
                } else if (opponentUser.getLastName() != null && !opponentUser.getLastName().isEmpty()) {
                    playerName = opponentUser.getLastName();
                } else {
                    playerName = context.getString(R.string.kUnknownFirstName);
                }
                holder.matchOpponentName.setText(playerName);

                int currentRound = match.getCurrentRound();

                // When the current round equals APPLICATION_ROUNDS, a fixed message replaces the
                // running score.
                if (currentRound == HWMConstants.APPLICATION_ROUNDS) {
                    holder.matchScore.setText(R.string.kWhoTheWinner);
                } else {
                    // Called with the current round before the user score getters below are read.
                    match.calculateMatchScore(currentRound);

                    int currentUserScore;
                    int opponentUserScore;
                    String matchScoreText;

                    // Reference comparison: unless currentUser is the very object returned by
                    // getUser1, the current user is taken to be user 2.
                    if (match.getUser1() == currentUser) {
                        currentUserScore = match.getUser1Score();
                    } else {
                        currentUserScore = match.getUser2Score();
                    }

                    if (match.getUser1() == currentUser) {
                        opponentUserScore = match.getUser2Score();
                    } else {
                        opponentUserScore = match.getUser1Score();
                    }

                    // Leader first. Current 2 and opponent 1 gives the you-lead text with "2 - 1";
                    // current 1 and opponent 3 gives the opponent's name, the leads text and "3 -
                    // 1"; 2 and 2 gives "2 - 2"; any pair where both are 0 or less gives "0 - 0".
                    if (opponentUserScore <= 0 && currentUserScore <= 0) {
                        matchScoreText = "0" + " - " + "0";
                    } else if (currentUserScore > opponentUserScore) {
                        matchScoreText = context.getString(R.string.kYouLead) + " " + String.valueOf(currentUserScore) + " - " + String.valueOf(opponentUserScore);
                    } else if (currentUserScore < opponentUserScore) {
                        matchScoreText = playerName + " " +context.getString(R.string.kOpponentLeads) + " " + String.valueOf(opponentUserScore) + " - " + String.valueOf(currentUserScore);
                    } else {
                        matchScoreText = String.valueOf(currentUserScore) + " - " + String.valueOf(opponentUserScore);
                    }
                    // The displayed set is currentRound + 1, so round 0 shows as set 1.
                    holder.matchScore.setText(context.getString(R.string.kSet) + " " + String.valueOf(currentRound + 1) + " : " + matchScoreText);
                }
            } else {
                // No opponent user yet: show the random-player label with a fixed first-set "0 -
                // 0" score.
                holder.matchOpponentName.setText(R.string.kRandomPlayer);
                String setText = context.getString(R.string.kSet) + " " + "1" + " : " + "0" + " - " + "0";
                holder.matchScore.setText(setText);
            }

            // Set again on every bind, replacing the listener of a recycled view, so it always
            // acts on the match captured here. It returns true for every event, so the view's own
            // click handling never runs and taps are handled in ACTION_UP.
            holder.cellContentLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {

                    final int X = (int) event.getRawX();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            xDelta = X - view.getX();
                            startEventTime = new Date().getTime();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Counts as a swipe when the layer is more than 8 px left of origin
                            // and the press lasted over 100 ms. It then snaps fully open (-width)
                            // if past 10% of the width, otherwise back to 0. Width 1000 at -150
                            // opens; at -50 it closes. Anything else is a tap that opens the
                            // game-over screen, except on ACTION_CANCEL.
                            if (view.getX() < (-8) && (Math.abs(startEventTime - new Date().getTime()) > 100)) {
                                ObjectAnimator animation = ObjectAnimator.ofFloat(view, "x", view.getX() < (view.getWidth() * -0.1f) ? -view.getWidth() : 0);
                                animation.setDuration(300);
                                animation.start();
                            } else {
                                if (iHome != null && event.getAction() != MotionEvent.ACTION_CANCEL) {
                                    view.setX(0);
                                    iHome.startGameOverViewActivity(match, true);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Only negative positions are applied. A move that would put the layer
                            // at 0 or to the right is skipped, so the layer stays at its last
                            // negative x.
                            if ((X - xDelta) < 0) {
                                view.setX((X - xDelta));
                            }

                            break;
                    }
                    return true;
                }
            });

            // Final local copy so the button layer's listener can move the content layer that sits
            // on top of it.
            final View cellContentLayout = holder.cellContentLayout;
            // Receives touches only where the content layer does not cover the buttons, mainly
            // when it is swiped fully open at -width. It drags the content layer back with the
            // same xDelta scheme.
            holder.buttonLinearLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {

                    final int X = (int) event.getRawX();

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            xDelta = X - cellContentLayout.getX();
                            startEventTime = new Date().getTime();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Counts as a swipe when the layer has been dragged more than 8 px
                            // back from fully open and the press lasted over 100 ms. It reopens to
                            // -width if still beyond 90% left, else closes to 0. Width 1000 at
                            // -950 reopens; at -500 it closes. Otherwise it is a tap on a button.
                            if (cellContentLayout.getX() > (8 - cellContentLayout.getWidth()) && (Math.abs(startEventTime - new Date().getTime()) > 100)) {
                                ObjectAnimator animation = ObjectAnimator.ofFloat(cellContentLayout, "x", cellContentLayout.getX() < (cellContentLayout.getWidth() * -0.9f) ? -cellContentLayout.getWidth() : 0);
                                animation.setDuration(300);
                                animation.start();
                            } else {
                                if (iHome != null) {
                                    // Left half is "give up", right half is "wizz"
                                    if (X < cellContentLayout.getWidth() / 2.0f) {
                                        // The callback passed in slides the content layer back to
                                        // 0 when invoked, closing the buttons after the action is
                                        // handled.
                                        iHome.giveUp(match, new HWMIHomeAdapter() {
                                            @Override
                                            public void onCloseActionButton() {
                                                ObjectAnimator animation = ObjectAnimator.ofFloat(cellContentLayout, "x", 0);
                                                animation.setDuration(300);
                                                animation.start();
                                            }
                                        });
                                    } else {
                                        // Same closing callback as the give-up branch, for the
                                        // wizz button.
                                        iHome.wizz(match, new HWMIHomeAdapter() {
                                            @Override
                                            public void onCloseActionButton() {
                                                ObjectAnimator animation = ObjectAnimator.ofFloat(cellContentLayout, "x", 0);
                                                animation.setDuration(300);
                                                animation.start();
                                            }
                                        });
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if ((X - xDelta) < 0) {
                                cellContentLayout.setX((X - xDelta));
                            }

                            break;
                    }
                    return true;
                }
            });

            // Saving takes priority over needing synchronization, so at most one of spinner and
            // warning icon shows, and neither shows when both flags are false.
            boolean saving = match.isSaving();
            boolean needSynch = match.isMatchNeedSynchronization();

            if (saving) {

                holder.progressBar.setVisibility(View.VISIBLE);
                holder.statusTextView.setVisibility(View.GONE);

            } else if (needSynch) {
                holder.progressBar.setVisibility(View.GONE);
                holder.statusTextView.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.statusTextView.setVisibility(View.GONE);
            }
            String latestMessage = match.getLatestMessage();
            // The message icon shows only when the match's latest-message value equals the
            // opponent's user object id; a null value or no opponent hides it.
            if (latestMessage != null && opponentUser != null && latestMessage.equals(opponentUser.getUserObjectId())) {
                holder.matchOpponentMessage.setVisibility(View.VISIBLE);
            } else  {
                holder.matchOpponentMessage.setVisibility(View.GONE);
            }

            // The last row of a section gets a 4 dp separator and a 74 dp row, so the frame keeps
            // 70 dp; other rows get 0.5 dp in a 70 dp row. Both heights are set on every bind
            // because recycled views may carry the other size.
            AbsListView.LayoutParams mainLayoutPraams = (AbsListView.LayoutParams) holder.mainLayout.getLayoutParams();
            LinearLayout.LayoutParams separatorLayoutPraams = (LinearLayout.LayoutParams) holder.separatorLayout.getLayoutParams();

            if (shouldDisplayBigBorder(item)) {
                separatorLayoutPraams.height = (int) (4 * dp);
                mainLayoutPraams.height = (int) (74 * dp);
            } else {
                separatorLayoutPraams.height = (int) (0.5 * dp);
                mainLayoutPraams.height = (int) (70 * dp);
            }
            holder.mainLayout.setLayoutParams(mainLayoutPraams);
            holder.separatorLayout.setLayoutParams(separatorLayoutPraams);
        }

        return convertView;
    }

    /**
     * Builds or reuses a done row. It has the same avatar, name, message icon, score and chevron
     * as an in-progress row, but no button layer or status views: the content layout is a direct
     * weighted child above the separator, and a tap anywhere on the row opens the game-over
     * screen.
     */
    private View getCellDoneView(HWMHomeMatchAdapterItem item, View convertView) {
        HWMMatch match = item.match;

        HWMUser currentUser = HWMUser.getParseCurrentUser();
        HWMUser opponentUser = match.getOpponentUser();
        HWMMatchsDoneViewHolder holder = null;

        if (convertView != null) {
            Object tag = convertView.getTag();

            // Only a done holder is accepted, so an in-progress row with its swipe layers is never
            // reused as a done row.
            if (tag != null && tag instanceof HWMMatchsDoneViewHolder) {
                holder = (HWMMatchsDoneViewHolder) tag;
            }
        }

        if (convertView == null || holder == null) {
            LinearLayout mainLayout = new LinearLayout(this.context);
            convertView = mainLayout;
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            AbsListView.LayoutParams mainLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (70 * dp));
            mainLayout.setLayoutParams(mainLayoutParams);

            LinearLayout cellContentLayout = new LinearLayout(this.context);
            cellContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            cellContentLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
            // Height 0 with weight 1 gives the content all the row height except the separator, as
            // the frame does in in-progress rows.
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            cellContentLayout.setLayoutParams(contentLayoutParams);
            mainLayout.addView(cellContentLayout);

            HWMPlayerImage playerImageView = new HWMPlayerImage(context, null, (int) (50 * dp), R.color.HWMMainColor, R.color.white, false, false);
            playerImageView.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams playerImageViewParams = new RelativeLayout.LayoutParams((int) (70 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            cellContentLayout.addView(playerImageView, playerImageViewParams);

            LinearLayout matchContentLayout = new LinearLayout(this.context);
            matchContentLayout.setOrientation(LinearLayout.VERTICAL);
            matchContentLayout.setPadding(0, (int) (5 * dp), 0, (int) (5 * dp));
            LinearLayout.LayoutParams matchContentLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            cellContentLayout.addView(matchContentLayout, matchContentLayoutParams);

            LinearLayout matchNameLayout = new LinearLayout(this.context);
            matchNameLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams matchNameLayoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            matchNameLayout.setLayoutParams(matchNameLayoutParams);
            matchContentLayout.addView(matchNameLayout);

            TextView matchOpponentName = new TextView(this.context);
            matchOpponentName.setTextSize(19);
            matchOpponentName.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            matchOpponentName.setGravity(Gravity.BOTTOM | Gravity.CENTER_VERTICAL);
            matchOpponentName.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            LinearLayout.LayoutParams opponentNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            matchNameLayout.addView(matchOpponentName, opponentNameParams);

            TextView matchOpponentMessage = new TextView(context);
            matchOpponentMessage.setText(R.string.fa_comment);
            matchOpponentMessage.setTextSize(18);
            matchOpponentMessage.setTextColor(ContextCompat.getColor(context, R.color.HWMMainColor));
            matchOpponentMessage.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            matchOpponentMessage.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams matchOpponentMessageParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            matchNameLayout.addView(matchOpponentMessage, matchOpponentMessageParams);


            // Same single-line shrinking score view as in progress rows; here it holds a styled
            // summary string.
            HWMAutoResizeTextView matchScore = new HWMAutoResizeTextView(this.context);
            matchScore.setMaxLines(1);
            matchScore.setMinTextSize((float) 6.0);
            matchScore.setSingleLine();
            matchScore.setTextSize(15);
            matchScore.setTextColor(ContextCompat.getColor(this.context, R.color.HWMHomeGamesCellTextGrayColor));
            matchScore.setGravity(Gravity.CENTER_VERTICAL);
            matchScore.setTypeface(HWMFontManager.getTypeface(context, "fonts/BrandonText-Medium.otf"));
            LinearLayout.LayoutParams matchScoreParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            matchContentLayout.addView(matchScore, matchScoreParams);


            TextView matchCellRightArrow = new TextView(this.context);
            matchCellRightArrow.setText(R.string.fa_chevron_right);
            matchCellRightArrow.setTextSize(20);
            matchCellRightArrow.setTextColor(ContextCompat.getColor(this.context, R.color.HWMCellRightArrowColor));
            matchCellRightArrow.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            matchCellRightArrow.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams matchCellRightArrowParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
            cellContentLayout.addView(matchCellRightArrow, matchCellRightArrowParams);

            LinearLayout separatorLayout = new LinearLayout(this.context);
            separatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            separatorLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.HWMCellRightArrowColor));
            LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dp * 0.5));
            mainLayout.addView(separatorLayout, separatorLayoutParams);

            holder = new HWMMatchsDoneViewHolder();
            holder.mainLayout = mainLayout;
            holder.playerImageView = playerImageView;
            holder.matchOpponentName = matchOpponentName;
            holder.matchOpponentMessage = matchOpponentMessage;
            holder.matchScore = matchScore;
            holder.separatorLayout = separatorLayout;
            convertView.setTag(holder);
        }

        // As in the in-progress builder, binding happens only for a non-null match.
        if (match != null) {

            // Opponent's display name, or the random-player label, reused inside the outcome texts
            // below.
            String cellTitle;
            holder.playerImageView.setUser(opponentUser);

            if (opponentUser != null) {
                String playerName;
                if (opponentUser.getFirstName() != null && !opponentUser.getFirstName().isEmpty()) {
                    playerName = opponentUser.getFirstName();
                } else if (opponentUser.getLastName() != null && !opponentUser.getLastName().isEmpty()) {
                    playerName = opponentUser.getLastName();
                } else {
                    playerName = context.getString(R.string.kUnknownFirstName);
                }
                cellTitle = playerName;
                holder.matchOpponentName.setText(playerName);
            } else {
                cellTitle = context.getString(R.string.kRandomPlayer);
                holder.matchOpponentName.setText(R.string.kRandomPlayer);
            }

            HWMUser winner = match.getWinner();
            String matchCellTitle;
            final String matchScore;
            // Defaults are the times-up title in gray; the branches below replace them for manual
            // give-ups, victory, defeat and draw, and leave them for automatic give-ups.
            String endTitle = context.getString(R.string.kTimesUp);
            int endColor = R.color.HWMHomeGamesCellTextGrayColor;

            HWMMatchState currentUserState = match.getCurrentUserState();
            HWMMatchState opponentUserSate = match.getOpponentUserState();

            // Precedence: opponent's automatic give-up, then the current user's, then the
            // opponent's manual give-up, then the current user's, then the winner by reference. If
            // none applies, the match is shown as a draw with the final-score text.
            if (opponentUserSate == HWMMatchState.HWMMatchDoneAutomaticGiveUp) {
                matchCellTitle = context.getString(R.string.kYouWon);
            } else if (currentUserState == HWMMatchState.HWMMatchDoneAutomaticGiveUp) {
                matchCellTitle = cellTitle + " " + context.getString(R.string.kHasWon);
            } else if (opponentUserSate == HWMMatchState.HWMMatchDoneGiveUp) {
                matchCellTitle = cellTitle + " " + context.getString(R.string.kOpponentGaveUp);
                endTitle = context.getString(R.string.kGameOver);
            } else if (currentUserState == HWMMatchState.HWMMatchDoneGiveUp) {
                matchCellTitle = context.getString(R.string.kYou) + " " + context.getString(R.string.kUserGaveUp);
                endTitle = context.getString(R.string.kGameOver);
            }  else if (winner == currentUser) {
                matchCellTitle = context.getString(R.string.kYouWon);
                endColor = R.color.HWMGreenColor;
                endTitle = context.getString(R.string.kVictory);
            } else if (winner == opponentUser) {
                endColor = R.color.HWMRedColor;
                endTitle = context.getString(R.string.kDefeat);
                matchCellTitle = cellTitle + " " + context.getString(R.string.kHasWon);
            } else {
                endColor = R.color.HWMRandomColor;
                endTitle = context.getString(R.string.kDraw);
                matchCellTitle = context.getString(R.string.kFinalScore);
            }

            // Manual give-up summaries carry no score. Every other outcome scores all
            // APPLICATION_ROUNDS and appends "current - opponent", for example the upper-cased
            // victory title, the you-won text, then "3 - 1".
            if (currentUserState == HWMMatchState.HWMMatchDoneGiveUp || opponentUserSate == HWMMatchState.HWMMatchDoneGiveUp) {
                matchScore = endTitle.toUpperCase() + " " + matchCellTitle;
            } else {
                match.calculateMatchScore(HWMConstants.APPLICATION_ROUNDS);
                int currentUserScore;
                int opponentUserScore;

                // Same reference check as in progress rows to decide which side's score belongs to
                // the current user.
                if (match.getUser1() == currentUser) {
                    currentUserScore = match.getUser1Score();
                } else {
                    currentUserScore = match.getUser2Score();
                }

                if (match.getUser1() == currentUser) {
                    opponentUserScore = match.getUser2Score();
                } else {
                    opponentUserScore = match.getUser1Score();
                }

                matchScore = endTitle.toUpperCase() + " " + matchCellTitle + " " + String.valueOf(currentUserScore) + " - " + String.valueOf(opponentUserScore);
            }

            SpannableString spannablecontent = new SpannableString(matchScore);
            // Both spans cover only the leading end title, so it alone is colored with endColor
            // and set in the bold typeface, while the rest keeps the view's gray.
            spannablecontent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, endColor)), 0, endTitle.length(), 0);
            spannablecontent.setSpan(new HWMCustomTypefaceSpan(HWMFontManager.getTypeface(context, "fonts/BrandonText-Bold.otf")), 0, endTitle.length(), 0);
            holder.matchScore.setText(spannablecontent);

            // Rows built here have no swipe layer, so a plain click listener on the whole row
            // opens the game-over screen. It is replaced on every bind and so always acts on the
            // current match.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iHome != null) {
                        iHome.startGameOverViewActivity(match, true);
                    }
                }
            });
            String latestMessage = match.getLatestMessage();
            if (latestMessage != null && opponentUser != null && latestMessage.equals(opponentUser.getUserObjectId())) {
                holder.matchOpponentMessage.setVisibility(View.VISIBLE);
            } else  {
                holder.matchOpponentMessage.setVisibility(View.GONE);
            }

            // Same border rule as in progress rows: 74 dp with a 4 dp line for the last row of a
            // section, else 70 dp with a 0.5 dp line.
            AbsListView.LayoutParams mainLayoutParams = (AbsListView.LayoutParams) holder.mainLayout.getLayoutParams();
            LinearLayout.LayoutParams separatorLayoutPraams = (LinearLayout.LayoutParams) holder.separatorLayout.getLayoutParams();

            if (shouldDisplayBigBorder(item)) {
                separatorLayoutPraams.height = (int) (4 * dp);
                mainLayoutParams.height = (int) (74 * dp);
            } else {
                separatorLayoutPraams.height = (int) (0.5 * dp);
                mainLayoutParams.height = (int) (70 * dp);
            }
            holder.mainLayout.setLayoutParams(mainLayoutParams);
            holder.separatorLayout.setLayoutParams(separatorLayoutPraams);
        }

        return convertView;

    }

    /**
     * True when the item is the last row or the next row is a header or the spacer, which marks
     * the last match of a section. For header, m1, m2, header, m3, spacer, rows m2 and m3 get the
     * thick border and m1 the thin one. Not found gives false. indexOf is a linear search, run on
     * every bind.
     */
    private boolean shouldDisplayBigBorder(HWMHomeAdapterItem hwmHomeAdapterItem) {
        int itemIndex = items.indexOf(hwmHomeAdapterItem);

        if (itemIndex != -1) {
            if (itemIndex == items.size() - 1) {
                return  true;
            }

            HWMHomeAdapterItem nextAdapterItem = items.get(itemIndex +1);

            if (nextAdapterItem instanceof HWMHomeHeaderAdapterItem) {
                return  true;
            }

            if (nextAdapterItem instanceof HWMHomeSpaceCell) {
                return  true;
            }

        }
        return false;
    }

    /**
     * Base row model carrying the section. Being an inner class, each instance keeps a reference
     * to its adapter.
     */
    public class HWMHomeAdapterItem {
        public HWMMatchHomeState matchHomeState;

        public HWMHomeAdapterItem(HWMMatchHomeState matchHomeState) {
            super();
            this.matchHomeState = matchHomeState;
        }
    }

    /**
     * A match row; its section decides whether the in-progress or done layout is used.
     */
    public class HWMHomeMatchAdapterItem extends HWMHomeAdapterItem {
        public HWMMatch match;

        public HWMHomeMatchAdapterItem(HWMMatchHomeState matchHomeState, HWMMatch match) {
            super(matchHomeState);
            this.match = match;
        }
    }

    /**
     * Spacer row; updateMatchs creates it with a null state, which nothing reads because getView
     * handles spacers before any state switch.
     */
    private class HWMHomeSpaceCell extends HWMHomeAdapterItem {

        public HWMHomeSpaceCell(HWMMatchHomeState matchHomeState) {
            super(matchHomeState);
        }

    }

    /**
     * Header row whose title and dot color are resource ids chosen once from the section in the
     * constructor.
     */
    private class HWMHomeHeaderAdapterItem extends HWMHomeAdapterItem  {
        public int title;
        public int dotColor;

        public HWMHomeHeaderAdapterItem (HWMMatchHomeState matchHomeState) {
            super(matchHomeState);
            switch (matchHomeState) {
                case HWMMatchHomeToPlay:
                    title = R.string.kYourTurn;
                    dotColor = R.color.HWMHomeHeaderDotColorYourTurn;
                    break;
                case HWMMatchHomeToWait:
                    title = R.string.kTheirTurn;
                    dotColor = R.color.HWMHomeHeaderDotColorTheirTurn;
                    break;
                case HWMMatchHomeDone:
                    title = R.string.kGamesDone;
                    dotColor = R.color.HWMHomeHeaderDotColorGamesDone;
                    break;
            }
        }
    }

    /**
     * Cached views of a header row, found on the tag when a row is recycled.
     */
    static class HWMHeaderViewHolder {
        TextView headerDot;
        TextView headerTitle;
    }

    /**
     * Views shared by both match row kinds, so binding code for names, messages, scores and
     * borders reads the same fields.
     */
    static class HWMMatchsViewHolder {
        LinearLayout mainLayout;
        LinearLayout separatorLayout;
        HWMPlayerImage playerImageView;
        TextView matchOpponentName;
        TextView matchOpponentMessage;
        TextView matchScore;
    }

    /**
     * Adds no fields. Its separate class lets the tag check tell done rows from in-progress rows
     * when views are recycled.
     */
    static class HWMMatchsDoneViewHolder extends HWMMatchsViewHolder {
    }

    /**
     * Adds the two swipe layers and the saving and sync indicators that only in-progress rows
     * have.
     */
    static class HWMMatchsInProgressViewHolder extends HWMMatchsViewHolder {
        LinearLayout cellContentLayout;
        LinearLayout buttonLinearLayout;
        ProgressBar progressBar;
        TextView statusTextView;
    }

}
