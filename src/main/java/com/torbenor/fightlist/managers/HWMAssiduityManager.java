/*
 * Keeps a persisted attendance counter that grants a bonus after five increments, followed by a
 * 24-hour wait once the bonus is collected. Every getInstance call reloads the count, the pending
 * flag and the remaining wait from HWMUserPreferences, so the in-memory values always come from
 * storage. The wait is stored as an absolute time in milliseconds and turned back into seconds
 * remaining on load. Each change writes all three values back.
 */
package com.torbenor.fightlist.managers;

import java.util.Date;

public class HWMAssiduityManager {

    private static HWMAssiduityManager instance = null;

    private static final String BONUS_ASSIDUITY_COUNT = "bonusAssiduityCount";
    private static final String HAS_BONUS_TO_COLLECT = "hasBonusToCollect";
    private static final String BONUS_AVAILABILITY_DATE = "bonusAvailabilityDate";

    public int assiduityCount = 0;
    private Boolean hasBonusToCollect;
    private int secondsLeft; // time remaining before bonus if hasBonusToCollect is false

    public static HWMAssiduityManager getInstance(){
        if(instance == null){
            instance = new HWMAssiduityManager();
        }
        instance.initAssiduityVariables();
        return instance;
    }

    public void incrementAssiduity(){
        if(!this.canIncrementAssiduity()) return;

        this.assiduityCount++;

        // Example: a count of 4 becomes 5, so the bonus is flagged and the count restarts at 0.
        // Further increments are refused until the bonus is collected.
        if(this.assiduityCount >= 5){
            this.hasBonusToCollect = true;
            this.assiduityCount = 0;
        }

        this.saveAssiduity();
    }

    private Boolean canIncrementAssiduity(){
        // secondsLeft turns negative once the stored time has passed, and a negative value still
        // allows increments.
        return !(this.secondsLeft > 0 || this.hasBonusToCollect);
    }

    public void didCollectAssiduityBonus(){
        this.hasBonusToCollect = false;

        //24h
        this.secondsLeft = 60 * 60 * 24;

        this.saveAssiduity();
    }


    //region user preferences
    private void initAssiduityVariables(){
        assiduityCount = HWMUserPreferences.getInstance().getInt(BONUS_ASSIDUITY_COUNT, 0);
        hasBonusToCollect = HWMUserPreferences.getInstance().getBoolean(HAS_BONUS_TO_COLLECT);

        long availabilityDate = HWMUserPreferences.getInstance().getLong(BONUS_AVAILABILITY_DATE);
        Date currentDate = new Date();
        long diff = currentDate.getTime();

        if(availabilityDate > 0){
            // For example, a stored time 90,000 ms ahead gives 90 seconds left, and a past time
            // gives a negative number.
            this.secondsLeft = (int) ((availabilityDate - diff) / 1000);
        }else{
            this.secondsLeft = 0;
        }

    }

    private void saveAssiduity(){
        HWMUserPreferences.getInstance().saveInt(BONUS_ASSIDUITY_COUNT, this.assiduityCount);
        HWMUserPreferences.getInstance().saveBoolean(HAS_BONUS_TO_COLLECT, this.hasBonusToCollect);

        Date currentDate = new Date();
        long diff = currentDate.getTime();

        // After collection, 86,400 seconds add 86,400,000 ms to the current time. With secondsLeft
        // at 0 the stored time is simply now.
        diff += this.secondsLeft * 1000L;
        HWMUserPreferences.getInstance().saveLong(BONUS_AVAILABILITY_DATE, diff);
    }
    //endregion
}
