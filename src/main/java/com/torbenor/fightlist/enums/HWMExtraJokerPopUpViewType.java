/*
 * Lists the two kinds of extra joker pop-up: bonus answer or time.
 */
package com.torbenor.fightlist.enums;

public enum HWMExtraJokerPopUpViewType {

    kTypeExtraJokerPopUpViewTypeBonusAnswer,
    kTypeExtraJokerPopUpViewTypeTime
}
