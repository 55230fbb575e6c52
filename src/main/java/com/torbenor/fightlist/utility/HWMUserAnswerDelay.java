/*
 * Immutable delay band: HWMUser.getAnswerDelay selects the band whose
 * minProbability–maxProbability range (upper bound excluded) contains a random draw, then picks a
 * delay between minDelay and maxDelay, which it adds as seconds.
 */
package com.torbenor.fightlist.utility;

public class HWMUserAnswerDelay {

    private final float minProbability;
    private final float maxProbability;
    private final int minDelay;
    private final int maxDelay;

    public HWMUserAnswerDelay(float minProbability, float maxProbability, int minDelay, int maxDelay) {

        this.minProbability = minProbability;
        this.maxProbability = maxProbability;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
    }

    public int getMinDelay() {

        return minDelay;
    }

    public int getMaxDelay() {

        return maxDelay;
    }

    public float getMinProbability() {

        return minProbability;
    }

    public float getMaxProbability() {

        return maxProbability;
    }
}
