/*
 * Builds one round's panel for the match overview: a vertical LinearLayout with an answers view
 * that fills the space above a fixed-height horizontal button row. initView works out a state from
 * the match and this set (user done with the match, needs synchronizing, set done, user's turn or
 * opponent's turn) and calls one init path. Each path adds the answers view, then the button row,
 * then its buttons. Taps are forwarded with the set to the HWMIGameOverview callback. The vote
 * animation relies on the boring, funny and action buttons having been created in the same row.
 */
package com.torbenor.fightlist.views.gameOverview;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.interfaces.HWMIAction;
import com.torbenor.fightlist.interfaces.HWMIGameOverview;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.views.common.HWMReliefAnswersView;
import com.torbenor.fightlist.views.common.HWMReliefButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HWMGameOverviewRoundView extends LinearLayout {
    /**
     * Round this panel shows; its order, match, question and answers drive every branch and every
     * callback.
     */
    private HWMSet set;
    private LinearLayout buttonsLayout;
    /**
     * Multiplier applied to every size given in dp before it becomes pixels; e.g. with dp = 2 the
     * 70 dp button row is 140 px tall.
     */
    private float dp;

    private HWMReliefButton boringButton;
    private HWMReliefButton funnyButton;
    /**
     * Main button of the row (play, wait, next, play again or synchronize); each init path
     * replaces it, and displayBigNextButton and the click handlers read the current one.
     */
    private HWMReliefButton actionButton;
    private HWMReliefButton helpButton;
    /**
     * Replaced on every call to initAnswers; initStartSet, initWaitSet and setSynchronizedView
     * call initMrectBanner on the instance just created.
     */
    private HWMReliefAnswersView reliefAnswersView;
    private Activity parentActivity;

    private HWMIGameOverview iGameOverview;
    /**
     * Records which init path built the view; it starts as Default and is overwritten at the start
     * of each path.
     */
    private HWMGameOverviewRoundViewType gameOverviewRoundViewType;

    public HWMGameOverviewRoundView(Context context, HWMSet set, HWMIGameOverview iGameOverview, Activity parentActivity) {
        super(context);

        this.set = set;
        this.parentActivity = parentActivity;
        this.iGameOverview = iGameOverview;
        dp = HWMConstants.getDp(getContext());
        this.setOrientation(LinearLayout.VERTICAL);
        gameOverviewRoundViewType = HWMGameOverviewRoundViewType.HWMGameOverviewRoundViewDefault;
        // Runs last because initView reads set, dp, iGameOverview and parentActivity, which must
        // already be assigned.
        initView();
    }

    public void initView() {

        HWMMatch match = set.getMatch();
        // May be null, and the synchronize check below treats a null next set as a case of its
        // own.
        HWMSet nextSet = match.getSet(set.getOrder() + 1);

        HWMUser user = HWMUser.getParseCurrentUser();
        HWMUser opponent = match.getOpponentUser();

        // If the current user is already done with this match
        if (match.isCurrentUserStateDone()) {
            // The done check comes first, so a user who has finished the match never reaches the
            // synchronize or play branches for any of its sets.
            initDoneSet();
        } else if (set.shouldSynchronizeAnswers() && (nextSet != null && nextSet.getPlayer() != user && !set.hasBeenAnsweredBy(opponent)
                || nextSet == null)) { // if the set should be synchronized
            // Reached when the set asks for synchronized answers and either there is no next set,
            // or the next set's player is not the current user (compared by reference) and the
            // opponent has not answered this set.
            setSynchronizedView();
        } else if (set.isDone()) { // if the set is finished
            initDoneSet();
        } else if (set.getOrder() <= match.getCurrentRound()) { // If the round is valid
            HWMUser roundPlayer = match.getCurrentPlayer();
            // Players are compared by reference; if the round player is neither the user nor the
            // opponent, nothing is added.
            if (roundPlayer == user) { // If the current round is me
                initStartSet();
            } else if (roundPlayer == opponent) { // If the current round is the opponent
                boolean hasAnswered = set.hasBeenAnsweredBy(user);
                initWaitSet(hasAnswered); // show the user's answers if the user already answered, or "●●●" otherwise
            }
        }
    }

    // User turn to play
    private void initStartSet() {
        gameOverviewRoundViewType = HWMGameOverviewRoundViewType.HWMGameOverviewRoundViewPlay;

        // Answers stay behind the dot placeholder, and no wand button is offered until the user
        // has played.
        initAnswers("\u25cf\u25cf\u25cf", false, null, null);

        // Must run before any button init, because every button is added to buttonsLayout.
        initButtonsLayout();

        initPlayButton();

        reliefAnswersView.initMrectBanner();
    }

    // Wait for opponent to play
    private void initWaitSet(boolean displayAnswers) {

        gameOverviewRoundViewType = HWMGameOverviewRoundViewType.HWMGameOverviewRoundViewWait;

        // If user has already played
        if (displayAnswers) {

            HWMUser user = HWMUser.getParseCurrentUser();
            // Answers are keyed by user object id; a missing entry gives null, which is passed on
            // to addAnswers.
            ArrayList<Map<String, Object>> userAnswers = set.getSetAnswers().get(user.getUserObjectId());

            initAnswers(set.getQuestion().getQuestionTitle(), true, userAnswers, null);

            initButtonsLayout();
            if (set.themeHasBeenVotedBy(user)) { // If we already gave our feedback on this question we display the help button
                // Width 40 gives a 40 dp help button with a 10 dp right margin, placed left of the
                // full-width wait button.
                initHelpButtonSmall(40);
                initWaitButton();
            } else {
                // The vote buttons share the row equally, with a 40 dp wait button after them;
                // voting animates this into the help-plus-wait layout.
                initBoringButton();
                initFunnyButton();
                initWaitButtonSmall();
            }
        } else {

            initAnswers("\u25cf\u25cf\u25cf", false, null, null);
            initButtonsLayout();
            initWaitButton();
            reliefAnswersView.initMrectBanner();
        }
    }

    // When both user have already played
    private void initDoneSet() {

        gameOverviewRoundViewType = HWMGameOverviewRoundViewType.HWMGameOverviewRoundViewDone;

        HWMUser user = HWMUser.getParseCurrentUser();
        // Without a current user nothing is added, leaving the panel empty.
        if (user == null) {
            return;
        }

        HWMUser opponent = set.getMatch().getOpponentUser();

        HashMap<String, ArrayList<Map<String, Object>>> setAnswers = set.getSetAnswers();

        ArrayList<Map<String, Object>> userAnswers = setAnswers.get(user.getUserObjectId());
        ArrayList<Map<String, Object>> opponentAnswers = null;

        // A missing opponent leaves opponentAnswers null rather than failing.
        if (opponent != null) {
            opponentAnswers = setAnswers.get(opponent.getUserObjectId());
        }

        initAnswers(set.getQuestion().getQuestionTitle(), true, userAnswers, opponentAnswers);

        initButtonsLayout();

        if (set.themeHasBeenVotedBy(user)) {

            // Order 4 swaps the next button for play again; any other order offers the next round.
            if (set.getOrder() == 4) {
                initPlayAgainButton();
            } else {
                initNextButton();
            }
        } else {
            // Same row as the unvoted wait case, but the trailing 40 dp button is next or play
            // again.
            initBoringButton();
            initFunnyButton();

            if (set.getOrder() == 4) {
                initPlayAgainButtonSmall();
            } else {
                initNextButtonSmall();
            }
        }

    }

    public void setSynchronizedView() {
        gameOverviewRoundViewType = HWMGameOverviewRoundViewType.HWMGameOverviewRoundViewSynchronize;
        // Clears existing children first, so this public method can rebuild an already filled
        // panel; the other paths only append.
        removeAllViews();

        initAnswers("\u25cf\u25cf\u25cf", false, null, null);

        initButtonsLayout();

        initSynchronizeButton();

        reliefAnswersView.initMrectBanner();
    }

    // region Init Buttons
    private void initAnswers(String title, boolean displayWand, ArrayList<Map<String, Object>> userAnswers, ArrayList<Map<String, Object>> opponentAnswers) {

        // Each wand or wrong-answer callback forwards this view's set to iGameOverview and does
        // nothing when that callback is null.
        reliefAnswersView = new HWMReliefAnswersView(getContext(), parentActivity, new HWMReliefAnswersView.HWMIReliefAnswersView() {
            @Override
            public void didTapWandButton() {
                if (iGameOverview != null) {
                    iGameOverview.showWandView(set);
                }
            }

            @Override
            public boolean hasAlreadyBuyRevelationWand() {
                return HWMGameOverviewRoundView.this.hasAlreadyBuyRevelationWand();
            }

            @Override
            public void submitWrongAnswer(String answer) {
                if (iGameOverview != null) {
                    iGameOverview.submitWrongAnswer(set, answer);
                }
            }
        });
        reliefAnswersView.setTitle(title);

        if (displayWand) {
            reliefAnswersView.addWandButton();
        }

        // addAnswers also receives whether the current user is done with the match, independently
        // of the title and wand arguments.
        boolean done = set.getMatch().isCurrentUserStateDone();

        reliefAnswersView.addAnswers(userAnswers, opponentAnswers, done);


        // Height 0 with weight 1 lets the answers take all vertical space left after the fixed 70
        // dp button row.
        LinearLayout.LayoutParams answerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        addView(reliefAnswersView, answerLayoutParams);
    }

    private void initButtonsLayout() {

        HWMUserManager.getInstance().isPremium();

        // Each call creates a fresh row, and buttons added afterwards go into this latest one.
        buttonsLayout = new LinearLayout(getContext());
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row is 70 dp tall with 9 dp top and bottom padding, leaving 52 dp for buttons; at dp
        // = 2 that is 140 px, 18 px and 104 px.
        buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (70 * dp)));
        buttonsLayout.setPadding(0, (int) (9 * dp), 0, (int) (9 * dp));

        addView(buttonsLayout);
    }


    private void initBoringButton() {

        boringButton = new HWMReliefButton(getContext());
        boringButton.setTitle(R.string.kBoringButtonTitle, R.color.white, 14);
        boringButton.setImageAndTitleCentered(R.drawable.icbtnthumbdown, (int) (30 * dp), (int) (5 * dp));
        boringButton.setMainColor(R.color.HWMGameOveviewBoringButtonBackgroundColor);
        boringButton.setReliefColor(R.color.HWMGameOveviewBoringButtonReliefBackgroundColor);

        boringButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                // Disables the tapped vote, records 0 as the current user's theme vote, then
                // animates the row.
                boringButton.setDisabled(true);
                if (set != null) {
                    set.setThemeHasBeenVotedBy(HWMUser.getParseCurrentUser(), 0);
                }
                displayBigNextButton();
            }
        });

        // Equal weight with the funny button; the 5 dp right margin is animated to zero in
        // displayBigNextButton.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        linearLayoutParams.setMargins(0, 0, (int) (5 * dp), 0);
        buttonsLayout.addView(boringButton, linearLayoutParams);
    }

    private void initFunnyButton() {

        funnyButton = new HWMReliefButton(getContext());
        funnyButton.setTitle(R.string.kFunButtonTitle, R.color.white, 14);
        funnyButton.setImageAndTitleCentered(R.drawable.icbtnthumbup, (int) (30 * dp), (int) (5 * dp));
        funnyButton.setMainColor(R.color.HWMGameOveviewFunnyButtonBackgroundColor);
        funnyButton.setReliefColor(R.color.HWMGameOveviewFunnyButtonReliefBackgroundColor);

        funnyButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                funnyButton.setDisabled(true);
                if (set != null) {
                    // Same flow as the boring vote but records 1.
                    set.setThemeHasBeenVotedBy(HWMUser.getParseCurrentUser(), 1);
                }
                displayBigNextButton();
            }
        });

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        linearLayoutParams.setMargins((int) (5 * dp), 0, (int) (5 * dp), 0);
        buttonsLayout.addView(funnyButton, linearLayoutParams);
    }

    private void initNextButton() {

        // A 40 dp help button goes to the left of the full-width next button.
        initHelpButtonSmall(40);

        // Set title
        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kNextButtonTitle).toUpperCase(), R.color.white);
        actionButton.setMainColor(R.color.HWMGameOveviewNextButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewNextButtonReliefBackgroundColor);

        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                if (iGameOverview != null) {
                    iGameOverview.showNextRound();
                }
            }
        });

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        buttonsLayout.addView(actionButton, linearLayoutParams);
    }

    // Display small Next button
    private void initNextButtonSmall() {

        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kNextButtonTitle).toUpperCase(), R.color.white);
        // The title is set but only the icon is shown; displayBigNextButton calls
        // switchIconToMainTitle when the button grows.
        actionButton.setIconWithoutTitle(R.string.fa_chevron_right, 20, (int) (2 * dp));
        actionButton.setMainColor(R.color.HWMGameOveviewNextButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewNextButtonReliefBackgroundColor);

        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                if (iGameOverview != null) {
                    iGameOverview.showNextRound();
                }
            }
        });

        // Fixed 40 dp width and no weight, so it stays small until displayBigNextButton animates
        // its weight from 0 to 1.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayoutParams.setMargins((int) (5 * dp), 0, 0, 0);
        buttonsLayout.addView(actionButton, linearLayoutParams);
    }

    // Display Big Play Button
    private void initPlayButton() {

        // Set title
        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kPlayButtonTitle).toUpperCase(), R.color.white);
        actionButton.setMainColor(R.color.HWMGameOveviewPlayButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewPlayButtonReliefBackgroundColor);

        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                actionButton.setDisabled(true);
                if (iGameOverview != null) {
                    iGameOverview.startRound(set);
                }
            }
        });

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        buttonsLayout.addView(actionButton, linearLayoutParams);
    }

    // Display Big Play Again Button
    private void initPlayAgainButton() {
        initHelpButtonSmall(40);

        // Set title
        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kPlayAgainButtonTitle).toUpperCase(), R.color.white);
        actionButton.setMainColor(R.color.HWMGameOveviewPlayAgainButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewPlayAgainButtonReliefBackgroundColor);

        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                actionButton.setDisabled(true);
                if (iGameOverview != null) {
                    // Both play-again buttons pass false.
                    iGameOverview.playAgain(false);
                }
            }
        });

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        buttonsLayout.addView(actionButton, linearLayoutParams);
    }

    // Display small Play Again Button
    private void initPlayAgainButtonSmall() {

        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kPlayAgainButtonTitle).toUpperCase(), R.color.white);
        actionButton.setIconWithoutTitle(R.string.fa_refresh, 20);
        actionButton.setMainColor(R.color.HWMGameOveviewPlayAgainButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewPlayAgainButtonReliefBackgroundColor);

        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                actionButton.setDisabled(true);
                if (iGameOverview != null) {
                    iGameOverview.playAgain(false);
                }
            }
        });

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayoutParams.setMargins((int) (5 * dp), 0, 0, 0);
        buttonsLayout.addView(actionButton, linearLayoutParams);
    }


    // Display Big Wait Button
    private void initWaitButton() {
        // Set title
        actionButton = new HWMReliefButton(getContext());
        // Wait buttons get no action and only show state; the title uses the relief color
        // resource.
        actionButton.setTitle(getContext().getString(R.string.kWaitButtonTitle).toUpperCase(), R.color.HWMGameOveviewWaitButtonReliefBackgroundColor);
        actionButton.setMainColor(R.color.HWMGameOveviewWaitButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewWaitButtonReliefBackgroundColor);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        buttonsLayout.addView(actionButton, linearLayoutParams);
    }

    // Display small Wait Button
    private void initWaitButtonSmall() {

        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kWaitButtonTitle).toUpperCase(), R.color.HWMGameOveviewWaitButtonReliefBackgroundColor);
        // Shows an image instead of the title until switchIconToMainTitle is called.
        actionButton.setImageWithoutTitle(R.drawable.icbtnbigsablier);
        actionButton.setMainColor(R.color.HWMGameOveviewWaitButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewWaitButtonReliefBackgroundColor);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayoutParams.setMargins((int) (5 * dp), 0, 0, 0);
        buttonsLayout.addView(actionButton, linearLayoutParams);
    }

    // Display Synchronize Button
    private void initSynchronizeButton() {

        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kSynchronizeButtonTitle).toUpperCase(), R.color.white);
        // Reuses the play-again colors.
        actionButton.setMainColor(R.color.HWMGameOveviewPlayAgainButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewPlayAgainButtonReliefBackgroundColor);

        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                actionButton.setDisabled(true);
                if (iGameOverview != null) {
                    iGameOverview.synchronizeSet(set);
                }
            }
        });

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        buttonsLayout.addView(actionButton, linearLayoutParams);
    }

    // Display small help button
    private void initHelpButtonSmall(int buttonWidth) {

        helpButton = new HWMReliefButton(getContext());
        helpButton.setImageWithoutTitle(R.drawable.icidea, (int) (5 * dp), true);
        helpButton.setMainColor(R.color.HWMGameOveviewHelpButtonBackgroundColor);
        helpButton.setReliefColor(R.color.HWMGameOveviewHelpButtonReliefBackgroundColor);
        helpButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                if (iGameOverview != null) {
                    // The help tap submits a wrong answer for this set with a null answer.
                    iGameOverview.submitWrongAnswer(set, null);
                }
            }
        });

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams((int) (buttonWidth * dp), ViewGroup.LayoutParams.MATCH_PARENT);
        // The right margin is a quarter of the width: 40 gives a 10 dp gap, 0 gives none.
        linearLayoutParams.setMargins(0, 0, (int) ((buttonWidth / 4.0) * dp), 0);
        helpButton.setLayoutParams(linearLayoutParams);

        // Index 0 puts help at the start of the row, whatever was added before it.
        buttonsLayout.addView(helpButton, 0);
    }

    // Animate the vote buttons away and grow the action and help buttons
    private void displayBigNextButton() {

        // Created at width 0 so the animation can grow it; its final 40 dp width and 10 dp margin
        // match initHelpButtonSmall(40).
        initHelpButtonSmall(0);

        Animation animation = new Animation() {

            // Assumes boringButton, funnyButton and actionButton sit in the current row, which
            // only the vote branches set up. Each frame shifts space from the votes to action and
            // help; at interpolatedTime 0.5 each weight is 0.5, margins are 2.5 dp, and help is 20
            // dp wide with a 5 dp margin.
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                ((LinearLayout.LayoutParams) boringButton.getLayoutParams()).weight = 1 - interpolatedTime;
                ((LinearLayout.LayoutParams) boringButton.getLayoutParams()).rightMargin = (int) (5 * (1 - interpolatedTime) * dp);

                ((LinearLayout.LayoutParams) funnyButton.getLayoutParams()).weight = 1 - interpolatedTime;
                ((LinearLayout.LayoutParams) funnyButton.getLayoutParams()).leftMargin = (int) (5 * (1 - interpolatedTime) * dp);
                ((LinearLayout.LayoutParams) funnyButton.getLayoutParams()).rightMargin = (int) (5 * (1 - interpolatedTime) * dp);


                ((LinearLayout.LayoutParams) actionButton.getLayoutParams()).weight = interpolatedTime;
                ((LinearLayout.LayoutParams) actionButton.getLayoutParams()).leftMargin = (int) (5 * (1 - interpolatedTime) * dp);


                helpButton.getLayoutParams().width = (int) (40 * interpolatedTime * dp);
                ((LinearLayout.LayoutParams) helpButton.getLayoutParams()).rightMargin = (int) (10 * interpolatedTime * dp);
                // The params are changed in place, so a layout pass must be requested every frame
                // for the change to show.
                buttonsLayout.requestLayout();
            }
        };
        animation.setDuration(300);
        // Runs over 300 ms on the row, whose drawing drives applyTransformation.
        buttonsLayout.startAnimation(animation);

        // Runs at once rather than when the animation ends.
        actionButton.switchIconToMainTitle();
    }

    /**
     * Backs the answers view callback. Returns true only when there is a current user with a
     * revelationWands list that contains the object id of this set's question data.
     */
    public boolean hasAlreadyBuyRevelationWand() {

        boolean hasAlreadyBuyRevelationWand = false;
        HWMUser user = HWMUser.getParseCurrentUser();

        ArrayList<String> revelationWands = null;
        // A missing user or key leaves the list null and the result false.
        if (user != null && user.has("revelationWands")) {
            revelationWands = (ArrayList) user.get("revelationWands");
        }

        if (revelationWands != null && revelationWands.contains(set.getQuestion().getDatas().getObjectId())) {
            hasAlreadyBuyRevelationWand = true;
        }

        return hasAlreadyBuyRevelationWand;
    }

    // endregion

}
