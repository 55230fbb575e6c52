/*
 * Says whether a stats round's content is shown as text or as an image.
 */
package com.torbenor.fightlist.enums;

public enum HWMStatsRoundContentViewType {

    HWMStatsRoundContentViewText,
    HWMStatsRoundContentViewImage
}
