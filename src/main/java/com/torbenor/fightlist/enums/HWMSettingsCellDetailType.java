/*
 * Tags what a settings row shows or triggers, from username and language to privacy and purchase
 * restore. kCellDetailTypeNone marks rows with no detail, and the fourteen constants carry no
 * numeric codes.
 */
package com.torbenor.fightlist.enums;

public enum HWMSettingsCellDetailType {

    kCellDetailTypeNone,
    kCellDetailTypeUsername,
    kCellDetailTypeLanguage,
    kCellDetailTypeSounds,
    kCellDetailTypeNotifications,
    kCellDetailTypeAppRating,
    kCellDetailTypeInviteFriends,
    kCellDetailTypeFollowUs,
    kCellDetailTypeSuggestCategory,
    kCellDetailTypeFaq,
    kCellDetailTypeHelp,
    kCellDetailTypePrivacyUrl,
    kCellDetailTypePrivacyPreferences,
    kCellDetailTypeRestorePurchase;
}
