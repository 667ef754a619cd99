/*
 * One instance shows a 48 dp button as an overlay window through PopupManager. show and hide do
 * nothing when the button is already in that state. A tap reloads the stored config before opening
 * the editor.
 */
package com.teltalia.padtool.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

/**
 * The floating button over the game; a tap opens the key-mapping editor.
 */
public final class KeyboardFloatView implements View.OnClickListener {
    private static KeyboardFloatView instance;
    private final Context context;
    private ImageView button;

    private KeyboardFloatView(Context context) {
        this.context = context;
    }

    public static synchronized KeyboardFloatView getInstance(Context context) {
        if (instance == null) {
            instance = new KeyboardFloatView(context.getApplicationContext());
        }
        return instance;
    }

    public void show() {
        if (button != null) {
            return;
        }
        button = new ImageView(context);
        button.setImageResource(R.mipmap.ic_launcher);
        button.setOnClickListener(this);
        // Converts 48 dp to pixels with the screen density; for example, 144 px at density 3.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = PopupManager.overlayParams(size, size);
        // The window is not focusable, so keys and back presses keep going to the game.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        PopupManager.windowManager(button).addView(button, params);
    }

    public void hide() {
        if (button == null) {
            return;
        }
        PopupManager.windowManager(button).removeView(button);
        button = null;
    }

    @Override
    public void onClick(View v) {
        // The editor opens only over the bare game.
        if (PopupManager.Holder.INSTANCE.getPopupCount() > 0) {
            return;
        }
        // loadButtonParams clears the shared map first, so edits left unsaved in memory are
        // dropped and the editor shows the stored config.
        InjectUtil.reloadConfig(context);
        PopupManager.Holder.INSTANCE.show(new KeyboardView(context), AppUtil.screenWidth, AppUtil.screenHeight);
    }
}
