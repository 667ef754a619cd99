/*
 * Implements KeyboardService.Listener with no methods of its own; it only holds the home activity.
 */
package com.teltalia.padtool.app;

import com.jalnelio.keyboardsdk.KeyboardService;

final class KeyboardListener implements KeyboardService.Listener {
    final HomeActivity activity;

    KeyboardListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }
}
