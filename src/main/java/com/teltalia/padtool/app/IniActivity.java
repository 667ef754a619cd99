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
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // The home screen is fixed to portrait, so the shorter side is its width.
        AppUtil.screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        AppUtil.screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
