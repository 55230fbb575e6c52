/*
 * Names four filter modes (equals, starting with, containing, ending with), coded 0 to 3 in
 * declaration order.
 */
package com.torbenor.fightlist.enums;

public enum HWMFilterType {

    HWMFilterTypeEqualsTo (0),
    HWMFilterTypeStartingWith (1),
    HWMFilterTypeContaining (2),
    HWMFilterTypeEndingWith (3);

    public int value;

    HWMFilterType(int val) {
        this.value = val;
    }
}
