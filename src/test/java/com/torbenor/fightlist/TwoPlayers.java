package com.torbenor.fightlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.torbenor.fightlist.activities.HWMGameOverviewActivity;
import com.torbenor.fightlist.activities.HWMGamePlayActivity;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.interfaces.HWMICompletion;
import com.torbenor.fightlist.managers.HWMMatchManager;
import com.torbenor.fightlist.managers.HWMSecureUserPreferences;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Two guest accounts of the stand-in server on one device, as the game has them on two: Ann and Bob,
 * a match of Ann against Bob, and switching the device between the two accounts.
 */
final class TwoPlayers {
    final String[] ann;
    final String[] bob;
    HWMUser annUser, bobUser;

    private TwoPlayers(String[] ann, String[] bob) {
        this.ann = ann;
        this.bob = bob;
    }

    /** Bob signs up, then Ann, who challenges Bob; Ann is logged in. Each has answered the consent message (outside France) and seen the game tutorial. */
    static TwoPlayers withMatch() {
        String[] bob = signUp("bob");
        HWMUser bobUser = HWMUser.getParseCurrentUser();
        logOut();
        String[] ann = signUp("ann");
        TwoPlayers players = new TwoPlayers(ann, bob);
        players.annUser = HWMUser.getParseCurrentUser();
        players.bobUser = bobUser;
        HWMMatchManager.createMatch(bobUser, new HWMICompletion() {
            public void onSuccess(ParseObject match, boolean created) {
            }

            public void onError() {
                throw new AssertionError("no match");
            }
        });
        AppDriver.idle();
        return players;
    }

    private static String[] signUp(String name) {
        AppDriver.signUpGuest(name);
        HWMUserManager.getInstance().setHasSeenGrpdPopup(true);
        HWMUserPreferences.getInstance().saveBoolean("hasSeenGameTutorial", true);
        return new String[]{HWMSecureUserPreferences.getInstance().getGuestUsername(), HWMSecureUserPreferences.getInstance().getGuestPassword()};
    }

    private static void logOut() {
        ParseUser.logOutInBackground(null);
        HWMSecureUserPreferences.getInstance().removeGuestUsername();
        HWMSecureUserPreferences.getInstance().removeGuestPassword();
        AppDriver.idle();
    }

    /** The device starts again with the given guest stored; the guest button logs that player in and Home opens. */
    static HWMHomeActivity startAs(String[] account) {
        logOut();
        HWMSecureUserPreferences.getInstance().saveGuestUsername(account[0]);
        HWMSecureUserPreferences.getInstance().saveGuestPassword(account[1]);
        Activity login = AppDriver.launch();
        AppDriver.tap(login, "Play as a guest");
        HWMHomeActivity home = AppDriver.follow(login, HWMHomeActivity.class);
        AppDriver.idle(1000);
        return home;
    }

    /** Starts the activity `from` asked for and keeps its controller, so it can be paused and resumed. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        AppDriver.idle();
        return controller;
    }

    /** The finished activity's result goes back to the one below, which comes to the front again. */
    static void back(Activity finished, ActivityController<? extends Activity> below) {
        if (!finished.isFinishing()) throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        below.pause().resume();
        AppDriver.idle();
    }

    /** Home's list shows the match by the opponent's name; a tap opens the match overview. */
    static ActivityController<HWMGameOverviewActivity> openMatch(HWMHomeActivity home, String opponent) {
        AppDriver.tap(home, opponent);
        return open(home, HWMGameOverviewActivity.class);
    }

    /** The first PLAY of the overview: the round opens. */
    static ActivityController<HWMGamePlayActivity> play(Activity overview) {
        AppDriver.tap(overview, "PLAY");
        return open(overview, HWMGamePlayActivity.class);
    }

    static void answer(Activity play, String text) {
        AppDriver.type(play, text);
        AppDriver.tap(play, "Send");
    }

    /** The speed-up button ends the round at once; the bar runs down for a second, then the round is saved. */
    static void endRound(Activity play) {
        AppDriver.tap(play, play.getString(R.string.fa_chevron_left));
        AppDriver.idle(1500);
    }

    static HWMMatch match() {
        return com.torbenor.fightlist.managers.HWMLocalCache.getInstance().retrieveMatch();
    }
}
