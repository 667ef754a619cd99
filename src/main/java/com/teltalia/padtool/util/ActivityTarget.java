package com.teltalia.padtool.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message dialog on an activity whose button, after closing it, runs dismissAction on the
 * activity's UI thread.
 */
final class ActivityTarget {
    final Context context;
    final Runnable dismissAction;

    ActivityTarget(Context context, Runnable dismissAction) {
        this.context = context;
        this.dismissAction = dismissAction;
    }

    void show(String title, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", null).create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DismissClickListener(this, dialog));
    }
}
