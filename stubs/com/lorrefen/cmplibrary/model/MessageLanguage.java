// Stand-in for the consent library's message languages.
package com.lorrefen.cmplibrary.model;

public enum MessageLanguage {
    ENGLISH, FRENCH, GERMAN, ITALIAN, SPANISH
}
