package com.torbenor.fightlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.parse.ParseInstallation;
import com.torbenor.fightlist.activities.HWMGameOverviewActivity;
import com.torbenor.fightlist.activities.HWMGamePlayActivity;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.managers.HWMSecureUserPreferences;
import com.torbenor.fightlist.managers.HWMUserManager;
import com.torbenor.fightlist.managers.HWMUserPreferences;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMSet;
import com.torbenor.fightlist.models.HWMUser;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Two guest accounts of the stand-in server on one device, as the game has them on two: Ann and Bob,
 * a match of Ann against Bob, and switching the device between the two accounts.
 */
final class TwoPlayers {
    final String[] ann;
    final String[] bob;
    HWMUser annUser, bobUser;
    /** The Home of the last turn played. */
    static HWMHomeActivity home;
    /** Each account's device has its own push installation, by user name. */
    private static final Map<String, ParseInstallation> installations = new HashMap<>();

    private TwoPlayers(String[] ann, String[] bob) {
        this.ann = ann;
        this.bob = bob;
    }

    /** Bob signs up, then Ann, who challenges Bob; Ann is logged in. Each has answered the consent message (outside France) and seen the game tutorial. */
    static TwoPlayers withMatch() {
        String[] bob = signUp("bob");
        HWMUser bobUser = HWMUser.getParseCurrentUser();
        AppDriver.logOutAndForgetGuest();
        String[] ann = signUp("ann");
        TwoPlayers players = new TwoPlayers(ann, bob);
        players.annUser = HWMUser.getParseCurrentUser();
        players.bobUser = bobUser;
        AppDriver.createMatch(bobUser);
        return players;
    }

    private static String[] signUp(String name) {
        useInstallation(null);
        AppDriver.signUpGuest(name);
        HWMUserManager.getInstance().setHasSeenGrpdPopup(true);
        HWMUserPreferences.getInstance().saveBoolean("hasSeenGameTutorial", true);
        String[] account = AppDriver.storedGuestCredentials();
        installations.put(account[0], ParseInstallation.getCurrentInstallation());
        return account;
    }

    /** The device's push installation becomes the given one, a new one when null (the stand-in keeps it in a package-private field). */
    private static void useInstallation(ParseInstallation installation) {
        try {
            Field current = ParseInstallation.class.getDeclaredField("current");
            current.setAccessible(true);
            current.set(null, installation);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The account's device starts again with the given guest stored; the guest button logs that player in and Home opens. */
    static HWMHomeActivity startAs(String[] account) {
        AppDriver.logOutAndForgetGuest();
        useInstallation(installations.get(account[0]));
        HWMSecureUserPreferences.getInstance().saveGuestUsername(account[0]);
        HWMSecureUserPreferences.getInstance().saveGuestPassword(account[1]);
        Activity login = AppDriver.launch();
        AppDriver.tap(login, "Play as a guest");
        HWMHomeActivity home = AppDriver.follow(login, HWMHomeActivity.class);
        AppDriver.idle(1000);
        return home;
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
        return AppDriver.open(home, HWMGameOverviewActivity.class);
    }

    /** The first PLAY of the overview: the round opens. */
    static ActivityController<HWMGamePlayActivity> play(Activity overview) {
        AppDriver.tap(overview, "PLAY");
        return AppDriver.open(overview, HWMGamePlayActivity.class);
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

    /**
     * The player's turn from Home: the match opens, each round the player can play is played (the given answer
     * typed, when there is one) and the overview, back in front, is returned.
     */
    static ActivityController<HWMGameOverviewActivity> playTurn(String[] account, String opponent, int rounds, boolean answerRight) throws Exception {
        home = startAs(account);
        ActivityController<HWMGameOverviewActivity> overview = openMatch(home, opponent);
        for (int i = 0; i < rounds; i++) {
            Activity play = play(overview.get()).get();
            if (answerRight) {
                HWMSet set = match().getSet(play.getIntent().getIntExtra("setIndex", -1));
                answer(play, set.getQuestion().getAllAnswers().getJSONObject(0).getString("DV"));
            }
            endRound(play);
            back(play, overview);
        }
        return overview;
    }

    /** The view showing the text on the overview's card of the given round. */
    static android.view.View onCard(Activity overview, int round, String text) {
        android.view.View view = AppDriver.exactly(overview, match().getSet(round).getQuestion().getQuestionTitle());
        while (!(view instanceof com.torbenor.fightlist.views.gameOverview.HWMGameOverviewRoundView)) view = (android.view.View) view.getParent();
        java.util.List<android.view.View> all = new java.util.ArrayList<>();
        AppDriver.collect(view, all, true);
        for (android.view.View child : all) {
            if (child instanceof android.widget.TextView && ((android.widget.TextView) child).getText().toString().equals(text)) return child;
        }
        throw new AssertionError("no \"" + text + "\" on the card of round " + round);
    }

    static int currentRound(Activity overview) {
        return AppDriver.find(overview, androidx.viewpager.widget.ViewPager.class).getCurrentItem();
    }

    static HWMMatch match() {
        return com.torbenor.fightlist.managers.HWMLocalCache.getInstance().retrieveMatch();
    }
}
