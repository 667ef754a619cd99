package com.teltalia.padtool.app;

import android.app.Activity;

/**
 * Common base of the app's activities; a plain platform Activity, so no AppCompat theme is needed.
 */
public class BaseActivity extends Activity {
}
