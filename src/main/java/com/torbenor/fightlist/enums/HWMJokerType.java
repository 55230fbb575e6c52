/*
 * Lists five joker kinds; they carry no numeric codes, only names and ordinals.
 */
package com.torbenor.fightlist.enums;

public enum HWMJokerType {

    kTypeFacebookPromo,
    kTypeSpecialOffer,
    kTypePremium,
    kTypeCoins,
    kTypeGems
}
