/*
 * Broadcast receiver tied to the home activity. It only logs the intent's "state" string extra and
 * changes no state.
 */
package com.teltalia.padtool.inject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltalia.padtool.util.AppUtil;

final class VrStateReceiver extends BroadcastReceiver {
    final MGXHomeActivity activity;

    VrStateReceiver(MGXHomeActivity mGXHomeActivity) {
        this.activity = mGXHomeActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppUtil.log("vrstate:" + intent.getStringExtra("state"));
    }
}
