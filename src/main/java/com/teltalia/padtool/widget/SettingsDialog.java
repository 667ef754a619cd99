/*
 * Each call builds a fresh TabBar and pushes it onto the popup stack at full screen size.
 */
package com.teltalia.padtool.widget;

import android.content.Context;

import com.teltalia.padtool.util.AppUtil;

/**
 * Opens the settings tabs over the game.
 */
final class SettingsDialog {

    interface Listener {
    }

    static void show(Context context, Listener listener) {
        PopupManager.Holder.INSTANCE.show(new TabBar(context), AppUtil.screenWidth, AppUtil.screenHeight);
    }
}
