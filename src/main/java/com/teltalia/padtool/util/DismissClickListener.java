/*
 * Click listener that closes the given dialog and then, if the host has a dismissAction, runs it
 * on the UI thread; host.context is cast to Activity, so it must be one.
 */
package com.teltalia.padtool.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener{
    final AlertDialog dialog;
    final ActivityTarget host;

    DismissClickListener(ActivityTarget host, AlertDialog dialog) {
        this.host= host;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        // With no action set, the click only dismisses the dialog.
        if (host.dismissAction == null) {
            return;
        }
        ((Activity) host.context).runOnUiThread(host.dismissAction);
    }
}
