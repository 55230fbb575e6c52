/*
 * Starts the ad SDK and reports whether it is ready. init builds an initialization configuration
 * with the SDK key and the max mediation provider, then initializes asynchronously. Only inside
 * the completion callback is isInitialized set, the Adjust attribution SDK started and the
 * caller's reloadAds invoked. Until that callback runs, canRequestAds returns false, and the
 * banner manager uses that to hold back its ad requests.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.torbenor.fightlist.interfaces.HWMIGrpdCompletion;

public class HWMAdsManager {

    private static HWMAdsManager instance = null;

    /**
     * False until the SDK callback sets it; nothing here resets it.
     */
    private boolean isInitialized;

    public static HWMAdsManager getInstance(){
        if(instance == null){
            instance = new HWMAdsManager();
        }
        return instance;
    }

    public void init(final Context context, final HWMIGrpdCompletion iGrpdCompletion){
        AppLovinSdkInitializationConfiguration initConfig =
                AppLovinSdkInitializationConfiguration.builder( "YOUR_APPLOVIN_SDK_KEY", context )
                        .setMediationProvider( "max" )
                        .build();

        AppLovinSdk sdk = AppLovinSdk.getInstance( context );
        sdk.initialize( initConfig, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // AppLovin SDK is initialized, start loading ads
                isInitialized = true;

                initAdjust(context);

               // The completion may be null, in which case only the flag and Adjust are set up.
               if(iGrpdCompletion != null){
                   iGrpdCompletion.reloadAds();
               }
            }
        } );
    }

    public boolean canRequestAds(){
        return isInitialized;
    }

    //region Adjust
    private void initAdjust(Context context){
        // Adjust starts only after the ad SDK finishes, because this is called from that callback.
        final AdjustConfig config = new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.initSdk(config);
    }
    //endregion

}
