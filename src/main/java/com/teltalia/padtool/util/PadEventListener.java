/*
 * Callbacks for pad input; key and axis events arrive with an index, state events without one.
 */
package com.teltalia.padtool.util;

import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadStateEvent;

public interface PadEventListener {
    void onKeyEvent(int keyIndex, PadKeyEvent event);
    void onStateEvent(PadStateEvent event);
    void onAxisEvent(int axisIndex, PadKeyEvent event);
}
