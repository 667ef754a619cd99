package com.teltalia.padtool.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Toggles every highlight view between visible and invisible, scheduling the opposite code 500 ms
 * later.
 */
final class BlinkHandler extends Handler {
  private final GuideOverlay overlay;

  public BlinkHandler(GuideOverlay overlay, Looper mainLooper) {
    super(mainLooper);
    this.overlay = overlay;
  }

  /**
   * The cycle continues until removeCallbacksAndMessages(null) clears the queue.
   */
  @Override
  public final void handleMessage(Message msg) {
    if (msg.what == 0xAA0000) {
      for (View view : overlay.highlightViews) {
        view.setVisibility(View.VISIBLE);
      }
      overlay.handler.sendEmptyMessageDelayed(0xAA0001, 500);
    } else if (msg.what == 0xAA0001) {
      for (View view : overlay.highlightViews) {
        view.setVisibility(View.INVISIBLE);
      }
      overlay.handler.sendEmptyMessageDelayed(0xAA0000, 500);
    }
  }
}
