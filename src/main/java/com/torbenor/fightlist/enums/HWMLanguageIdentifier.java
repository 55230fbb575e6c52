/*
 * Identifies twenty-one language and regional variants, each with a public int code. The codes run
 * 0 to 20 in declaration order, so value matches ordinal(); inserting a constant mid-list without
 * renumbering the rest would break that match.
 */
package com.torbenor.fightlist.enums;

public enum HWMLanguageIdentifier {

    HWMLanguageFrench ( 0 ),
    HWMLanguageEnglish ( 1 ),
    HWMLanguageBritishEnglish ( 2 ),
    HWMLanguageAmericanEnglish ( 3 ),
    HWMLanguageDeutsch ( 4 ),
    HWMLanguageItalian ( 5 ),
    HWMLanguageSpanish ( 6 ),
    HWMLanguagePortuguese ( 7 ),
    HWMLanguageRussian ( 8 ),
    HWMLanguageBelgian ( 9 ),
    HWMLanguageSwiss ( 10 ),
    HWMLanguageFrenchCanadian ( 11 ),
    HWMLanguageEnglishCanadian ( 12 ),
    HWMLanguageAustralian ( 13 ),
    HWMLanguageSingaporean ( 14 ),
    HWMLanguageNewZealand ( 15 ),
    HWMLanguageSrpski ( 16 ),
    HWMLanguageAmericanSpanish ( 17 ),
    HWMLanguageEuropeanSpanish ( 18 ),
    HWMLanguageNorsk ( 19 ),
    HWMLanguageSwedish ( 20 );

    /**
     * Public and non-final, so callers read the code directly as value rather than through a
     * getter.
     */
    public int value;

    HWMLanguageIdentifier(int val) {
        this.value = val;
    }
}
