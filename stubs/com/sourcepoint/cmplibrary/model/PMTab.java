// Stand-in for the consent library's privacy manager tabs.
package com.sourcepoint.cmplibrary.model;

public enum PMTab {
    PURPOSES
}
