/*
 * CallbackUtil callback bound to the home activity. Its onDone is empty, so completion triggers
 * nothing.
 */
package com.teltalia.padtool.inject;

import com.teltalia.padtool.util.CallbackUtil;

final class HomeNoopCallback implements CallbackUtil.Callback {
    final MGXHomeActivity activity;

    HomeNoopCallback(MGXHomeActivity mGXHomeActivity) {
        this.activity = mGXHomeActivity;
    }

    @Override
    public final void onDone() {
    }
}
