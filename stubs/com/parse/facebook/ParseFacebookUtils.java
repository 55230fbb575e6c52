// Stand-in for Parse's Facebook utilities: no Facebook account signs in here (see the com.facebook stand-in), so no sign-in result is waiting for an activity result.
package com.parse.facebook;

import android.content.Intent;

public final class ParseFacebookUtils {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
