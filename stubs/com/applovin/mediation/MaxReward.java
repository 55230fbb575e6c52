// Stand-in for the AppLovin MAX reward given after a rewarded ad.
package com.applovin.mediation;

public class MaxReward {
}
