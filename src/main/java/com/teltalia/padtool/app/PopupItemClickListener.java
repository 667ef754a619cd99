/*
 * Click listener for a PopupWindow menu. The window is dismissed first, then the clicked position
 * goes to onMenuItemClick.
 */
package com.teltalia.padtool.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;
    final PopupWindow popupWindow;

    PopupItemClickListener(HomeActivity homeActivity, PopupWindow popupWindow) {
        this.activity = homeActivity;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Dismissing before the action means the popup does not stay over any screen or dialog the
        // chosen item opens.
        this.popupWindow.dismiss();
        HomeActivity.onMenuItemClick(this.activity, position);
    }
}
