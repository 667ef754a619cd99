/*
 * Result handler for the interval write: on failure it unregisters the listener's pending reply
 * callback and shows an error string; success does nothing here, because the settings are saved
 * only when the reply arrives.
 */
package com.teltalia.padtool.widget;

import app.support.BleException;
import app.support.McuCallbackBase;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

final class IntervalWriteCallback extends McuCallbackBase {
    final IntervalWriteClickListener clickListener;

    /**
     * 构造器
     */
    IntervalWriteCallback(IntervalWriteClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public void onFailure(BleException e) {
        AppUtil.bleConnection.removeNotify(clickListener.pending);
        AppUtil.showToast(clickListener.tabBar.context, clickListener.tabBar.context.getString(R.string.asdq3));
    }

    @Override
    public void onSuccess() {
    }
}
