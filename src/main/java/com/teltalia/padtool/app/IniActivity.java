/*
 * Finishes right after starting HomeActivity, so this screen does not stay on the back stack.
 */
package com.teltalia.padtool.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.teltalia.padtool.util.AppUtil;

/**
 * Measures the screen into AppUtil.screenWidth/screenHeight, then returns to the home screen.
 */
public class IniActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the whole display, including the system bars that getMetrics
        // leaves out.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // The size is the landscape one of the games that the editor and the key test cover, so
        // the longer side is its width.
        AppUtil.screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
        // Orientation does not matter: 1080x2340 measured in portrait still gives width 2340 and
        // height 1080.
        AppUtil.screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
