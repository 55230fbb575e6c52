// Stand-in for the AppLovin MAX error (never produced here: placeholder ads always load).
package com.applovin.mediation;

public class MaxError {
}
