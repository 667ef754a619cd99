/*
 * Hides every popup that PopupManager manages when the panel is first touched, and returns true
 * for every event so the panel keeps the whole gesture.
 */
package com.teltalia.padtool.widget;

import android.view.MotionEvent;
import android.view.View;

final class PanelTouchListener implements View.OnTouchListener {
  private final TabBar panel;

  public PanelTouchListener(TabBar panel) {
    super();
    this.panel = panel;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      PopupManager.Holder.INSTANCE.hideAll();
    }
    return true;
  }
}
