// Stand-in for the consent library's native message structure (no native messages here).
package com.sourcepoint.cmplibrary.core.nativemessage;

public class MessageStructure {
}
