/*
 * Builds the home screen and keeps the current user's matches in three lists: matches to play,
 * matches waiting on the opponent, and finished matches. The layout is a zero-height top strip
 * handed to the window-insets manager, then a pull-to-refresh list whose header is the home header
 * view. loadGames starts two separate pipelines, in-progress and done; each first reads the Parse
 * local datastore and then, from its own callback, the server. Every match goes through
 * checkValidity, and the remote pass counts down those callbacks before it fetches question datas,
 * prunes unused datas and re-pins the local store. The isRetrieving flags let each pipeline defer
 * work that would touch the other's half-built list.
 */
package com.torbenor.fightlist.views.home.home;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.torbenor.fightlist.R;
import com.torbenor.fightlist.adapters.HWMHomeAdapter;
import com.torbenor.fightlist.comparators.HWMMatchComparator;
import com.torbenor.fightlist.enums.HWMMatchState;
import com.torbenor.fightlist.interfaces.HWMIHome;
import com.torbenor.fightlist.interfaces.HWMIValidity;
import com.torbenor.fightlist.managers.HWMDatasManager;
import com.torbenor.fightlist.managers.HWMFontManager;
import com.torbenor.fightlist.managers.HWMRankingManager;
import com.torbenor.fightlist.managers.HWMServerManager;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.managers.HWMUserStatsManager;
import com.torbenor.fightlist.managers.HWMWindowInsetsManager;
import com.torbenor.fightlist.models.HWMDatas;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMQuestion;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMConstants;
import com.torbenor.fightlist.utility.HWMUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class HWMHomeView extends LinearLayout {

    /**
     * Counter labels are created only by initTopBar and stay null until it runs, so every refresh
     * method checks them before use.
     */
    private TextView fightCoinsCounterTextView;
    private TextView fightGemsCounterTextView;

    /**
     * Receives the three match lists through updateMatchs whenever any of them changes.
     */
    private HWMHomeAdapter homeAdapter;
    /**
     * Created in initListView during construction, so it is non-null once the constructor returns;
     * refreshHomeHeaderView relies on that.
     */
    public HWMHomeHeaderView homeHeaderView;

    /**
     * Set when an in-progress load starts, and cleared when the remote pass ends, fails or returns
     * nothing. The done pipeline reads it to decide whether pruning unused datas is safe yet.
     */
    private boolean isRetrievingMatchsInProgress;
    /**
     * Mirror of the flag above for the done pipeline. The in-progress pipeline reads it to choose
     * between inserting automatically given-up matches now or parking them.
     */
    private boolean isRetrievingMatchsDone;
    /**
     * Set just before the batch save of automatically given-up matches and cleared in its
     * callback, whether or not the save succeeded. While it is set, a later batch does not start
     * another save.
     */
    private boolean isSavingMatchsToAutomaticallyGivenUp = false;

    /**
     * Matches where the current user is the current player, or where there is no current player
     * and the user has not yet seen the last set's answer.
     */
    private List<HWMMatch> matchsInProgressToPlay = new ArrayList<>();
    /**
     * Matches whose current player is the opponent user.
     */
    private List<HWMMatch> matchsInProgressToWait = new ArrayList<>();
    /**
     * Finished matches. New ones are inserted at index 0, and the list is re-sorted with
     * HWMMatchComparator after a remote pass that fetched something.
     */
    private List<HWMMatch> matchsDone = new ArrayList<>();
    /**
     * Matches given up automatically while the done pipeline was still running; they are moved to
     * the front of matchsDone once that pipeline finishes.
     */
    private List<HWMMatch> matchsAutomaticallyGivenUp = new ArrayList<>();

    private ListView listView;
    /**
     * Pulling down calls loadGames; each pipeline's final step turns the spinner off.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * May be null; every use in this class checks it first.
     */
    private HWMIHome iHome;

    /**
     * Mutable holder so the anonymous validity callbacks can set a flag; a captured local variable
     * must be effectively final and cannot be reassigned from inside them.
     */
    private class BooleanContainer {
        public boolean value;

        public BooleanContainer(boolean value) {
            this.value = value;
        }
    }

    /**
     * Same trick for the per-pass countdown of validity callbacks.
     */
    private class IntContainer {
        public int value;

        public IntContainer(int value) {
            this.value = value;
        }
    }

    /**
     * Builds the views and then starts loading at once. Both loaders do nothing when there is no
     * Parse current user.
     */
    public HWMHomeView(Context context, HWMIHome iHome) {
        super(context);

        this.iHome = iHome;

        initView();
        loadGames();
    }

    /**
     * Order matters: the inset strip is added before the list, so it sits on top, and the list
     * takes the remaining height through its weight.
     */
    private void initView() {
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addTopBarCutout();
        initListView();
    }

    /**
     * Besides the two counters, also redraws the header's profile part.
     */
    public void refreshTopBarView() {
        if (fightCoinsCounterTextView != null) {
            fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));
        }

        if (fightGemsCounterTextView != null) {
            fightGemsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightGems()));
        }

        if (homeHeaderView != null) {
            homeHeaderView.refreshProfileView();
        }
    }

    /**
     * Calls straight into homeHeaderView without a null check. This holds because initListView
     * always creates it during construction.
     */
    public void refreshHomeHeaderView() {
        homeHeaderView.addBonusButtons();
    }

    /**
     * Builds a 50dp dark bar with two 90dp tappable counters, gems on the left and coins on the
     * right, pushed apart by a weighted spacer. Tapping either one opens the shop page through
     * iHome. On a density-2 screen the bar is 100px tall, each counter 180px wide, and each outer
     * margin 20px.
     */
    private void initTopBar() {
        final float scale = getResources().getDisplayMetrics().density;

        // dp values are turned into pixels by multiplying by the display density and truncating to
        // int.
        final int topBarHeight = (int)(50 * scale);
        final int counterWidth = (int)(90 * scale);
        final int spaceBetweenCounters = (int)(10 * scale);

        final LinearLayout linearLayoutTopBar = new LinearLayout(getContext());
        linearLayoutTopBar.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutTopBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));
        addView(linearLayoutTopBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight));

        final RelativeLayout relativeLayoutRevelationsCounter = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParamsRevelationsCounter = new LinearLayout.LayoutParams(counterWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsRevelationsCounter.setMargins(spaceBetweenCounters,0,0,0);
        // Sound effects are turned off on the counter, so its tap gives no click sound.
        relativeLayoutRevelationsCounter.setSoundEffectsEnabled(false);
        relativeLayoutRevelationsCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iHome != null) {
                    iHome.showPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop);
                }
            }
        });
        linearLayoutTopBar.addView(relativeLayoutRevelationsCounter, layoutParamsRevelationsCounter);

        // The icon and the label below both fill the same RelativeLayout, so the label is drawn on
        // top of the icon.
        final ImageView imageViewRevelationsCounterIcon = new ImageView(getContext());
        imageViewRevelationsCounterIcon.setImageResource(R.drawable.icrevelationscounter);
        RelativeLayout.LayoutParams layoutParamsRevelationsCounterIcon = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsRevelationsCounterIcon.setMargins(0,(int)(5 * scale),0,(int)(1 * scale));
        relativeLayoutRevelationsCounter.addView(imageViewRevelationsCounterIcon, layoutParamsRevelationsCounterIcon);

        // setTextSize(float) treats this value as sp.
        int fontSize = 15;

        fightGemsCounterTextView = new TextView(getContext());
        fightGemsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightGems()));
        fightGemsCounterTextView.setTextSize(fontSize);
        // The 18dp left padding shifts the centred number to the right, off the left part of the
        // icon drawn underneath.
        fightGemsCounterTextView.setPadding((int)(18 * scale), 0, 0, 0);
        fightGemsCounterTextView.setGravity(Gravity.CENTER);
        fightGemsCounterTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        fightGemsCounterTextView.setTypeface(HWMFontManager.getTypeface(getContext(),"fonts/BrandonText-Medium.otf"));

        RelativeLayout.LayoutParams layoutParamsRevelationsCounterTextView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsRevelationsCounterTextView.bottomMargin = (int)(2 * scale);
        relativeLayoutRevelationsCounter.addView(fightGemsCounterTextView, layoutParamsRevelationsCounterTextView);

        // Zero width with weight 1 lets the spacer take all free width, which pins the coins
        // counter to the right edge.
        final LinearLayout linearLayoutMiddleSpace = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParamsMiddleSpace = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        linearLayoutTopBar.addView(linearLayoutMiddleSpace, layoutParamsMiddleSpace);

        final RelativeLayout relativeLayoutCoinsCounter = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParamsCoinsCounter = new LinearLayout.LayoutParams(counterWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsCoinsCounter.setMargins(0,0,spaceBetweenCounters,0);
        relativeLayoutCoinsCounter.setSoundEffectsEnabled(false);
        relativeLayoutCoinsCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iHome != null) {
                    iHome.showPage(HWMHomeTabbar.HWMHomeTabbarPage.HWMHomeTabbarShop);
                }
            }
        });
        linearLayoutTopBar.addView(relativeLayoutCoinsCounter, layoutParamsCoinsCounter);

        final ImageView imageViewCoinsCounterIcon = new ImageView(getContext());
        imageViewCoinsCounterIcon.setImageResource(R.drawable.iccoinscounter);
        RelativeLayout.LayoutParams layoutParamsCoinsCounterIcon = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsCoinsCounterIcon.setMargins(0,(int)(5 * scale),0,(int)(1 * scale));
        relativeLayoutCoinsCounter.addView(imageViewCoinsCounterIcon, layoutParamsCoinsCounterIcon);

        fightCoinsCounterTextView = new TextView(getContext());
        fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));
        fightCoinsCounterTextView.setTextSize(fontSize);
        fightCoinsCounterTextView.setPadding((int)(18 * scale), 0, 0, 0);
        fightCoinsCounterTextView.setGravity(Gravity.CENTER);
        fightCoinsCounterTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        fightCoinsCounterTextView.setTypeface(HWMFontManager.getTypeface(getContext(),"fonts/BrandonText-Medium.otf"));

        RelativeLayout.LayoutParams layoutParamsCoinsCounterTextView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsCoinsCounterTextView.bottomMargin = (int)(2 * scale);
        relativeLayoutCoinsCounter.addView(fightCoinsCounterTextView, layoutParamsCoinsCounterTextView);
    }

    /**
     * Same counter refresh as refreshTopBarView, without touching the header.
     */
    public void updateTopBarTextViews() {
        if (fightGemsCounterTextView != null) {
            fightGemsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightGems()));
        }
        if (fightCoinsCounterTextView != null) {
            fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));
        }
    }

    public void refreshProfileView() {
        if (homeHeaderView != null) {
            homeHeaderView.refreshProfileView();
        }
    }

    /**
     * The strip starts at zero height. Its size is left to HWMWindowInsetsManager, which receives
     * it through registerTopView.
     */
    private void addTopBarCutout() {
        final LinearLayout linearLayoutTop = new LinearLayout(getContext());
        addView(linearLayoutTop, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        HWMWindowInsetsManager.getInstance().registerTopView(linearLayoutTop);
    }

    /**
     * The refresh layout gets height 0 and weight 1, so it fills whatever height is left below the
     * inset strip. The header is added before setAdapter, as older ListView versions require.
     */
    private void initListView() {
        homeAdapter = new HWMHomeAdapter(getContext(), iHome);

        swipeRefreshLayout = new SwipeRefreshLayout(getContext());
        LinearLayout.LayoutParams layoutParamsSwipeRefreshLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        swipeRefreshLayout.setLayoutParams(layoutParamsSwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGames();
            }
        });
        addView(swipeRefreshLayout);

        listView = new ListView(getContext());
        // Turning clipping off lets row content draw beyond the row bounds.
        listView.setClipChildren(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        homeHeaderView = new HWMHomeHeaderView(getContext(), iHome);
        listView.addHeaderView(homeHeaderView);
        listView.setAdapter(homeAdapter);
        // Height 0 together with a null divider removes the separator lines between rows.
        listView.setDividerHeight(0);
        listView.setDivider(null);
        swipeRefreshLayout.addView(listView);
    }

    /**
     * Both pipelines start from their local pass; each one chains to its own remote pass.
     * Pull-to-refresh calls this too, and both pipelines then run at the same time.
     */
    public void loadGames() {
        getMatchsInProgress(true);
        getMatchsDone(true);
    }

    /**
     * With local=true, queries the datastore for matches where the user is user1 in the playing
     * state or user2 in the playing state. With local=false, calls the cloud function. Both paths
     * end in didRetrieveMatchsInProgress, except a failed or empty remote call, which is handled
     * here.
     */
    private void getMatchsInProgress(final boolean local) {
        final HWMUser currentUser = HWMUser.getParseCurrentUser();

        if (currentUser != null) {
            // Set before the local and the remote branch alike. It is cleared when the remote pass
            // ends.
            isRetrievingMatchsInProgress = true;

            if (local) {
                ParseQuery<HWMMatch> query1 = ParseQuery.getQuery(HWMMatch.class);
                query1.whereEqualTo("user1", currentUser);
                query1.whereEqualTo("user1State", HWMMatchState.HWMMatchPlaying.value);

                ParseQuery<HWMMatch> query2 = ParseQuery.getQuery(HWMMatch.class);
                query2.whereEqualTo("user2", currentUser);
                query2.whereEqualTo("user2State", HWMMatchState.HWMMatchPlaying.value);

                // ParseQuery.or combines the two queries, so a match qualifies from either side.
                List<ParseQuery<HWMMatch>> queries = Arrays.asList(query1, query2);

                ParseQuery<HWMMatch> mainQuery = ParseQuery.or(queries);

                // Newest updatedAt first. The include calls load both users and, for each of the
                // five sets, its question and that question's filter together with the match.
                mainQuery.fromLocalDatastore();
                mainQuery.orderByDescending("updatedAt");
                mainQuery.include("user1");
                mainQuery.include("user2");
                mainQuery.include("firstSet.question.filter");
                mainQuery.include("secondSet.question.filter");
                mainQuery.include("thirdSet.question.filter");
                mainQuery.include("fourthSet.question.filter");
                mainQuery.include("fifthSet.question.filter");
                mainQuery.findInBackground(new FindCallback<HWMMatch>() {
                    public void done(List<HWMMatch> matchs, ParseException e) {
                        didRetrieveMatchsInProgress(local, matchs, e);
                    }
                });
            } else {
                // The cloud function takes an empty parameter map and returns a list of Objects.
                // The code treats the first element as a Date and the rest as matches.
                ParseCloud.callFunctionInBackground("getMatchsInProgress", new HashMap<String, String>(), new FunctionCallback<List<Object>>() {
                    public void done(List<Object> matchs, ParseException e) {
                        // An empty list is handled like an error. The lists keep their local
                        // content, didRetrieveMatchsInProgress is not called, and only the flag is
                        // cleared.
                        if (e == null && matchs != null && !matchs.isEmpty()) {
                            // First element is the server date
                            Date serverDate = (Date)matchs.get(0);
                            HWMServerManager.getInstance().updateServerDate(serverDate);
                            // Removing the date leaves only matches. The double cast is unchecked,
                            // so a non-match element would only fail later, at its first use as
                            // HWMMatch.
                            matchs.remove(0);
                            didRetrieveMatchsInProgress(local, (List<HWMMatch>)(List<?>)matchs, null);
                        } else {
                            isRetrievingMatchsInProgress = false;

                            if (e != null) {
                                int code = e.getCode();

                                // Invalid session token
                                if (code == 209) {
                                    if (iHome != null) {
                                        iHome.logoutUser(true);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Merges a batch of in-progress matches into the two lists. A local batch replaces both lists.
     * A remote batch first drops every non-bot match and keeps bot matches. Each match is then
     * validated and classified in its callback. The remote pass ends with a countdown-driven final
     * step; the local pass ends by starting the remote pass.
     */
    private void didRetrieveMatchsInProgress(final boolean local, List<HWMMatch> matchs, ParseException e) {
        final HWMUser currentUser = HWMUser.getParseCurrentUser();

        if (currentUser != null && e == null) {
            Log.d("getMatchsInProgress", matchs.size() + " matchs retrieved " + (local ? "(local)" : "(remote)"));

            // Update local questions played for new matchs
            List<HWMMatch> allMatchsInProgress = new ArrayList<>(matchsInProgressToPlay);
            allMatchsInProgress.addAll(matchsInProgressToWait);

            updateLocalQuestionsPlayed(allMatchsInProgress, matchs);

            // Init current opponents if they haven't been loaded yet
            final boolean shouldInitCurrentOpponents = (HWMUserManager.getInstance().getCurrentOpponents() == null);

            // Remove matchs not against bots before adding remote matchs
            if (!local) {
                // Bot matches stay in the lists through a remote refresh; only the other matches
                // are replaced by the server's result.
                List<HWMMatch> matchsToDelete = new ArrayList<>();

                for (HWMMatch match : matchsInProgressToPlay) {
                    if (!match.isAgainstBotUser()) {
                        matchsToDelete.add(match);
                    }
                }

                matchsInProgressToPlay.removeAll(matchsToDelete);

                matchsToDelete.clear();

                for (HWMMatch match : matchsInProgressToWait) {
                    if (!match.isAgainstBotUser()) {
                        matchsToDelete.add(match);
                    }
                }

                matchsInProgressToWait.removeAll(matchsToDelete);
            } else {
                // Remove all matchs when retrieving local matchs
                matchsInProgressToPlay.clear();
                matchsInProgressToWait.clear();
            }

            // Check validity of matchs
            final List<String> datasToFetch = new ArrayList<>();
            final List<HWMMatch> matchsToSaveAfterAutomaticGiveUp = new ArrayList<>();
            final BooleanContainer atLeastOneMatchHasBeenFetched = new BooleanContainer(false);
            // The countdown starts at the batch size, and each remote callback subtracts one. For
            // 3 matches, the final step runs on the third callback to complete, in whatever order
            // they complete. With 0 matches it never runs, which is why the empty remote case is
            // handled just below.
            final IntContainer nMatchToCheck = new IntContainer(matchs.size());

            // An empty remote batch has no callbacks to finish the pass, so its flag is cleared
            // and pruning is done here.
            if (!local && matchs.isEmpty()) {
                isRetrievingMatchsInProgress = false;

                if (!isRetrievingMatchsDone) {
                    removeUnusedDatasInfos();
                }
            }

            for (final HWMMatch match : matchs) {
                // Callbacks may run after the immediate refresh that follows this loop. Matches
                // they add appear on screen when the final step calls
                // matchInProgressHasBeenRetrieved, which it does only if some match reported
                // isFetched.
                match.checkValidity(new HWMIValidity() {
                    @Override
                    public void onCompletion(boolean isValid, boolean isFetched, boolean shouldAutomaticallyGiveUp) {
                        if (isValid) {
                            // Runs only for valid matches. Invalid ones are not listed, but they
                            // still count down in a remote pass.
                            match.restoreCoherency();

                            // Add answers of opponent if needed
                            if (local && match.addOpponentAnswersIfNeeded(getContext())) {
                                match.pinInBackground();
                            }

                            // Compare states - Check if user need to automatically give up
                            if (!local && shouldAutomaticallyGiveUp) {
                                match.giveUpAutomatically(getContext());
                                match.pinInBackground();

                                matchsToSaveAfterAutomaticGiveUp.add(match);
                            } else {
                                HWMUser currentPlayer = match.getCurrentPlayer();
                                HWMUser opponentPlayer = match.getOpponentUser();
                                // Users are compared by reference with ==. Example: currentPlayer
                                // null, both users set, last set answer not yet seen: the match
                                // goes to the to-play list.
                                if ((currentPlayer == currentUser) || ((match.getUser1() != null) && (match.getUser2() != null) && (currentPlayer == null) && !match.hasCurrentUserSeeLastSetAnswer())) {
                                    matchsInProgressToPlay.add(match);
                                } else {
                                    // If currentPlayer is null and getOpponentUser also returns
                                    // null, the two compare equal and the match goes to the wait
                                    // list.
                                    if (currentPlayer == opponentPlayer) {
                                        matchsInProgressToWait.add(match);
                                    } else {
                                        // Match is done
                                        match.setCurrentUserState(HWMMatchState.HWMMatchDone);
                                        match.pinInBackground();
                                        match.saveMatchInBackground();
                                    }
                                }

                                // Runs for the wait and done cases as well, not only for to-play
                                // matches.
                                if (shouldInitCurrentOpponents) {
                                    HWMUserManager.getInstance().addCurrentOpponent(match);
                                }

                                if (isFetched) {
                                    atLeastOneMatchHasBeenFetched.value = true;
                                }
                            }

                            // Collect datas to fetch
                            for (HWMSet set : match.getArrayOfSets()) {
                                if (set == null || !set.shouldFetchDatas()) {
                                    continue;
                                }

                                HWMQuestion question = set.getQuestion();
                                if (question != null) {
                                    HWMDatas datas = question.getDatas();
                                    if (datas != null) {
                                        datasToFetch.add(datas.getObjectId());
                                    }
                                }
                            }
                        }

                        // A local pass has no final step. The remote pass that follows it does the
                        // fetching, pruning and saving.
                        if (!local) {
                            nMatchToCheck.value -= 1;

                            if (nMatchToCheck.value == 0) {
                                // Fetch datas of the checked matchs
                                fetchDatas(datasToFetch, 500);

                                isRetrievingMatchsInProgress = false;

                                // No need to remove unused matchs if currently retrieving matchs done that might be in use
                                if (!isRetrievingMatchsDone) {
                                    removeUnusedDatasInfos();
                                }

                                if (matchsToSaveAfterAutomaticGiveUp.size() > 0) {
                                    // Cleared first, so parked matches from an earlier in-progress
                                    // pass that were never flushed are dropped.
                                    matchsAutomaticallyGivenUp.clear();

                                    // Move matchs automatically given up to matchs done
                                    for (HWMMatch match : matchsToSaveAfterAutomaticGiveUp) {
                                        // Add match to done matchs (immediately if retrieving matchs done is finished or whenever it is finished)
                                        if (isRetrievingMatchsDone) {
                                            matchsAutomaticallyGivenUp.add(match);
                                        } else {
                                            insertMatchDone(match, false);
                                        }
                                    }

                                    // Refresh matchs done if some matchs have been inserted directly
                                    if ((matchsAutomaticallyGivenUp.size() != matchsToSaveAfterAutomaticGiveUp.size())) {
                                        matchDoneHasBeenRetrieved(false);
                                    }

                                    // Do not save multiple times
                                    if (!isSavingMatchsToAutomaticallyGivenUp) {
                                        isSavingMatchsToAutomaticallyGivenUp = true;

                                        // On success, each match that needs ranking and stats, and
                                        // has not computed them for this user, is marked as
                                        // computed before the stats and ranking managers run. On
                                        // failure nothing is computed.
                                        ParseObject.saveAllInBackground(matchsToSaveAfterAutomaticGiveUp, new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    for (HWMMatch match : matchsToSaveAfterAutomaticGiveUp) {
                                                        if (!match.shouldComputeRankingAndStats()) {
                                                            continue;
                                                        }

                                                        boolean hasComputedRankingAndStats = match.hasComputedRankingAndStats(currentUser);
                                                        if (!hasComputedRankingAndStats) {
                                                            match.setHasComputedRankingAndStats(currentUser, true);

                                                            HWMUserStatsManager.getInstance().getStatsFromMatchDone(match, true, getContext(), false);
                                                            HWMRankingManager.getInstance().updateRanking(match, true, false);
                                                        }
                                                    }
                                                }

                                                isSavingMatchsToAutomaticallyGivenUp = false;
                                            }
                                        });
                                    }
                                }

                                // Refresh matchs in progress if at least one match has been fetched
                                if (atLeastOneMatchHasBeenFetched.value) {
                                    matchInProgressHasBeenRetrieved();
                                }
                            }
                        }
                    }
                });
            }

            // Sorts the in-progress lists and shows them now. For a local batch this is the only
            // refresh.
            matchInProgressHasBeenRetrieved();

            // Unpin old matchs and pin new matchs if matchs have been retrieved remotely
            if (!local) {
                // Only the remote result is pinned. Locally stored non-bot in-progress matches
                // that are not in it get unpinned.
                unpinPreviousMatchsInProgressAndPinNewMatchs(matchs);
            }
        } else {
            // Runs on a query error or when no user is logged in.
            Log.d("getMatchsInProgress", "Error : " + e.getMessage());

            if (local) {
                // After a local error, all non-bot in-progress matches in the datastore are
                // unpinned, and nothing new is pinned.
                unpinPreviousMatchsInProgressAndPinNewMatchs(new ArrayList<HWMMatch>());
            }
        }

        // Continue retrieval of matchs if local
        if (local) {
            // Chaining here starts the remote pass only after the local lists have been built.
            // Only the remote pass stops the spinner at this point.
            getMatchsInProgress(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /*
     * Fetch datas from the server, at most datasPerFetch of them
     */
    private void fetchDatas(List<String> datas, int datasPerFetch) {
        // Sends one background query for HWMDatas whose objectId is in the list, capped at
        // datasPerFetch results, and hands them to HWMDatasManager. Query errors are ignored, and
        // an empty list sends no query. With 600 ids and a limit of 500, at most 500 are returned.
        Log.d("fetchDatas", "Fetching " + String.valueOf(datas.size()) + " datas with limit " + String.valueOf(datasPerFetch));

        if (datas.size() > 0) {
            ParseQuery<HWMDatas> query = ParseQuery.getQuery(HWMDatas.class);
            query.setLimit(datasPerFetch);
            query.whereContainedIn("objectId", datas);
            query.findInBackground(new FindCallback<HWMDatas>() {
                @Override
                public void done(List<HWMDatas> objects, ParseException e) {
                    if (e == null) {
                        HWMDatasManager.getInstance().add(objects);
                    }
                }
            });
        }
    }

    /*
     * Remove datas infos from HWMDatasManager that are not being used
     */
    private void removeUnusedDatasInfos() {
        // Gather matchs in progress and matchs done
        List<HWMMatch> matchs = new ArrayList<>(matchsInProgressToPlay);
        // Every set of every listed match counts, including sets whose datas did not need
        // fetching. A list that has just been cleared and only partly refilled would lead to datas
        // being dropped, so callers skip this while the other pipeline is running.
        matchs.addAll(matchsInProgressToWait);
        matchs.addAll(matchsDone);

        // Store Ids of datas that are still used
        List<String> datas = new ArrayList<>();

        for (HWMMatch match : matchs) {
            for (HWMSet set : match.getArrayOfSets()) {
                if (set == null) {
                    continue;
                }

                HWMQuestion question = set.getQuestion();
                if (question != null) {
                    HWMDatas questionDatas = question.getDatas();
                    if (questionDatas != null) {
                        datas.add(questionDatas.getObjectId());
                    }
                }
            }
        }

        // Remove unused datas
        HWMDatasManager.getInstance().removeUnusedDatas(datas);
    }

    /**
     * Same two-pass shape as the in-progress loader, but one query serves both passes: local reads
     * the datastore, remote goes to the server. Validated matches are appended to matchsDone. The
     * remote pass's final step flushes parked give-ups. Only the 10 newest by updatedAt are
     * requested.
     */
    public void getMatchsDone(final boolean local) {
        final HWMUser currentUser = HWMUser.getParseCurrentUser();
        final int nMatchsToRetrieve = 10;

        if (currentUser != null) {
            ParseQuery<HWMMatch> query1 = ParseQuery.getQuery(HWMMatch.class);
            query1.whereEqualTo("user1", currentUser);
            // A finished match is in any one of three states: done, given up, or automatically
            // given up.
            query1.whereContainedIn("user1State",
                    Arrays.asList(HWMMatchState.HWMMatchDone.value,
                            HWMMatchState.HWMMatchDoneGiveUp.value,
                            HWMMatchState.HWMMatchDoneAutomaticGiveUp.value));

            ParseQuery<HWMMatch> query2 = ParseQuery.getQuery(HWMMatch.class);
            query2.whereEqualTo("user2", currentUser);
            query2.whereContainedIn("user2State",
                    Arrays.asList(HWMMatchState.HWMMatchDone.value,
                            HWMMatchState.HWMMatchDoneGiveUp.value,
                            HWMMatchState.HWMMatchDoneAutomaticGiveUp.value));

            List<ParseQuery<HWMMatch>> queries = Arrays.asList(query1, query2);

            ParseQuery<HWMMatch> mainQuery = ParseQuery.or(queries);

            if (local) {
                mainQuery.fromLocalDatastore();
            }

            mainQuery.orderByDescending("updatedAt");

            // Do not retrieve too much matchs
            mainQuery.setLimit(nMatchsToRetrieve);

            mainQuery.include("user1");
            mainQuery.include("user2");
            mainQuery.include("firstSet.question.filter");
            mainQuery.include("secondSet.question.filter");
            mainQuery.include("thirdSet.question.filter");
            mainQuery.include("fourthSet.question.filter");
            mainQuery.include("fifthSet.question.filter");

            // Set only when a user is logged in. It is cleared when the remote pass ends.
            isRetrievingMatchsDone = true;

            mainQuery.findInBackground(new FindCallback<HWMMatch>() {
                public void done(List<HWMMatch> matchs, ParseException e) {
                    if (e == null) {
                        Log.d("getMatchsDone", matchs.size() + " matchs retrieved " + (local ? "(local)" : "(remote)"));

                        // Remote: keep bot matches, replace the rest. Local: start from an empty
                        // list.
                        if (!local) {
                            List<HWMMatch> matchsToDelete = new ArrayList<>();

                            for (HWMMatch match : matchsDone) {
                                if (!match.isAgainstBotUser()) {
                                    matchsToDelete.add(match);
                                }
                            }

                            matchsDone.removeAll(matchsToDelete);
                        } else {
                            matchsDone.clear();
                        }

                        // Check validity of matchs
                        final List<String> datasToFetch = new ArrayList<>();
                        final IntContainer nMatchToCheck = new IntContainer(matchs.size());
                        final BooleanContainer atLeastOneMatchHasBeenFetched = new BooleanContainer(false);

                        // Sort array of matchs done before checking validity to make insertion directly good
                        matchs.sort(new HWMMatchComparator());

                        for (final HWMMatch match : matchs) {
                            match.checkValidity(new HWMIValidity() {
                                @Override
                                public void onCompletion(boolean isValid, boolean isFetched, boolean shouldAutomaticallyGiveUp) {
                                    if (isValid) {
                                        match.restoreCoherency();
                                        matchsDone.add(match);

                                        if (isFetched) {
                                            atLeastOneMatchHasBeenFetched.value = true;
                                        }

                                        // Collect datas to fetch
                                        for (HWMSet set : match.getArrayOfSets()) {
                                            if (set == null || !set.shouldFetchDatas()) {
                                                continue;
                                            }

                                            HWMQuestion question = set.getQuestion();
                                            if (question != null) {
                                                HWMDatas datas = question.getDatas();
                                                if (datas != null) {
                                                    datasToFetch.add(datas.getObjectId());
                                                }
                                            }
                                        }
                                    }

                                    if (!local) {
                                        nMatchToCheck.value -= 1;

                                        if (nMatchToCheck.value == 0) {
                                            // Fetch only a few datas of the checked matchs
                                            fetchDatas(datasToFetch, 50);

                                            isRetrievingMatchsDone = false;

                                            // No need to remove unused matchs if currently retrieving matchs in progress that might be in use
                                            if (!isRetrievingMatchsInProgress) {
                                                removeUnusedDatasInfos();
                                            }

                                            if (atLeastOneMatchHasBeenFetched.value) {
                                                // A re-sort is needed only when some callback
                                                // completed after a fetch and was appended out of
                                                // order.
                                                Collections.sort(matchsDone, new HWMMatchComparator());
                                            }

                                            // Parked give-ups go to the front without an adapter
                                            // update. The list is shown again only if something
                                            // was fetched.
                                            if (matchsAutomaticallyGivenUp.size() > 0) {
                                                for (HWMMatch match : matchsAutomaticallyGivenUp) {
                                                    insertMatchDone(match, false);
                                                }

                                                matchsAutomaticallyGivenUp.clear();
                                            }

                                            if (atLeastOneMatchHasBeenFetched.value) {
                                                matchDoneHasBeenRetrieved(false);
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        // Shows matchsDone right away. Passing local keeps the latest-opponents
                        // update for the remote pass.
                        matchDoneHasBeenRetrieved(local);

                        // Unpin old matchs and pin new matchs if matchs have been retrieved remotely
                        if (!local) {
                            // Locally stored non-bot done matches not in this remote batch of at
                            // most 10 are unpinned, so the datastore keeps only these plus bot
                            // matches.
                            unpinPreviousMatchsDoneAndPinNewMatchs(matchs);
                        }
                    } else {
                        Log.d("getMatchsDone", "Error : " + e.getMessage());

                        if (local) {
                            unpinPreviousMatchsDoneAndPinNewMatchs(new ArrayList<HWMMatch>());
                        }
                    }

                    // Continue retrieval of matchs if local
                    if (local) {
                        getMatchsDone(false);
                    } else {
                        // On an error or an empty result, no countdown step will run, so its
                        // clean-up happens here. Pruning needs a successful query and an idle
                        // in-progress pipeline. Parked give-ups are flushed and shown.
                        if (e != null || matchs.isEmpty()) {
                            isRetrievingMatchsDone = false;

                            if (e == null && !isRetrievingMatchsInProgress) {
                                removeUnusedDatasInfos();
                            }

                            if (matchsAutomaticallyGivenUp.size() > 0) {
                                for (HWMMatch match : matchsAutomaticallyGivenUp) {
                                    insertMatchDone(match, false);
                                }

                                matchsAutomaticallyGivenUp.clear();
                                matchDoneHasBeenRetrieved(false);
                            }
                        }

                        // The remote pass always stops the spinner, whatever the outcome.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * Only the two in-progress lists are sorted; matchsDone keeps its current order. Opponents are
     * registered before the adapter is updated.
     */
    private void matchInProgressHasBeenRetrieved() {
        Collections.sort(matchsInProgressToPlay, new HWMMatchComparator());
        Collections.sort(matchsInProgressToWait, new HWMMatchComparator());

        addOpponentUsers(matchsInProgressToPlay);
        addOpponentUsers(matchsInProgressToWait);

        updateAdapterMatchs();

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * No sorting here. The latest opponents are updated only from remote data. All three lists are
     * pushed to the adapter.
     */
    private void matchDoneHasBeenRetrieved(boolean local) {
        addOpponentUsers(matchsDone);

        if (!local) {
            HWMUserManager.getInstance().updateLatestOpponentsForMatchs(matchsDone);
        }

        updateAdapterMatchs();

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Matches without an opponent user are skipped.
     */
    private void addOpponentUsers(List<HWMMatch> matchs) {
        HWMUserManager userManager = HWMUserManager.getInstance();

        for (HWMMatch match : matchs) {
            HWMUser opponentUser = match.getOpponentUser();
            if (opponentUser != null) {
                userManager.addUser(opponentUser);
            }
        }
    }

    private void updateAdapterMatchs() {
        // Passes the three field lists themselves, not copies made here.
        homeAdapter.updateMatchs(matchsInProgressToPlay, matchsInProgressToWait, matchsDone);
    }

    /**
     * Reads every locally stored playing match of this user, with no limit. It unpins those that
     * are neither in newMatchs (by equals) nor against a bot, then pins newMatchs. The pin starts
     * from the unpin callback whatever its outcome. If the local query fails, nothing is unpinned
     * or pinned.
     */
    public void unpinPreviousMatchsInProgressAndPinNewMatchs(final List<HWMMatch> newMatchs) {
        final HWMUser currentUser = HWMUser.getParseCurrentUser();

        if (currentUser != null) {
            ParseQuery<HWMMatch> query1 = ParseQuery.getQuery(HWMMatch.class);
            query1.whereEqualTo("user1", currentUser);
            query1.whereEqualTo("user1State", HWMMatchState.HWMMatchPlaying.value);

            ParseQuery<HWMMatch> query2 = ParseQuery.getQuery(HWMMatch.class);
            query2.whereEqualTo("user2", currentUser);
            query2.whereEqualTo("user2State", HWMMatchState.HWMMatchPlaying.value);

            List<ParseQuery<HWMMatch>> queries = Arrays.asList(query1, query2);

            ParseQuery<HWMMatch> mainQuery = ParseQuery.or(queries);

            mainQuery.fromLocalDatastore();

            mainQuery.include("user1");
            mainQuery.include("user2");
            mainQuery.include("firstSet.question.filter");
            mainQuery.include("secondSet.question.filter");
            mainQuery.include("thirdSet.question.filter");
            mainQuery.include("fourthSet.question.filter");
            mainQuery.include("fifthSet.question.filter");

            mainQuery.findInBackground(new FindCallback<HWMMatch>() {
                public void done(List<HWMMatch> matchs, ParseException e) {
                    if (e == null) {
                        List<HWMMatch> matchsToUnpin = new ArrayList<>(matchs);
                        matchsToUnpin.removeAll(newMatchs);
                        // Bot matches are never unpinned by this method.
                        for (HWMMatch match : matchs) {
                            if (match.isAgainstBotUser()) {
                                matchsToUnpin.remove(match);
                            }
                        }

                        ParseObject.unpinAllInBackground(matchsToUnpin, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                ParseObject.pinAllInBackground(newMatchs);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same as the in-progress version, applied to the three finished states. Example: 14 pinned
     * finished non-bot matches and a remote batch of 10 of them: the other 4 are unpinned.
     */
    private void unpinPreviousMatchsDoneAndPinNewMatchs(final List<HWMMatch> newMatchs) {
        final HWMUser currentUser = HWMUser.getParseCurrentUser();

        if (currentUser != null) {
            ParseQuery<HWMMatch> query1 = ParseQuery.getQuery(HWMMatch.class);
            query1.whereEqualTo("user1", currentUser);
            query1.whereContainedIn("user1State",
                    Arrays.asList(HWMMatchState.HWMMatchDone.value,
                            HWMMatchState.HWMMatchDoneGiveUp.value,
                            HWMMatchState.HWMMatchDoneAutomaticGiveUp.value));

            ParseQuery<HWMMatch> query2 = ParseQuery.getQuery(HWMMatch.class);
            query2.whereEqualTo("user2", currentUser);
            query2.whereContainedIn("user2State",
                    Arrays.asList(HWMMatchState.HWMMatchDone.value,
                            HWMMatchState.HWMMatchDoneGiveUp.value,
                            HWMMatchState.HWMMatchDoneAutomaticGiveUp.value));

            List<ParseQuery<HWMMatch>> queries = Arrays.asList(query1, query2);

            ParseQuery<HWMMatch> mainQuery = ParseQuery.or(queries);

            mainQuery.fromLocalDatastore();

            mainQuery.include("user1");
            mainQuery.include("user2");
            mainQuery.include("firstSet.question.filter");
            mainQuery.include("secondSet.question.filter");
            mainQuery.include("thirdSet.question.filter");
            mainQuery.include("fourthSet.question.filter");
            mainQuery.include("fifthSet.question.filter");

            mainQuery.findInBackground(new FindCallback<HWMMatch>() {
                public void done(List<HWMMatch> matchs, ParseException e) {
                    if (e == null) {
                        List<HWMMatch> matchsToUnpin = new ArrayList<>(matchs);
                        matchsToUnpin.removeAll(newMatchs);
                        for (HWMMatch match : matchs) {
                            if (match.isAgainstBotUser()) {
                                matchsToUnpin.remove(match);
                            }
                        }

                        ParseObject.unpinAllInBackground(matchsToUnpin, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                ParseObject.pinAllInBackground(newMatchs);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Only matches in newMatchs that are absent from oldMatchs (by equals) are recorded. Nothing
     * is written when there are none.
     */
    private void updateLocalQuestionsPlayed(List<HWMMatch> oldMatchs, List<HWMMatch> newMatchs) {
        List<HWMMatch> newMatchsToUpdate = new ArrayList<>(newMatchs);

        // Remove existing matchs
        newMatchsToUpdate.removeAll(oldMatchs);

        // Save ids of datas played in user preferences
        if (newMatchsToUpdate.size() > 0) {
            updateLocalDatasPlayed(newMatchsToUpdate);
        }
    }

    /**
     * Loads the stored JSON array of data ids, registers each match as a current opponent, and
     * appends each set's data id unless already present. It trims the oldest ids and saves once.
     * Any exception, such as malformed JSON, is logged and nothing is saved.
     */
    private void updateLocalDatasPlayed(List<HWMMatch> matchs) {
        try {
            List<String> datasPlayed = new ArrayList<>();

            String localData = HWMUserPreferences.getInstance().getString("LOCAL_DATAS_PLAYED");
            if (localData != null && !localData.isEmpty()) {
                JSONArray jsonArray = new JSONArray(localData);

                for (int i = 0; i < jsonArray.length(); ++i) {
                    String objectId = jsonArray.optString(i);

                    if (objectId != null) {
                        datasPlayed.add(objectId);
                    }
                }
            }

            for (HWMMatch match : matchs) {
                // Add opponent
                HWMUserManager.getInstance().addCurrentOpponent(match);

                // Add datas
                final int maxRemainingDatasIds = HWMConstants.LOCAL_DATAS_PLAYED_MAX;
                // When the list has reached the cap M, it removes the larger of the excess and 5
                // from the front, where the oldest ids sit. At exactly M entries the excess is 0,
                // so 5 are removed; at M+8 entries, 8 are removed. The check runs before this
                // match's ids are appended.
                final int maxDeleteDatasIds = 5;

                int nDatasPlayed = datasPlayed.size();

                if (nDatasPlayed >= maxRemainingDatasIds) {
                    int nDeleteDatasIds = nDatasPlayed - maxRemainingDatasIds;
                    int nRemoveDatasIds = Math.max(nDeleteDatasIds, maxDeleteDatasIds);
                    datasPlayed.subList(0, nRemoveDatasIds).clear();
                }

                for (HWMSet set : match.getArrayOfSets()) {
                    if (set == null) {
                        continue;
                    }

                    HWMQuestion question = set.getQuestion();
                    if (question != null) {
                        HWMDatas datas = question.getDatas();
                        if (datas != null) {
                            String objectId = datas.getObjectId();
                            if (!datasPlayed.contains(objectId)) {
                                datasPlayed.add(objectId);
                            }
                        }
                    }
                }
            }

            // Written once, after all matches have been processed.
            HWMUserPreferences.getInstance().saveString("LOCAL_DATAS_PLAYED", (new JSONArray(datasPlayed)).toString());
        } catch (Exception e) {
              Log.d("FightList", e.toString());
        }
    }

    /**
     * Uses the same classification as the loader, but a match that fits neither list is ignored
     * rather than marked done.
     */
    public void insertMatchInProgress(HWMMatch match) {
        HWMUser currentPlayer = match.getCurrentPlayer();
        HWMUser currentUser = HWMUser.getParseCurrentUser();

        if ((currentPlayer == currentUser) || ((match.getUser1() != null) && (match.getUser2() != null) && (currentPlayer == null) && !match.hasCurrentUserSeeLastSetAnswer())) {
            insertMatchInProgressToPlay(match);
        } else if (currentPlayer == match.getOpponentUser()) {
            insertMatchInProgressToWait(match);
        }
    }

    /**
     * Matches already present, as judged by HWMUtility.indexOfMatch, are left alone, and their
     * datas are not recorded again. New ones go to the top and are recorded as played.
     */
    private void insertMatchInProgressToPlay(HWMMatch match) {
        int indexExisting = HWMUtility.indexOfMatch(match, matchsInProgressToPlay);

        if (indexExisting == -1) {
            matchsInProgressToPlay.add(0, match);
            updateLocalDatasPlayed(Arrays.asList(match));
            updateAdapterMatchs();
        }
    }

    private void insertMatchInProgressToWait(HWMMatch match) {
        int indexExisting = HWMUtility.indexOfMatch(match, matchsInProgressToWait);

        if (indexExisting == -1) {
            matchsInProgressToWait.add(0, match);
            updateLocalDatasPlayed(Arrays.asList(match));
            updateAdapterMatchs();
        }
    }

    /**
     * Tries both lists, so the adapter may be updated twice when shouldUpdateAdapter is true.
     */
    public void removeMatchInProgress(HWMMatch match, boolean shouldUpdateAdapter) {
        removeMatchInProgressToPlay(match, shouldUpdateAdapter);
        removeMatchInProgressToWait(match, shouldUpdateAdapter);
    }

    /**
     * Only the first match found is removed. The adapter is updated only if something was removed
     * and the caller asked for it.
     */
    public void removeMatchInProgressToPlay(HWMMatch match, boolean shouldUpdateAdapter) {
        int indexExisting = HWMUtility.indexOfMatch(match, matchsInProgressToPlay);

        if (indexExisting != -1) {
            matchsInProgressToPlay.remove(indexExisting);

            if (shouldUpdateAdapter) {
                updateAdapterMatchs();
            }
        }
    }

    public void removeMatchInProgressToWait(HWMMatch match, boolean shouldUpdateAdapter) {
        int indexExisting = HWMUtility.indexOfMatch(match, matchsInProgressToWait);

        if (indexExisting != -1) {
            matchsInProgressToWait.remove(indexExisting);

            if (shouldUpdateAdapter) {
                updateAdapterMatchs();
            }
        }
    }

    /**
     * Pushes the current lists to the adapter again without reloading anything.
     */
    public void refresh() {
        updateAdapterMatchs();
    }

    /**
     * Inserts at the top without re-sorting. Callers that insert in a batch pass false and refresh
     * once afterwards.
     */
    public void insertMatchDone(HWMMatch match, boolean shouldUpdateAdapter) {
        int indexExisting = HWMUtility.indexOfMatch(match, matchsDone);

        if (indexExisting == -1) {
            matchsDone.add(0, match);

            if (shouldUpdateAdapter) {
                updateAdapterMatchs();
            }
        }
    }

    /**
     * When a match is removed, the adapter is always updated; when none is found, nothing happens.
     */
    public void removeMatchDone(HWMMatch match) {
        int indexExisting = HWMUtility.indexOfMatch(match, matchsDone);

        if (indexExisting != -1) {
            matchsDone.remove(indexExisting);
            updateAdapterMatchs();
        }
    }
}
