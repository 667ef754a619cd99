/*
 * Ends the guide for good when skip is tapped. Storing true under the overlay's key makes later
 * attach calls return early; nulling the root and the step queue turns further show and addStep
 * calls into no-ops.
 */
package com.teltalia.padtool.widget;

import android.view.View;

import com.teltalia.padtool.util.AppUtil;

final class SkipClickListener implements View.OnClickListener {
  private final GuideOverlay overlay;

  public SkipClickListener(GuideOverlay overlay) {
    super();
    this.overlay = overlay;
  }

  @Override
  public final void onClick(View v) {
    AppUtil.writeSetting(overlay.context, "ini", overlay.iniKey, true);
    overlay.handler.removeCallbacksAndMessages(null);
    if (overlay.nativeMode) {
      PopupManager.Holder.INSTANCE.remove(overlay.overlayRoot);
    } else {
      overlay.overlayRoot.setVisibility(View.GONE);
    }
    overlay.overlayRoot = null;
    overlay.pendingSteps = null;
  }
}
