package com.teltalia.padtool.widget;

import android.content.SharedPreferences;
import android.view.View;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

import java.util.List;

import app.support.ButtonParams;

final class PreloadButtonPositionsRunnable implements Runnable {
    final ConfigTester tester;
    final KeyboardView keyboard;
    final String[] paths;
    final ConfigTester.MeasureCallback callback;

    PreloadButtonPositionsRunnable(ConfigTester configTester, KeyboardView keyboardView, String[] paths, ConfigTester.MeasureCallback callback) {
        this.tester = configTester;
        this.keyboard = keyboardView;
        this.paths = paths;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Positions come from getLocationOnScreen, so the views must already be laid out. Every
        // view's tag must be a ButtonParams.
        List<View> buttonViews = this.keyboard.getAllButtonViews();

        // paths[2] names the preferences file that receives the positions.
        SharedPreferences.Editor editor = tester.context.getSharedPreferences(paths[2], 0).edit();
        for (View view : buttonViews) {
            int[] p = new int[2];
            view.getLocationOnScreen(p);
            ButtonParams param = (ButtonParams) view.getTag();
            // Stores the button centre, not its corner: x 100 with width 60 gives 130.
            param.setRight(p[0] + view.getWidth() / 2);
            param.setBottom(p[1] + view.getHeight() / 2);
            // Char keys use keys suffixed with _2, so they don't overwrite the plain key's
            // entries.
            editor.putInt(param.getAction().getXKey() + (param.isCharKey() ? "_2" : ""), param.getRight());
            editor.putInt(param.getAction().getYKey() + (param.isCharKey() ? "_2" : ""), param.getBottom());

            AppUtil.log(" preload:" + param.toString() + ",p[0]:" + p[0] + ",p[1]:" + p[1]);
            // For char keys the centre goes onto the stored config's parent; otherwise it goes
            // onto the config itself.
            if (!param.isCharKey()) {
                InjectUtil.getButtonConfigs().get(param.getAction()).setRight(p[0] + view.getWidth() / 2);
                InjectUtil.getButtonConfigs().get(param.getAction()).setBottom(p[1] + view.getHeight() / 2);
            } else {
                InjectUtil.getButtonConfigs().get(param.getAction()).parent.setRight(p[0] + view.getWidth() / 2);
                InjectUtil.getButtonConfigs().get(param.getAction()).parent.setBottom(p[1] + view.getHeight() / 2);
            }
        }

        // commit writes synchronously, so popup removal and the callback follow the finished
        // write.
        editor.commit();

        PopupManager.Holder.INSTANCE.remove(this.keyboard);
        this.callback.onMeasured();

        AppUtil.dismissLoading();
    }
}
