package com.teltalia.padtool.widget;

import com.teltalia.padtool.util.InjectUtil;

import app.support.ButtonParams;

final class AddButtonRunnable implements Runnable {
    final KeyboardView keyboard;
    final KeyboardView.KeyButton action;

    AddButtonRunnable(KeyboardView keyboardView, KeyboardView.KeyButton action) {
        this.keyboard = keyboardView;
        this.action = action;
    }

    @Override
    public final void run() {
        // Same steps as AddSwitchButtonRunnable except that the new sub-button gets key type 1.
        KeyboardView.resetKeyboard(keyboard);
        if (InjectUtil.getSubButton(action) != null) {
            keyboard.removeView(InjectUtil.getSubButton(action).image);
        }

        InjectUtil.getButton(action).setLinked(true);
        ButtonParams param = new ButtonParams();
        param.setLinked(false);
        param.setAction(action);
        param.setKeyType(1);
        this.keyboard.buttonDrawable = KeyboardView.createButtonDrawable(keyboard, param);
        if (keyboard.buttonDrawable != null)
            keyboard.draggedView.setImageDrawable(keyboard.buttonDrawable);
        keyboard.draggedView.setTag(param);
        // Centre coordinates as in AddSwitchButtonRunnable: x 200 with width 80 gives left 240,
        // width 40.
        param.setLeft((int) keyboard.draggedView.getX() + keyboard.draggedView.getWidth() / 2);
        param.setTop((int) keyboard.draggedView.getY() + keyboard.draggedView.getHeight() / 2);
        param.setWidth(keyboard.draggedView.getWidth() / 2);
        param.image = keyboard.draggedView;
        param.image.setBackgroundResource(InjectUtil.getBackgroundResource(param));
        // draggedView must be non-null on entry; it becomes param.image and is then cleared.
        keyboard.draggedView = null;
        InjectUtil.putButtonConfig(action, param);
    }
}
