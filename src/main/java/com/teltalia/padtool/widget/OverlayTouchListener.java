/*
 * Advances the guide on each touch-down; when showNextStep reports no steps left, it stops the
 * blink and removes the overlay. Every touch is consumed, so nothing under the overlay receives
 * it.
 */
package com.teltalia.padtool.widget;

import android.view.MotionEvent;
import android.view.View;

final class OverlayTouchListener implements View.OnTouchListener {
  private final GuideOverlay overlay;

  public OverlayTouchListener(GuideOverlay overlay) {
    super();
    this.overlay = overlay;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    // The && short-circuits, so showNextStep runs only on ACTION_DOWN; move and up events never
    // skip a step.
    if ((event.getAction() == MotionEvent.ACTION_DOWN) && !overlay.showNextStep()) {
      overlay.handler.removeCallbacksAndMessages(null);
      if (overlay.nativeMode) {
        PopupManager.Holder.INSTANCE.remove(overlay.overlayRoot);
      } else {
        overlay.overlayRoot.setVisibility(View.GONE);
        overlay.overlayRoot = null;
      }
      return true;
    }
    return true;
  }
}
