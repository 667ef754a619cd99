package com.teltalia.padtool.widget;

import android.view.KeyEvent;
import android.view.View;

/**
 * Consumes every key event sent to the guide overlay.
 */
final class KeyBlocker implements View.OnKeyListener {
  private final GuideOverlay overlay;

  public KeyBlocker(GuideOverlay overlay) {
    super();
    this.overlay = overlay;
  }

  /**
   * Returns true for every key code and action, including back.
   */
  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    return true;
  }
}
