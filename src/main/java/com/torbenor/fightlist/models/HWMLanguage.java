/*
 * Plain holder for a language entry: display name, language code, availability flag and
 * identifier, all kept in public mutable fields. The constructor takes the identifier second,
 * before the code, so positional calls must follow that order.
 */
package com.torbenor.fightlist.models;

import com.torbenor.fightlist.enums.HWMLanguageIdentifier;

public class HWMLanguage {
    public String                   name;
    public String                   lang;
    public boolean                  isAvailable;
    public HWMLanguageIdentifier    languageIdentifier;

    public HWMLanguage(String aName, HWMLanguageIdentifier aLanguageIdentifier, String aLang, boolean isAvailable) {
        this.name = aName;
        this.lang = aLang;
        this.isAvailable = isAvailable;
        this.languageIdentifier = aLanguageIdentifier;
    }
}
