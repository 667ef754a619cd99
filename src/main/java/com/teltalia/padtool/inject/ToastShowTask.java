/*
 * Shows a short styled toast with the given text. One Toast is kept in InjectController's static
 * field and reused across calls.
 */
package com.teltalia.padtool.inject;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

final class ToastShowTask implements Runnable {
    final InjectController controller;
    final Activity activity;
    final String text;

    ToastShowTask(InjectController controller, Activity activity, String text) {
        this.controller = controller;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        AppUtil.log("toast come---2");
        // The first use builds the view: centred white text at 16 on a background image. Later
        // calls treat the toast's view as that TextView and change only its text.
        if (InjectController.toast == null) {
            InjectController.toast = new Toast(this.activity);
            TextView textView = new TextView(this.activity);
            textView.setTextColor(this.activity.getResources().getColor(R.color.mk_white));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16.0f);
            textView.setText(this.text);
            textView.setBackgroundResource(R.mipmap.mgx_setting_pager_update_toast);
            InjectController.toast.setDuration(Toast.LENGTH_SHORT);
            InjectController.toast.setView(textView);
        } else {
            ((TextView) InjectController.toast.getView()).setText(this.text);
        }
        // On every call, the one shared toast is shown with the latest text.
        InjectController.toast.show();
    }
}
