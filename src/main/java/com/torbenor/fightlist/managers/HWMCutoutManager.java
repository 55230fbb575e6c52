/*
 * Sets the height of registered views to the top safe inset of the display cutout. Views
 * registered before the cutout is known are queued. applyCutout stores the cutout, sizes each
 * queued view and empties the queue, and views registered later are sized at once. Sizing only
 * happens on Android P and above.
 */
package com.torbenor.fightlist.managers;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HWMCutoutManager
{
    private static HWMCutoutManager mInstance = null;
    private final List<View> views = new ArrayList<>();
    private DisplayCutout cutout = null;

    public static HWMCutoutManager getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new HWMCutoutManager();
        }

        return mInstance;
    }

    public boolean needToGetCutout()
    {
        // True until applyCutout receives a non-null cutout.
        return cutout == null;
    }

    public void registerView(View view)
    {
        if (cutout != null)
        {
            applyViewCutout(view);
            return;
        }

        if (view != null)
        {
            views.add(view);
        }
    }

    public void applyCutout(DisplayCutout displayCutout)
    {
        cutout = displayCutout;
        for (View view : views)
        {
            applyViewCutout(view);
        }

        views.clear();
    }

    private void applyViewCutout(View view)
    {
        if (cutout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = cutout.getSafeInsetTop();
            view.setLayoutParams(params);
        }
    }
}
