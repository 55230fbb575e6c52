/*
 * Tracks a match's lifecycle in five states coded 0 to 4: not started, playing, done, and two
 * give-up endings.
 */
package com.torbenor.fightlist.enums;

public enum HWMMatchState {

    HWMMatchNotStarted ( 0 ),
    HWMMatchPlaying ( 1 ),
    HWMMatchDone ( 2 ),
    HWMMatchDoneGiveUp ( 3 ),
    HWMMatchDoneAutomaticGiveUp ( 4 );

    public int value;

    HWMMatchState (int val) {
        this.value = val;
    }
}
