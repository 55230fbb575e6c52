package com.torbenor.fightlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.torbenor.fightlist.activities.HWMHomeActivity;
import com.torbenor.fightlist.activities.HWMLoginActivity;
import com.torbenor.fightlist.interfaces.HWMICompletion;
import com.torbenor.fightlist.managers.HWMMatchManager;
import com.torbenor.fightlist.managers.HWMSecureUserPreferences;
import com.torbenor.fightlist.models.HWMMatch;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.views.home.home.HWMHomeTabbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user would: starts, finds views by their text, taps, types, runs the main looper. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs what is due on the main looper, then lets the given time pass. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
    }

    public static void idle() {
        idle(0);
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<HWMLoginActivity> controller = Robolectric.buildActivity(HWMLoginActivity.class, launcher).setup();
        idle();
        return controller.get();
    }

    /** Starts an activity that an earlier one asked for, and resumes it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return open(from, expected).get();
    }

    /** Starts the activity `from` asked for and keeps its controller, so it can be paused and resumed. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        idle();
        return controller;
    }

    /** A new guest from the login screen: the guest button, then the name form with the typed name. Home opens. */
    public static HWMHomeActivity signUpGuest(String name) {
        Activity login = launch();
        tap(login, "Play as a guest");
        type(login, name);
        tap(login, "Send");
        return follow(login, HWMHomeActivity.class);
    }

    /** A new guest on Home with the first-game tutorial skipped. */
    public static HWMHomeActivity signUpGuestPastTutorial(String name) {
        HWMHomeActivity home = signUpGuest(name);
        tap(home, "Skip");
        return home;
    }

    /** Every visible view of the activity's window and of its open dialogs. */
    public static List<View> views(Activity activity) {
        List<View> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), all, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), all, false);
        }
        return all;
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View view : views(activity)) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The first visible text view whose text contains the given text. */
    public static TextView find(Activity activity, String text) {
        for (View view : views(activity)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no view shows \"" + text + "\" among " + texts(activity));
    }

    /** The first visible text view whose text is exactly the given text. */
    public static TextView exactly(Activity activity, String text) {
        for (View view : views(activity)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        }
        throw new AssertionError("no view shows exactly \"" + text + "\" among " + texts(activity));
    }

    /** The first visible view of the given type. */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        for (View view : views(activity)) {
            if (type.isInstance(view)) return type.cast(view);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The view, or its nearest parent, that listens to touches. */
    public static View withTouchListener(View view) {
        while (shadowOf(view).getOnTouchListener() == null) view = (View) view.getParent();
        return view;
    }

    /** Taps the item of Home's tab bar for the page. */
    public static void tapTab(Activity home, HWMHomeTabbar.HWMHomeTabbarPage page) {
        tap(find(home, HWMHomeTabbar.class).getChildAt(page.value));
    }

    /** Taps the view showing the text, or its nearest clickable parent. */
    public static void tap(Activity activity, String text) {
        tap(find(activity, text));
    }

    public static void tap(View view) {
        View target = view;
        while (!target.hasOnClickListeners() && shadowOf(target).getOnTouchListener() == null && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target.hasOnClickListeners()) {
            target.performClick();
        } else {
            float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
            target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    /** Types into the first visible, enabled text field. */
    public static void type(Activity activity, String text) {
        for (View view : views(activity)) {
            if (view instanceof EditText && view.isEnabled()) {
                ((EditText) view).setText(text);
                idle();
                return;
            }
        }
        throw new AssertionError("no text field");
    }

    /** The view and its descendants, in order; only the visible ones unless hidden ones are asked for too. */
    public static void collect(View view, List<View> into, boolean hiddenToo) {
        if (!hiddenToo && view.getVisibility() != View.VISIBLE) return;
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into, hiddenToo);
        }
    }

    /** Taps the row of a list that shows the text: the list scrolls to it, then the row is clicked as a list item. */
    public static void tapRow(Activity activity, String text) {
        for (View view : views(activity)) {
            if (!(view instanceof ListView)) continue;
            ListView list = (ListView) view;
            for (int position = 0; position < list.getCount(); position++) {
                View row = list.getAdapter().getView(position, null, list);
                List<View> rowViews = new ArrayList<>();
                collect(row, rowViews, false);
                for (View rowView : rowViews) {
                    if (rowView instanceof TextView && ((TextView) rowView).getText().toString().contains(text)) {
                        list.setSelection(position);
                        idle(100);
                        clickListItem(list, position);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no list row shows \"" + text + "\"");
    }

    /** The list reports a tap on its row at the position, shown on screen, to its item click listener. */
    public static void clickListItem(ListView list, int position) {
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(shown, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** A second player, as on another device: logs the current user out, forgets the stored guest account, and signs up a new guest. Home opens. */
    public static HWMHomeActivity signUpOtherGuest(String name) {
        logOutAndForgetGuest();
        return signUpGuest(name);
    }

    /** Logs the current user out and forgets the stored guest account, as a new device would have none. */
    public static void logOutAndForgetGuest() {
        ParseUser.logOutInBackground(null);
        HWMSecureUserPreferences.getInstance().removeGuestUsername();
        HWMSecureUserPreferences.getInstance().removeGuestPassword();
        idle();
    }

    /** The stored guest account's user name and password. */
    public static String[] storedGuestCredentials() {
        return new String[] {HWMSecureUserPreferences.getInstance().getGuestUsername(), HWMSecureUserPreferences.getInstance().getGuestPassword()};
    }

    /** A new match of the current player against the opponent, built and saved by the app's match manager. */
    public static HWMMatch createMatch(HWMUser opponent) {
        HWMMatch[] created = new HWMMatch[1];
        HWMMatchManager.createMatch(opponent, new HWMICompletion() {
            public void onSuccess(ParseObject match, boolean present) { created[0] = (HWMMatch) match; }
            public void onError() { throw new AssertionError("no match created"); }
        });
        idle();
        return created[0];
    }
}
