// Stand-in for the consent library's native message controller (no native messages here).
package com.sourcepoint.cmplibrary;

public class NativeMessageController {
}
