// Stand-in for the consent library's native message controller (no native messages here).
package com.lorrefen.cmplibrary;

public class NativeMessageController {
}
