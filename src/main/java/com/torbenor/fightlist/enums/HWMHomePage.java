/*
 * Names four home pages coded 0 to 3 in declaration order, so each value equals its ordinal().
 */
package com.torbenor.fightlist.enums;

public enum HWMHomePage {

    HWMHomePageSettings ( 0 ),
    HWMHomePageMatchDone ( 1 ),
    HWMHomePageMain ( 2 ),
    HWMHomePageMatchInProgress ( 3 );

    public int value;

    HWMHomePage(int val) {
        this.value = val;
    }
}
