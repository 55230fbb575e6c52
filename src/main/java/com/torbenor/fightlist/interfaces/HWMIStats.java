/*
 * Stats screen callbacks that start a new match or open an opponent's stats.
 */
package com.torbenor.fightlist.interfaces;

public interface HWMIStats {
    public void startNewMatch ();
    public void showOpponentUserStats (String userId, String username);
}
