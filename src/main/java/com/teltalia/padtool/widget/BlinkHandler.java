/*
 * Drives the highlight blink for GuideOverlay: each on or off message sets every highlight view's
 * visibility and queues the opposite message 500 ms later, so the cycle runs until the overlay's
 * handler queue is cleared.
 */
package com.teltalia.padtool.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

final class BlinkHandler extends Handler {
  private final GuideOverlay overlay;

  public BlinkHandler(GuideOverlay overlay, Looper mainLooper) {
    super(mainLooper);
    this.overlay = overlay;
  }

  @Override
  public final void handleMessage(Message msg) {
    if (msg.what == overlay.blinkOnWhat) {
      for (View view : overlay.highlightViews) {
        view.setVisibility(View.VISIBLE);
      }
      overlay.handler.sendEmptyMessageDelayed(overlay.blinkOffWhat, 500);
    } else if (msg.what == overlay.blinkOffWhat) {
      for (View view : overlay.highlightViews) {
        view.setVisibility(View.INVISIBLE);
      }
      overlay.handler.sendEmptyMessageDelayed(overlay.blinkOnWhat, 500);
    }
  }
}
