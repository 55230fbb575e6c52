/*
 * Sizes spacer views to the window's system bar and display cutout insets. install hooks the root
 * view so that each time insets are dispatched they are stored and applied to every registered top
 * view and bottom view, and then the queued ready callbacks run once. Views registered after
 * insets have arrived are sized at once. clear drops the views and stored insets until the next
 * dispatch.
 */
package com.torbenor.fightlist.managers;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

public class HWMWindowInsetsManager {

    private static HWMWindowInsetsManager instance;

    public static HWMWindowInsetsManager getInstance() {
        if (instance == null) instance = new HWMWindowInsetsManager();
        return instance;
    }

    /**
     * The lists hold no duplicates; a view in both gets the top height and then the bottom height,
     * so the bottom one wins.
     */
    private final List<View> topViews = new ArrayList<>();
    private final List<View> bottomViews = new ArrayList<>();
    /**
     * Callbacks waiting for the first insets; each runs once and is then dropped.
     */
    private final List<Runnable> insetReadyListeners = new ArrayList<>();

    private WindowInsetsCompat windowInsets;

    private HWMWindowInsetsManager() {
    }

    public void install(View rootView) {
        // The insets are returned unchanged, so child views receive them too.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            windowInsets = insets;

            applyInsets();

            // Call the insets ready listener
            for (Runnable listener : insetReadyListeners) {
                listener.run();
            }
            // Clearing after the run keeps a later dispatch, such as one after a keyboard change,
            // from running them again.
            insetReadyListeners.clear();

            return insets;
        });

        // Insets are only dispatched to attached views, so a detached root waits for attachment;
        // the listener removes itself, so a later reattach does not request again.
        if (rootView.isAttachedToWindow()) {
            ViewCompat.requestApplyInsets(rootView);
        } else {
            rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /**
     * Pending ready callbacks are kept, and since insets are now null, any added from here on are
     * queued until the next dispatch.
     */
    public void clear() {
        topViews.clear();
        bottomViews.clear();
        windowInsets = null;
    }

    /**
     * Registering a view again only reapplies its height; before insets arrive the view is just
     * recorded and sized on the next dispatch.
     */
    public void registerTopView(View v) {
        if (v == null) return;
        if (!topViews.contains(v)) {
            topViews.add(v);
        }
        applyInsetsToView(v);
    }

    public void registerBottomView(View v) {
        if (v == null) return;
        if (!bottomViews.contains(v)) {
            bottomViews.add(v);
        }
        applyInsetsToView(v);
    }

    private void applyInsets() {
        for (View v : topViews) {
            applyInsetsToView(v);
        }
        for (View v : bottomViews) {
            applyInsetsToView(v);
        }
    }

    private void applyInsetsToView(View view) {
        if (windowInsets == null || view == null) return;

        Insets insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout()
        );

        if (topViews.contains(view)) {
            setHeight(view, insets.top);
        }

        if (bottomViews.contains(view)) {
            // The bottom spacer drops to 0 while the keyboard is visible and goes back to the bar
            // height on the dispatch after it hides.
            boolean keyboardVisible =
                    windowInsets.isVisible(WindowInsetsCompat.Type.ime());
            int bottom = keyboardVisible ? 0 : insets.bottom;
            setHeight(view, bottom);
        }
    }

    private void setHeight(View v, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // A view with no layout params yet is skipped and only sized on a later dispatch.
        if (lp == null) return;
        // Skipping an unchanged height avoids a setLayoutParams call, which would request a new
        // layout pass on every dispatch.
        if (lp.height == height) return;
        lp.height = height;
        v.setLayoutParams(lp);
    }

    /**
     * Returns 0 before the first dispatch; like getBottomInset, it ignores the keyboard, unlike
     * the bottom spacer.
     */
    public int getTopInset() {
        if (windowInsets == null) return 0;
        return windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout())
                .top;
    }

    public int getBottomInset() {
        if (windowInsets == null) return 0;
        return windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                        | WindowInsetsCompat.Type.displayCutout())
                .bottom;
    }

    public void addInsetsReadyListener(Runnable listener) {
        if (listener == null) return;
        if (windowInsets != null) {
            listener.run(); // Immediately call if insets already available
        } else {
            insetReadyListeners.add(listener);
        }
    }
}
