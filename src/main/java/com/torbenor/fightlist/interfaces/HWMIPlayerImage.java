/*
 * Abstracts anything that can display a player image given as a Bitmap.
 */
package com.torbenor.fightlist.interfaces;

import android.graphics.Bitmap;

public interface HWMIPlayerImage {

    public void setImageBitmap(Bitmap bitmap);
}
