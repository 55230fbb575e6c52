/*
 * Lazily creates one shared acquisition analytics service and starts it with the Tenjin key read
 * from the app's string resources; call init before tracking anything.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;

import com.torbenor.fightlist.R;
import com.torbenor.fightlist.voodoo.io.voodoo.analytics.AcquisitionAnalyticsService;

public class HWMAcquisitionAnalyticsServiceManager extends AcquisitionAnalyticsService {

    private static HWMAcquisitionAnalyticsServiceManager instance = null;

    public static HWMAcquisitionAnalyticsServiceManager getInstance() {
        if (instance == null) instance = new HWMAcquisitionAnalyticsServiceManager();
        return instance;
    }

    public void init(Context context) {
        // Resolves the key through the given Context, so init needs a Context that can read the
        // app's resources.
        initialize(context.getString(R.string.tenjin_api_key), context);
    }
}
