/*
 * Empty activity that only runs the base onCreate and sets no content view.
 */
package com.torbenor.fightlist.activities;

import android.app.Activity;
import android.os.Bundle;

public class HWMTestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
