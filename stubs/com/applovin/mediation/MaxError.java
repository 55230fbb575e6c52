// Stand-in for the AppLovin MAX error (the stand-in never produces one: placeholder ads always load).
package com.applovin.mediation;

public class MaxError {
}
