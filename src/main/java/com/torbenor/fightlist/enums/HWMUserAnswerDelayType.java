package com.torbenor.fightlist.enums;

/**
 * A bot's answer speed, stored on the user as value. Each type selects one delay table in
 * HWMUser.getAnswerDelay.
 */
public enum HWMUserAnswerDelayType {

    HWMUserAnswerDelayFast ( 0 ),
    HWMUserAnswerDelayNormal ( 1 ),
    HWMUserAnswerDelaySlow ( 2 );

    public int value;

    HWMUserAnswerDelayType(int val) {
        this.value = val;
    }

    /**
     * An unknown value gives Normal, the same type as a user with no stored value.
     */
    public static HWMUserAnswerDelayType fromInteger(int value) {
        for (HWMUserAnswerDelayType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return HWMUserAnswerDelayNormal;
    }
}
