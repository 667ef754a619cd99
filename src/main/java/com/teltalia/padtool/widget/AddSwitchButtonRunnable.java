package com.teltalia.padtool.widget;

import com.teltalia.padtool.util.InjectUtil;

import app.support.ButtonParams;

final class AddSwitchButtonRunnable implements Runnable {
    final KeyboardView keyboard;
    final KeyboardView.KeyButton action;

    AddSwitchButtonRunnable(KeyboardView keyboardView, KeyboardView.KeyButton action) {
        this.keyboard = keyboardView;
        this.action = action;
    }

    @Override
    public final void run() {
        KeyboardView.resetKeyboard(keyboard);
        // The old sub-button's view is detached before the new config replaces it.
        if (InjectUtil.getSubButton(action) != null) {
            keyboard.removeView(InjectUtil.getSubButton(action).image);
        }

        // The main button is marked linked; the new sub-button is unlinked with key type 2.
        InjectUtil.getButton(action).setLinked(true);
        ButtonParams param = new ButtonParams();
        param.setLinked(false);
        param.setAction(action);
        param.setKeyType(2);
        // If no drawable is created, the dragged view keeps its current image.
        this.keyboard.buttonDrawable = KeyboardView.createButtonDrawable(keyboard, param);
        if (keyboard.buttonDrawable != null)
            keyboard.draggedView.setImageDrawable(keyboard.buttonDrawable);
        keyboard.draggedView.setTag(param);
        // Left and top hold the view's centre, and width holds half the view's width: x 200 with
        // width 80 gives left 240, width 40.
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
