/*
 * Holds the asset paths of the bundled font files and turns a path into a Typeface loaded from the
 * app's assets. Each call creates a new Typeface.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.graphics.Typeface;

public class HWMFontManager {
    public static final String BRANDONTEXT_BOLD = "fonts/BrandonText-Bold.otf";
    public static final String BRANDONTEXT_ULTRA = "fonts/BrandonText-Black.otf";
    public static final String BRANDONTEXT_LIGHT = "fonts/BrandonText-Light.otf";
    public static final String BRANDONTEXT_MEDIUM = "fonts/BrandonText-Medium.otf";
    public static final String BRANDONTEXT_REGULAR = "fonts/BrandonText-Regular.otf";
    public static final String FONTAWESOME = "fonts/fontawesome-webfont.ttf";

    public static Typeface getTypeface(Context context, String fontPath) {
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }
}
