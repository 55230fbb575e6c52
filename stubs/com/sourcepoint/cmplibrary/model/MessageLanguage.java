// Stand-in for the consent library's message languages.
package com.sourcepoint.cmplibrary.model;

public enum MessageLanguage {
    ENGLISH, FRENCH, GERMAN, ITALIAN, SPANISH
}
