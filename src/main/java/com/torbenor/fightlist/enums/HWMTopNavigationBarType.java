/*
 * Selects a top bar layout: title alone, title with icon, or title with image.
 */
package com.torbenor.fightlist.enums;

public enum HWMTopNavigationBarType {

    HWMTopNavigationBarTitleOnly,
    HWMTopNavigationBarTitleAndIcon,
    HWMTopNavigationBarTitleAndImage
}
