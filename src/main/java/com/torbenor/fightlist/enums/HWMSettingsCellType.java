/*
 * Classifies settings rows by layout: header, spacer, switch, username, follow-us or default.
 */
package com.torbenor.fightlist.enums;

public enum HWMSettingsCellType {

    kCellTypeHeader,
    kCellTypeSpace,
    kCellTypeSwitch,
    kCellTypeUsername,
    kCellTypeFollowUs,
    kCellTypeDefault
}
