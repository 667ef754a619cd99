package com.teltalia.padtool.widget;

import android.animation.Animator;

final class CircleMenuAnimatorListener implements Animator.AnimatorListener {
    /**
     * The flag is never reset, so after one cancel this listener skips every later end.
     */
    private boolean cancelled;
    final CircleMenu menu;

    CircleMenuAnimatorListener(CircleMenu circleMenu) {
        this.cancelled = false;
        this.menu = circleMenu;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Animator calls onAnimationEnd after a cancel too; this flag keeps the end step from
        // running then.
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            if (this.menu.selectedListener != null) {
                CircleMenu.OnMenuSelectedListener listener = this.menu.selectedListener;
                listener.onMenuSelected(this.menu.getSelectedItem());
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
