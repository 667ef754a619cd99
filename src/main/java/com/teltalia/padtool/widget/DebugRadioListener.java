/*
 * Mirrors a radio group choice into the first slot of a boolean array shared with the caller:
 * debug_lose sets it true, debug_nolose sets it false, and any other id leaves it unchanged.
 */
package com.teltalia.padtool.widget;

import android.widget.RadioGroup;

import com.teltalia.padtool.R;

final class DebugRadioListener implements RadioGroup.OnCheckedChangeListener {
  private final boolean[] debugFlags;

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    boolean[] flags = debugFlags;
    if (checkedId == R.id.debug_lose) {
      flags[0] = true;
    } else if (checkedId == R.id.debug_nolose) {
      flags[0] = false;
    }
  }

  public DebugRadioListener(boolean[] debugFlags) {
    super();
    this.debugFlags = debugFlags;
  }
}
