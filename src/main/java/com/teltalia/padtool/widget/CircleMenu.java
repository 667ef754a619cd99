/*
 * Holds a selected item index, 0 until changed, and a listener field for selection callbacks.
 */
package com.teltalia.padtool.widget;

/**
 * A menu whose items sit on a circle; the item turned to the top is the selected one.
 */
final class CircleMenu {

    interface OnMenuSelectedListener {
        void onMenuSelected(int item);
    }

    OnMenuSelectedListener selectedListener;
    private int selectedItem;

    int getSelectedItem() {
        return selectedItem;
    }
}
