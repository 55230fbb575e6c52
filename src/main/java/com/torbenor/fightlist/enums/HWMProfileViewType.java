/*
 * Tells a profile view opened from home apart from one opened by search.
 */
package com.torbenor.fightlist.enums;

public enum HWMProfileViewType {


    kProfileViewHome,
    kProfileViewSearch
}
