/*
 * Stand-in for the Pgyer SDK's feedback entry (com.pgyersdk.feedback.PgyerFeedbackManager), a
 * third-party service SDK no registry here serves. Written only from the app's calls: the builder
 * options it sets and invoke(), which shows a feedback dialog (title, input whose hint holds
 * "...", screenshot check box, send button) over the current activity. Send closes the dialog and
 * sends nothing anywhere.
 */
package com.pgyersdk.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.padtool.util.AppUtil;

public final class PgyerFeedbackManager {

    public enum TYPE {
        DIALOG_TYPE
    }

    private final PgyerFeedbackBuilder options;

    private PgyerFeedbackManager(PgyerFeedbackBuilder options) {
        this.options = options;
    }

    /**
     * Shows the feedback dialog over the activity in front.
     */
    public final void invoke() {
        Activity activity = AppUtil.currentActivity;
        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText("意见反馈");
        title.setTextColor(Color.parseColor(options.titleColor));
        title.setBackgroundColor(Color.parseColor(options.titleBgColor));
        root.addView(title);
        EditText input = new EditText(activity);
        input.setHint("请输入反馈内容...");
        root.addView(input);
        CheckBox screenshot = new CheckBox(activity);
        screenshot.setText("附带截图");
        root.addView(screenshot);
        Button send = new Button(activity);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(send);
        dialog.setContentView(root);
        dialog.show();
    }

    public static final class PgyerFeedbackBuilder {
        private String titleColor = "#000000";
        private String titleBgColor = "#ffffff";

        public final PgyerFeedbackBuilder setShakeInvoke(boolean shake) {
            return this;
        }

        public final PgyerFeedbackBuilder setDisplayType(TYPE type) {
            return this;
        }

        public final PgyerFeedbackBuilder setColorDialogTitle(String color) {
            titleColor = color;
            return this;
        }

        public final PgyerFeedbackBuilder setColorTitleBg(String color) {
            titleBgColor = color;
            return this;
        }

        /**
         * The bar and colour-picker colours belong to the screenshot editor, which this stand-in
         * does not have.
         */
        public final PgyerFeedbackBuilder setBarBackgroundColor(String color) {
            return this;
        }

        public final PgyerFeedbackBuilder setBarButtonPressedColor(String color) {
            return this;
        }

        public final PgyerFeedbackBuilder setColorPickerBackgroundColor(String color) {
            return this;
        }

        /**
         * Extra data the real SDK sends with the feedback; the stand-in sends nothing.
         */
        public final PgyerFeedbackBuilder setMoreParam(String key, String value) {
            return this;
        }

        public final PgyerFeedbackManager builder() {
            return new PgyerFeedbackManager(this);
        }
    }
}
