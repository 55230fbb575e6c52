/*
 * Fetches promotional ad records from the Parse backend at most once every three days, downloads
 * each record's media, and sorts the results into banner, interstitial, rewarded-video and
 * cross-promo entries. The stored refresh date gates the fetch, then loadFakeAds queries and
 * saveFakeAds starts one asynchronous download per usable record. When every started download has
 * called back, the lists are written as JSON into HWMUserPreferences and the stored iDone callback
 * fires. The public getters read those preferences back. They either make weighted random picks or
 * check whether a cross-promo is valid.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.torbenor.fightlist.interfaces.HWMIDone;
import com.torbenor.fightlist.models.HWMFakeAd;
import com.torbenor.fightlist.utility.HWMUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HWMFakeAdsManager {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static HWMFakeAdsManager instance;
    private Gson gson = new Gson();
    private static final String FAKE_ADS_LAST_REFRESH_DATE = "fakeAdsLastRefreshDate";
    private static final String FAKE_ADS_AVAILABLE_BANNER_INFOS = "fakeAdsAvailableBannerInfos";
    private static final String FAKE_ADS_AVAILABLE_INTERSTIAL_INFOS = "fakeAdsAvailableInterstitialInfos";
    private static final String FAKE_ADS_AVAILABLE_REWARDED_VIDEOS_INFOS = "fakeAdsAvailableRewardedVideosInfos";
    private static final String FAKE_ADS_CROSS_PROMO_INFOS = "fakeAdsCrossPromoInfos";
    private static final String FAKE_ADS_CROSS_PROMO_LATEST_ID = "fakeAdsCrossPromoLatestId";
    /**
     * Set by each loadFakeAdsIfNeeded call, so a later call replaces the callback of an earlier
     * one that is still downloading.
     */
    private HWMIDone iDone;

    public static HWMFakeAdsManager getInstance() {
        if (instance == null) {
            instance = new HWMFakeAdsManager();
        }
        return instance;
    }

    /**
     * Loads only when no refresh date is stored or when the stored date plus three days is already
     * past. For example, a refresh on the 10th at noon allows the next fetch after the 13th at
     * noon. When no load starts, iDone is not called.
     */
    public void loadFakeAdsIfNeeded(Context context, HWMIDone iDone) {
        this.iDone = iDone;
        Date lastRefreshDate = getLastRefreshDate();
        if (lastRefreshDate != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(lastRefreshDate);
            c.add(Calendar.DAY_OF_YEAR, 3);
            if (c.getTime().before(new Date())) {
                loadFakeAds(context);
            }
        } else {
            loadFakeAds(context);
        }
    }

    /**
     * Keeps only records that have an androidId, have isAvailable equal to the string "1" and
     * match the current localized language, newest update first.
     */
    private void loadFakeAds(Context context) {
        ParseQuery<HWMFakeAd> query = ParseQuery.getQuery(HWMFakeAd.class);
        query.whereExists("androidId");
        query.whereEqualTo("isAvailable", "1");
        query.whereEqualTo("language", HWMLanguageManager.getInstance().getLocalizedLocal());
        query.orderByDescending("updatedAt");
        query.findInBackground(new FindCallback<HWMFakeAd>() {
            public void done(List<HWMFakeAd> fakeAds, ParseException e) {
                if (e == null && fakeAds != null) {
                    // The refresh date is stamped on any successful query, even an empty one,
                    // before any media is downloaded. Failed downloads therefore still wait three
                    // days before a retry.
                    setupLastRefreshDate();
                    saveFakeAds(context, fakeAds);
                }
            }
        });
    }

    private void saveFakeAds(Context context, List<HWMFakeAd> fakeAds) {
        if (fakeAds != null && fakeAds.size() != 0) {
            // Clears the stored cross-promo before rebuilding, so none remains unless a
            // cross-promo record downloads in this round.
            setupCrossPromoInfos(null);
            List<Map<String, String>> fakeAdsInterstialArray = new ArrayList<>();
            List<Map<String, String>> fakeAdsBannerArray = new ArrayList<>();
            List<Map<String, String>> fakeAdsVideosArray = new ArrayList<>();
            // Counts finished media downloads across the asynchronous callbacks
            IntContainer fakeAdsLoadedCount = new IntContainer(0);
            // Counts the downloads actually started, which is the completion target
            IntContainer fakeAdsExpectedCount = new IntContainer(0);
            // Records that are null, have no data, or lack a type or media are skipped and never
            // counted as expected.
            for (final HWMFakeAd fakeAd : fakeAds) {
                if (fakeAd != null && fakeAd.isDataAvailable()) {
                    String type = fakeAd.getType();
                    final ParseFile media = fakeAd.getMedia();
                    if (type != null && media != null) {
                        // The completion check below relies on this loop finishing all its
                        // increments before any download callback compares the two counters.
                        fakeAdsExpectedCount.value++;
                        media.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] data, ParseException e) {
                                // Counted before the error check, so a failed download still
                                // advances toward completion but adds no entry.
                                fakeAdsLoadedCount.value++;
                                if (e == null && data != null) {
                                    Map<String, String> fakeAdInfos = new HashMap<>();
                                    String base64Media = Base64.encodeToString(data, Base64.DEFAULT);
                                    fakeAdInfos.put("media", base64Media);
                                    fakeAdInfos.put("link", fakeAd.getLink());
                                    fakeAdInfos.put("appId", fakeAd.getAppId());
                                    fakeAdInfos.put("appName", fakeAd.getAppName());
                                    fakeAdInfos.put("androidId", fakeAd.getAndroidId());
                                    fakeAdInfos.put("color", fakeAd.getColor());
                                    fakeAdInfos.put("isSmall", fakeAd.getIsSmall());
                                    fakeAdInfos.put("ponderation", String.valueOf(fakeAd.getPonderation()));
                                    fakeAdInfos.put("promoId", fakeAd.getPromoId());
                                    // Checked in this order, so a record flagged as more than one
                                    // type lands only in the first matching list.
                                    if (fakeAd.isBanner()) {
                                        fakeAdsBannerArray.add(fakeAdInfos);
                                    } else if (fakeAd.isInterstitial()) {
                                        fakeAdsInterstialArray.add(fakeAdInfos);
                                    } else if (fakeAd.isVideo()) {
                                        // Video bytes go to a file in the app's internal files
                                        // directory, named after mediaName or else the Parse file
                                        // name. An existing file of that name is overwritten.
                                        String mediaFileName = fakeAd.getMediaName();
                                        if (mediaFileName == null) {
                                            mediaFileName = media.getName();
                                        }
                                        try {
                                            File file = new File(context.getFilesDir(), mediaFileName);
                                            if (!file.exists()) {
                                                file.createNewFile();
                                            }
                                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                                            try {
                                                fileOutputStream.write(data);
                                            } finally {
                                                fileOutputStream.close();
                                            }
                                            // Video entries keep a file path instead of the base64
                                            // bytes, so the stored JSON does not carry the video
                                            // data.
                                            fakeAdInfos.remove("media");
                                            fakeAdInfos.put("videoUrl", file.getPath());
                                            fakeAdsVideosArray.add(fakeAdInfos);
                                        } catch (Exception error) {
                                            Log.d("FightList - FakeAds => ", error.getMessage());
                                        }
                                    } else if (fakeAd.isCrossPromo()) {
                                        // Each cross-promo overwrites the stored one, so the last
                                        // cross-promo to finish downloading wins.
                                        setupCrossPromoInfos(fakeAdInfos);
                                    }
                                }
                                // All three lists are written at once, empty ones included, which
                                // replaces the previous lists. For example, with 3 downloads
                                // started and 1 failing, the third callback sees loaded 3 equal to
                                // expected 3 and stores 2 entries.
                                if (fakeAdsLoadedCount.value == fakeAdsExpectedCount.value) {
                                    setupAvailableAdsInfos(fakeAdsBannerArray, FAKE_ADS_AVAILABLE_BANNER_INFOS);
                                    setupAvailableAdsInfos(fakeAdsInterstialArray, FAKE_ADS_AVAILABLE_INTERSTIAL_INFOS);
                                    setupAvailableAdsInfos(fakeAdsVideosArray, FAKE_ADS_AVAILABLE_REWARDED_VIDEOS_INFOS);
                                    // Reached only when at least one download started. If every
                                    // record was skipped, iDone is never called.
                                    if (iDone != null) {
                                        iDone.onDone(true);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * A stored value of zero or more becomes a date. A negative value returns null, which makes
     * loadFakeAdsIfNeeded load at once.
     */
    private Date getLastRefreshDate() {
        long time = HWMUserPreferences.getInstance().getLong(FAKE_ADS_LAST_REFRESH_DATE, false);
        if (time >= 0) {
            return new Date(time);
        }
        return null;
    }

    private void setupLastRefreshDate() {
        Date today = new Date();
        HWMUserPreferences.getInstance().saveLong(FAKE_ADS_LAST_REFRESH_DATE, today.getTime(), false);
    }

    private void setupAvailableAdsInfos(List<Map<String, String>> adsArray, String adsType) {
        if (adsArray != null && gson != null) {
            HWMUserPreferences.getInstance().saveString(adsType, gson.toJson(adsArray), false);
        }
    }

    /**
     * Decodes the stored list for the given key. It draws a random entry from the list that
     * HWMUtility.getPonderatedPositions builds and uses that entry as an index. If that list held
     * [0, 0, 1], index 0 would be picked two times in three. Returns null when nothing is stored
     * or the list is empty.
     */
    private Map<String, String> getRandomAdsInfos(String userPref) {
        List<Map<String, String>> adsInfos = new ArrayList<>();
        Type listType = new TypeToken<List<Map<String, String>>>() {}.getType();
        String jsonAdsInfos = HWMUserPreferences.getInstance().getString(userPref, false);
        if (jsonAdsInfos != null) {
            adsInfos = gson.fromJson(jsonAdsInfos, listType);
        }
        if (adsInfos != null && adsInfos.size() != 0) {
            List<Integer> ponderatedPositions = HWMUtility.getPonderatedPositions(adsInfos);
            Integer randomNumber = HWMUtility.randomIntBetween(0, ponderatedPositions.size() - 1);
            int randomPosition = ponderatedPositions.get(randomNumber);
            // A uniformly random fallback is always computed. It is returned only when the
            // weighted position falls outside the list.
            Map<String, String> randomAdsInfos = adsInfos.get(HWMUtility.randomIntBetween(0, adsInfos.size() - 1));
            if (adsInfos.size() > randomPosition) {
                randomAdsInfos = adsInfos.get(randomPosition);
            }
            return randomAdsInfos;
        }
        return null;
    }

    /**
     * True only when the stored rewarded-video JSON decodes to a non-empty list.
     */
    public boolean hasFakeRewardedVideo() {
        List<Map<String, String>> adsInfos = new ArrayList<>();
        Type listType = new TypeToken<List<Map<String, String>>>() {}.getType();
        String jsonAdsInfos = HWMUserPreferences.getInstance().getString(FAKE_ADS_AVAILABLE_REWARDED_VIDEOS_INFOS, false);
        if (jsonAdsInfos != null) {
            adsInfos = gson.fromJson(jsonAdsInfos, listType);
        }
        return adsInfos != null && adsInfos.size() > 0;
    }

    public Map<String, String> getRandomBannerAdsInfos() {
        return getRandomAdsInfos(FAKE_ADS_AVAILABLE_BANNER_INFOS);
    }

    public Map<String, String> getRandomBannerInterstitialInfos() {
        return getRandomAdsInfos(FAKE_ADS_AVAILABLE_INTERSTIAL_INFOS);
    }

    public Map<String, String> getRandomRewardVideoAdsInfos() {
        return getRandomAdsInfos(FAKE_ADS_AVAILABLE_REWARDED_VIDEOS_INFOS);
    }

    /**
     * Null clears the stored cross-promo. Otherwise the ad is saved, and a promoId differing from
     * the last stored one resets the count of times the cross-promo banner was shown.
     */
    private void setupCrossPromoInfos(Map<String, String> adInfos) {
        if (adInfos == null) {
            HWMUserPreferences.getInstance().remove(FAKE_ADS_CROSS_PROMO_INFOS);
        } else {
            String newPromoId = adInfos.get("promoId");
            if (newPromoId != null && newPromoId.length() > 0) {
                String oldPromoId = HWMUserPreferences.getInstance().getString(FAKE_ADS_CROSS_PROMO_LATEST_ID);
                // The comparison ignores case, so a stored "ABC" followed by a new "abc" does not
                // reset the count.
                if (oldPromoId == null || !oldPromoId.equalsIgnoreCase(newPromoId)) {
                    HWMUserPreferences.getInstance().saveString(FAKE_ADS_CROSS_PROMO_LATEST_ID, newPromoId);
                    HWMUserManager.getInstance().resetNumberOfTimeCrossPromoBannerWasShownForGame();
                }
            }
            HWMUserPreferences.getInstance().saveString(FAKE_ADS_CROSS_PROMO_INFOS, gson.toJson(adInfos), false);
        }
    }

    /**
     * Returns null when no cross-promo is stored.
     */
    public Map<String, String> getCrossPromoInfos() {
        Map<String, String> adInfos = null;
        Type mapType = new TypeToken<Map<String, String>>() {}.getType();
        String jsonPromoInfos = HWMUserPreferences.getInstance().getString(FAKE_ADS_CROSS_PROMO_INFOS, false);
        if (jsonPromoInfos != null) {
            adInfos = gson.fromJson(jsonPromoInfos, mapType);
        }
        return adInfos;
    }

    public boolean shouldShowCrossPromoBanner() {
        Map<String, String> adInfos = getCrossPromoInfos();
        return isValidCrossPromoInfos(adInfos);
    }

    /**
     * Requires a non-empty appId and appName. Media is optional, but when present it must decode
     * into a Bitmap.
     */
    private boolean isValidCrossPromoInfos(Map<String, String> crossPromoInfos) {
        if (crossPromoInfos == null) {
            return false;
        }
        String appId = crossPromoInfos.get("appId");
        if (appId == null || appId.length() == 0) {
            return false;
        }
        String appName = crossPromoInfos.get("appName");
        if (appName == null || appName.length() == 0) {
            return false;
        }
        String base64EncodedBitmap = crossPromoInfos.get("media");
        if (base64EncodedBitmap != null) {
            Bitmap theBitmap = HWMUtility.convertBytesToBitmap(Base64.decode(base64EncodedBitmap, Base64.DEFAULT));
            if (theBitmap == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * A mutable int box, because the anonymous download callbacks can only capture effectively
     * final locals yet must update the counters.
     */
    private class IntContainer {
        public int value;

        public IntContainer(int value) {
            this.value = value;
        }
    }
}
