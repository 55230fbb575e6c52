/*
 * Tells reward views that grant a gift apart from those offering a video.
 */
package com.torbenor.fightlist.enums;

public enum HWMRewardViewType {


    kTypeRewardViewGift,
    kTypeRewardViewVideo
}
