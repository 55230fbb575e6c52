package com.torbenor.fightlist;

import com.torbenor.fightlist.managers.*;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Each test runs as a new process of the app: Robolectric gives it a new Application, but the app's
 * singletons live on in the shared class loader, so they are dropped and the Application's start runs again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static final Class<?>[] SINGLETONS = {HWMAdBannerManager.class, HWMAdRectManager.class, HWMAdsManager.class,
            HWMAssiduityManager.class, HWMAvatarsManager.class, HWMBotManager.class, HWMCutoutManager.class, HWMDatasManager.class,
            HWMFakeAdsManager.class, HWMGreenDaoManager.class, HWMGrpdManager.class, HWMLanguageManager.class, HWMLocalCache.class,
            HWMLoginManager.class, HWMNotificationManager.class, HWMRankingManager.class, HWMRewardedVideoManager.class,
            HWMSecureUserPreferences.class, HWMServerManager.class, HWMUserManager.class, HWMUserPreferences.class,
            HWMUserStatsManager.class, HWMWindowInsetsManager.class};

    @Before
    public void newProcess() throws Exception {
        for (Class<?> singleton : SINGLETONS) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        RuntimeEnvironment.getApplication().onCreate();
    }
}
