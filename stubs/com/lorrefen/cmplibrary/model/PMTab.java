// Stand-in for the consent library's privacy manager tabs.
package com.lorrefen.cmplibrary.model;

public enum PMTab {
    PURPOSES
}
