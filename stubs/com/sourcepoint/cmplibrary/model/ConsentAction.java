// Stand-in for the consent library's user action on a consent view.
package com.sourcepoint.cmplibrary.model;

public class ConsentAction {
}
