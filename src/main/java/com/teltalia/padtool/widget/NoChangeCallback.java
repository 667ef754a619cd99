package com.teltalia.padtool.widget;

import com.teltalia.padtool.util.AppUtil;

/**
 * A measure callback whose only effect is a log line.
 */
final class NoChangeCallback implements ConfigTester.MeasureCallback {
    final KeyboardView keyboard;

    NoChangeCallback(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }

    @Override
    public final void onMeasured() {
        AppUtil.log("无变化测量完毕 ");
    }
}
