/*
 * Builds, in code, the screen for one cached match: inset strips, the chat top bar, the score view
 * and a pager of round cards. The cards are rebuilt from the match on every resume, after a
 * failed-save broadcast and after a resynchronisation. The round cards, the score view and the
 * overlays call back through the HWMIGameOverview methods, which move the pager, open overlays or
 * start the game play, chat and stats screens for a result. rewardedSet and isWatchingVideo are
 * set before a rewarded video and read when it ends, to unlock a wand or collect the tripled
 * reward. Back, the top bar, play again and the shop all exit through leave, which saves the match
 * and sets the result code Home reads.
 */
package com.torbenor.fightlist.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.enums.HWMSoundType;
import com.torbenor.fightlist.interfaces.HWMIGameOverview;
import com.torbenor.fightlist.interfaces.HWMIMatchSaver;
import com.torbenor.fightlist.managers.HWMLocalCache;
import com.torbenor.fightlist.managers.HWMMatchManager;
import com.torbenor.fightlist.managers.HWMRankingManager;
import com.torbenor.fightlist.managers.HWMRewardedVideoManager;
import com.torbenor.fightlist.managers.HWMSoundManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserStatsManager;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.models.HWMAnswerProposition;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;
import com.torbenor.fightlist.views.common.HWMChatTopBar;
import com.torbenor.fightlist.views.common.HWMLoader;
import com.torbenor.fightlist.views.gameOverview.HWMGameOverviewPlayerScoreView;
import com.torbenor.fightlist.views.gameOverview.HWMGameOverviewRoundView;
import com.torbenor.fightlist.views.gameOverview.HWMGameOverviewWandsView;
import com.torbenor.fightlist.views.gameOverview.HWMGameResultView;

import java.util.ArrayList;

/**
 * Overview of one match, the one in HWMLocalCache: chat top bar, score, one round card per set in
 * a pager, and the result and wands overlays. It is the MREC listener the round cards ask for.
 */
public class HWMGameOverviewActivity extends HWMBaseActivity implements HWMIGameOverview, MaxAdViewAdListener {

    private HWMMatch match;
    private RelativeLayout mainRelativeLayout;
    private HWMChatTopBar chatTopBar;
    private HWMGameOverviewPlayerScoreView scoreView;
    private ViewPager pager;
    private final ArrayList<HWMGameOverviewRoundView> roundViews = new ArrayList<>();
    private HWMGameResultView resultView;
    private HWMGameOverviewWandsView wandsView;

    private boolean hasNewMessage;
    private boolean isWatchingVideo;
    // The set whose wand the rewarded video pays for; null when it pays the tripled reward.
    private HWMSet rewardedSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As in the game play screen, the extra only has to be there; the match is the cached one.
        match = HWMLocalCache.getInstance().retrieveMatch();
        // Returning here skips the receiver registration, which is why onDestroy swallows the
        // unregister error.
        if (getIntent().getStringExtra("matchId") == null || match == null) {
            finish();
            return;
        }
        match.initLocalVariable();
        float dp = HWMConstants.getDp(this);

        mainRelativeLayout = new RelativeLayout(this);
        mainRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainColor));
        setContentView(mainRelativeLayout);
        HWMWindowInsetsManager.getInstance().install(mainRelativeLayout);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainRelativeLayout.addView(mainLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A zero-height strip in the dark colour; the insets manager gives it the top inset's
        // height, and the matching call below does the same for the bottom.
        addCutout(mainLayout, true);

        HWMUser opponent = match.getOpponentUser();
        chatTopBar = new HWMChatTopBar(this, this, opponent != null ? opponent.getFirstName() : "-");
        // leave is told not to finish, so this action only saves the match and sets the result
        // code.
        chatTopBar.setActionBeforeFinish(() -> leave(HWMConstants.GAME_OVERVIEW_RESULT_REFRESH, false));
        chatTopBar.setAction(() -> {
            hasNewMessage = false;
            // The chat intent carries no extras, so the match is put in the local cache before the
            // chat starts.
            HWMLocalCache.getInstance().saveMatch(match);
            startActivityForResult(new Intent(this, HWMChatActivity.class), HWMConstants.CHAT_REQUEST_CODE);
        });
        mainLayout.addView(chatTopBar);

        scoreView = new HWMGameOverviewPlayerScoreView(this, match, this);
        mainLayout.addView(scoreView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (90 * dp)));

        // The neighbouring cards show at the sides.
        pager = new ViewPager(this);
        pager.setClipToPadding(false);
        pager.setPadding((int) (20 * dp), 0, (int) (20 * dp), (int) (10 * dp));
        pager.setPageMargin((int) (10 * dp));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return roundViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The card itself is returned as the page key, which is why isViewFromObject can
                // compare by identity.
                container.addView(roundViews.get(position));
                return roundViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // Every refresh builds new cards, so none of the old ones is kept.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        // Height 0 with weight 1: the pager takes all the height left between the score view and
        // the bottom strip.
        mainLayout.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        addCutout(mainLayout, false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HWMConstants.MATCH_SAVE_GAME_OVERVIEW_REFRESH_BRODCAST);
        intentFilter.addAction(HWMConstants.PARSE_PUSH_NOTIFICATIONS_BROADCAST);
        // The RECEIVER_NOT_EXPORTED flag exists from API 33 and stops other apps from sending
        // these actions here; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        // onResume runs after this and rebuilds the cards, so only the result overlay is decided
        // here: it appears when the match is complete and its reward is not yet collected.
        showGameResultIfDone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The game play screen, started here or by Home on top of this one, changes the match
        // in place, so the cards are rebuilt on each return.
        refresh(Math.min(match.getCurrentRound(), 4));
        initRewardedVideoAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // This throws when onCreate returned before registering; the exception is ignored so
            // teardown still completes.
            unregisterReceiver(receiver);
        } catch (Exception e) {}
    }

    @Override
    public void onBackPressed() {
        leave(HWMConstants.GAME_OVERVIEW_RESULT_REFRESH, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result from the game play screen needs nothing more here, because onResume,
        // which follows, rebuilds the cards.
        if (requestCode == HWMConstants.PLAY_SET_REQUEST_CODE && resultCode == HWMConstants.PLAY_SET_RESULT_SET_MATCH_DONE) {
            showGameResultIfDone();
        } else if (requestCode == HWMConstants.STATS_REQUEST_CODE && resultCode == HWMConstants.STATS_PLAY_AGAINST) {
            // The stats screen's play-against choice ends this screen with the play-again result.
            playAgain(true);
        }
    }

    private void addCutout(LinearLayout layout, boolean top) {
        LinearLayout cutout = new LinearLayout(this);
        cutout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMMainDarkColor));
        layout.addView(cutout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        if (top) {
            HWMWindowInsetsManager.getInstance().registerTopView(cutout);
        } else {
            HWMWindowInsetsManager.getInstance().registerBottomView(cutout);
        }
    }

    private void refresh(int index) {
        // Runs before the cards are built so that they show the seen flags and match state set
        // here.
        updateMatchState();
        scoreView.updateScore(match.getCurrentRound());

        // Cards exist only for non-null sets, so the pager has one page per set the match holds,
        // not always APPLICATION_ROUNDS.
        roundViews.clear();
        for (int i = 0; i < HWMConstants.APPLICATION_ROUNDS; i++) {
            HWMSet set = match.getSet(i);
            if (set != null) {
                roundViews.add(new HWMGameOverviewRoundView(this, set, this, this));
            }
        }
        pager.getAdapter().notifyDataSetChanged();
        // Jumps without animation, so a rebuild does not visibly scroll.
        pager.setCurrentItem(index, false);

        // The chat marks the opponent's message read, so the mark is taken again from the match.
        HWMUser opponent = match.getOpponentUser();
        chatTopBar.chatButton.setEnabled(true);
        // The mark shows if a broadcast set the flag, or if the match's latest message holds the
        // opponent's object id.
        chatTopBar.setHasNewMessage(hasNewMessage || (opponent != null && opponent.getUserObjectId().equals(match.getLatestMessage())));
    }

    /**
     * Marks the rounds both players have played as seen. Once the last one is, the match is done
     * for this player too. A match done for this player (also one the opponent ended by giving
     * up) counts once in ranking and stats.
     */
    private void updateMatchState() {
        HWMUser user = HWMUser.getParseCurrentUser();
        // With no user, or while a save runs, nothing changes on this refresh; the next refresh
        // tries again.
        if (user == null || match.isSaving()) {
            return;
        }

        for (int i = 0; i < HWMConstants.APPLICATION_ROUNDS; i++) {
            HWMSet set = match.getSet(i);
            // A set is marked only when it is done, needs no resynchronisation and is not yet
            // marked, so each set is marked at most once.
            if (set != null && set.isDone() && !set.shouldSynchronizeAnswers() && !set.answerHasBeenViewedBy(user)) {
                set.setAnswerHasBeenViewedBy(user, true);
            }
        }

        // currentRound reaching APPLICATION_ROUNDS means the last round has been played by both,
        // which ends the match for this player.
        if (match.getCurrentRound() == HWMConstants.APPLICATION_ROUNDS && !match.isCurrentUserStateDone()) {
            match.setCurrentUserState(HWMMatchState.HWMMatchDone);
        }
        if (match.isCurrentUserStateDone() && !match.hasComputedRankingAndStats(user)) {
            // The flag is set before the updates, so later refreshes of the same match skip them
            // and ranking and stats count the match once.
            match.setHasComputedRankingAndStats(user, true);
            HWMUserStatsManager.getInstance().getStatsFromMatchDone(match, true, this, false);
            HWMRankingManager.getInstance().updateRanking(match, true, false);
        }
    }

    /**
     * Saves what was changed here (votes, seen rounds, collected reward) and sets the result Home
     * reads: the given code for a match in progress, the next one for a match that is done.
     */
    private void leave(int inProgressCode, boolean finish) {
        // Pinned to the local datastore first, then saved to the server, both without waiting.
        match.pinInBackground();
        match.saveMatchInBackground();

        Intent intent = new Intent();
        intent.putExtra("matchId", match.getMatchObjectId());
        // Example: with GAME_OVERVIEW_RESULT_REFRESH as the code, a match still in progress
        // returns REFRESH and a finished one returns REFRESH + 1.
        setResult(inProgressCode + (match.isCurrentUserStateDone() ? 1 : 0), intent);
        if (finish) {
            finish();
        }
    }

    private void showGameResultIfDone() {
        HWMUser user = HWMUser.getParseCurrentUser();
        // The null check keeps a second overlay from stacking, and the reward check stops the
        // result from showing again once its reward is collected.
        if (resultView == null && match.getCurrentRound() == HWMConstants.APPLICATION_ROUNDS && !match.hasCollectedReward(user)) {
            if (match.getWinner() == user) {
                HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeRestulsVictory);
            }
            resultView = new HWMGameResultView(this, match, this);
            mainRelativeLayout.addView(resultView);
            resultView.show();
        }
    }

    private void showWands(HWMSet set) {
        // A new overlay is made on each call; closeWandView clears the field and removes the view
        // once it has hidden.
        wandsView = new HWMGameOverviewWandsView(this, set, this);
        mainRelativeLayout.addView(wandsView);
        wandsView.show();
    }

    // The revelation stays bought for this question's list.
    private void unlockWand(HWMSet set) {
        HWMUser user = HWMUser.getParseCurrentUser();
        // A new list is built from the stored one and passed back through setRevelationWands.
        ArrayList<String> wands = user.getRevelationWands() != null ? new ArrayList<>(user.getRevelationWands()) : new ArrayList<>();
        // The key is the question's datas object id, so one purchase covers every question that
        // uses the same datas.
        wands.add(set.getQuestion().getDatas().getObjectId());
        user.setRevelationWands(wands);
        user.saveUserInBackground();
        // The overlay opens at once; it does not wait for the background save.
        showWands(set);
    }

    private void initRewardedVideoAd() {
        // When no ads are shown the manager is not set up here, and showRewardedVideoAd also
        // checks shouldDisplayAds before asking for a video.
        if (HWMUserManager.getInstance().shouldDisplayAds()) {
            HWMRewardedVideoManager.getInstance().init(new HWMRewardedVideoManager.HWMIRewardedVideo() {
                @Override
                public void didSuccessToLoadVideo() {
                    // Either load outcome refreshes the ×3 button, so it follows whether a video
                    // is available.
                    refreshTripleButton();
                }

                @Override
                public void didFailToLoadVideo() {
                    refreshTripleButton();
                }

                @Override
                public void didFinishToWatchVideo(boolean hasWatchedCompletely) {
                    // Nothing is paid for a video stopped early. rewardedSet is cleared in every
                    // case, so the next video starts with no target.
                    isWatchingVideo = false;
                    if (hasWatchedCompletely) {
                        if (rewardedSet != null) {
                            unlockWand(rewardedSet);
                        } else if (resultView != null) {
                            resultView.collectReward();
                        }
                    }
                    rewardedSet = null;
                }
            });
        }
    }

    // Not while a video runs or once the reward is taken, so the ×3 button can't pay twice.
    private void refreshTripleButton() {
        if (resultView != null && !isWatchingVideo && !match.hasCollectedReward(HWMUser.getParseCurrentUser())) {
            resultView.refreshTripleButton();
        }
    }

    // region HWMIGameOverview

    @Override
    public void startRound(HWMSet set) {
        // The game play screen reads the match from the local cache; the intent adds the match id
        // and the set's order.
        HWMLocalCache.getInstance().saveMatch(match);
        Intent intent = new Intent(this, HWMGamePlayActivity.class);
        intent.putExtra("matchId", match.getMatchObjectId());
        intent.putExtra("setIndex", set.getOrder());
        startActivityForResult(intent, HWMConstants.PLAY_SET_REQUEST_CODE);
    }

    @Override
    public void showRound(int indexSet, boolean isError) {
        // The result overlay is closed first so that the chosen round card can be seen.
        closeGameResult();
        pager.setCurrentItem(indexSet, true);
    }

    @Override
    public void showNextRound() {
        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeRoundSwipe);
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    @Override
    public void closeGameResult() {
        if (resultView != null) {
            // The field is cleared before the hide animation, so a second call does nothing and
            // showGameResultIfDone may add a new overlay. The old view is removed when its hide
            // completes.
            final HWMGameResultView view = resultView;
            resultView = null;
            view.hide(() -> mainRelativeLayout.removeView(view));
        }
    }

    // Home starts the new match against the same opponent.
    @Override
    public void playAgain(boolean newMatch) {
        // The result is GAME_OVERVIEW_RESULT_PLAY_AGAIN, or that code + 1 when this player's match
        // is done.
        leave(HWMConstants.GAME_OVERVIEW_RESULT_PLAY_AGAIN, true);
    }

    /**
     * A null answer is the help button: it tells how to suggest an answer. Otherwise the tapped
     * wrong answer is offered as a suggestion for the question's list.
     */
    @Override
    public void submitWrongAnswer(final HWMSet set, final String answer) {
        if (answer == null) {
            HWMUtility.showAlert(this, R.string.kFaqTitleSuggestAnswer, R.string.kFaqDescriptionSuggestAnswer);
            return;
        }
        // The dialog shows the tapped answer; Cancel closes it without saving anything.
        new AlertDialog.Builder(this).setTitle(R.string.kFaqTitleSuggestAnswer).setMessage(answer)
                .setPositiveButton(R.string.Send, (dialog, which) -> {
                    HWMAnswerProposition proposition = HWMAnswerProposition.getAnswerProposition(set.getQuestion(), answer);
                    // The proposition is tied to this set's id, and the toast shows without
                    // waiting for the background save.
                    proposition.setSetId(set.getSetObjectId());
                    proposition.saveInBackground();
                    Toast.makeText(this, R.string.kToastSuggestionSent, Toast.LENGTH_LONG).show();
                })
                .setNegativeButton(R.string.kCancel, null).show();
    }

    // Bought once per list: with a gem, or else with a rewarded video.
    @Override
    public void showWandView(HWMSet iSet) {
        ArrayList<String> wands = HWMUser.getParseCurrentUser().getRevelationWands();
        // Checked in this order: a list already bought opens free; else one gem is spent if the
        // user has at least one; else a video is offered. For example, with 0 gems and a list not
        // yet bought, the video path runs.
        if (wands != null && wands.contains(iSet.getQuestion().getDatas().getObjectId())) {
            showWands(iSet);
        } else if (HWMUserManager.getInstance().getCurrentUserFightGems() >= 1) {
            HWMUserManager.getInstance().removeCurrentUserFightGems(1, false, false);
            unlockWand(iSet);
        } else {
            showRewardedVideoAd(iSet);
        }
    }

    /**
     * For a wand (iSet) or the tripled reward (null). With no video to show, a wand is sent to the
     * shop, where revelations are sold.
     */
    @Override
    public void showRewardedVideoAd(HWMSet iSet) {
        // Stored before the branch so that the video's end callback knows whether to unlock this
        // wand or collect the tripled reward.
        rewardedSet = iSet;
        if (HWMUserManager.getInstance().shouldDisplayAds() && HWMRewardedVideoManager.getInstance().hasVideo()) {
            isWatchingVideo = true;
            HWMRewardedVideoManager.getInstance().showVideo(this);
        } else if (iSet != null) {
            // The shop result code goes through leave, so it becomes code + 1 for a finished
            // match.
            leave(HWMConstants.GAME_OVERVIEW_RESULT_REFRESH_OPEN_SHOP, true);
        } else {
            // Only the tripled reward reaches this point; the user is asked to try again later.
            Toast.makeText(this, R.string.kVideoNotReadyYet, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void closeWandView() {
        if (wandsView != null) {
            // The same clear-then-hide order as closeGameResult.
            final HWMGameOverviewWandsView view = wandsView;
            wandsView = null;
            view.hide(() -> mainRelativeLayout.removeView(view));
        }
    }

    /**
     * Saves again a round whose save failed. Its answers are already in the set (read back from
     * the local record), so none are passed.
     */
    @Override
    public void synchronizeSet(HWMSet iSet) {
        final HWMLoader loader = new HWMLoader(this);
        loader.show(R.string.kLoading);
        // The loader stays up until onAfterSaveCompletion, because onImmediateCompletion does
        // nothing here.
        HWMMatchManager.save(match, iSet, null, new HWMIMatchSaver() {
            @Override
            public void onImmediateCompletion() {
            }

            @Override
            public void onAfterSaveCompletion(boolean didSynchronise) {
                loader.dismiss();
                // The save may end after the screen is gone; the loader is dismissed first in
                // either case.
                if (isDestroyed()) {
                    return;
                }
                if (!didSynchronise) {
                    HWMUtility.showAlert(HWMGameOverviewActivity.this, R.string.kError, R.string.kErrorTryLater);
                }
                // The cards are rebuilt on that set's page whether or not the save worked. The
                // result check follows because a successful save may complete the match.
                refresh(iSet.getOrder());
                showGameResultIfDone();
            }
        }, this);
    }

    @Override
    public void showOpponentUserStats(HWMUser iUser) {
        // A null user opens nothing.
        if (iUser != null) {
            HWMLocalCache.getInstance().saveUser(iUser);
            Intent intent = new Intent(this, HWMStatsActivity.class);
            intent.putExtra("comesFromStats", false);
            intent.putExtra("userObjectId", iUser.getUserObjectId());
            // Missing stats, gender or first name are sent as empty strings.
            intent.putExtra("userStats", iUser.hasStats() ? iUser.getStats() : "");
            intent.putExtra("userGender", iUser.hasGender() ? iUser.getGender() : "");
            intent.putExtra("userFirstName", iUser.hasFirstName() ? iUser.getFirstName() : "");
            intent.putExtra("userRankingPoints", iUser.getRankingPoints());
            // Its play-against result is handled in onActivityResult.
            startActivityForResult(intent, HWMConstants.STATS_REQUEST_CODE);
        }
    }

    // Nothing offers sharing: no view calls it.
    @Override
    public void shareOnFacebook() {
    }

    // endregion

    // region MaxAdViewAdListener (the shared MREC shown in the round cards)

    @Override public void onAdLoaded(MaxAd ad) {}
    /**
     * All eight callbacks are empty; the activity is only passed as the listener the round cards
     * need.
     */
    @Override public void onAdDisplayed(MaxAd ad) {}
    @Override public void onAdHidden(MaxAd ad) {}
    @Override public void onAdClicked(MaxAd ad) {}
    @Override public void onAdLoadFailed(String adUnitId, MaxError error) {}
    @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) {}
    @Override public void onAdExpanded(MaxAd ad) {}
    @Override public void onAdCollapsed(MaxAd ad) {}

    // endregion

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HWMConstants.MATCH_SAVE_GAME_OVERVIEW_REFRESH_BRODCAST.equals(intent.getAction())) {
                // A round's save failed: its card now offers to synchronise.
                refresh(intent.getIntExtra("setIndex", pager.getCurrentItem()));
            } else if ("4".equals(intent.getStringExtra("notificationType")) && match.getMatchObjectId() != null
                    && match.getMatchObjectId().equals(intent.getStringExtra("matchId"))) {
                // A push whose notificationType is "4" and whose matchId is this match's id sets
                // the flag. refresh keeps showing it until the chat action clears it.
                hasNewMessage = true;
                chatTopBar.setHasNewMessage(true);
            }
        }
    };
}
