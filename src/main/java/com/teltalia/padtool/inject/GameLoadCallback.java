/*
 * Receives the game loaded by StartVrTask for a tapped tile. It clears the global loading flag,
 * refreshes the home grid adapter, and asks the inject controller to open the game.
 */
package com.teltalia.padtool.inject;

import android.widget.GridView;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

import app.support.ListItem;

final class GameLoadCallback implements StartVrTask.ResultListener {
    final GameItemClickCallback callback;

    GameLoadCallback(GameItemClickCallback gameItemClickCallback) {
        this.callback = gameItemClickCallback;
    }

    @Override
    public final void onResult(ListItem listItem) {
        AppUtil.loadingGame = false;
        ((GameListAdapter) ((GridView) this.callback.activity.pagerViews.get(0).findViewById(R.id.mgx_home_game_pager_grid)).getAdapter()).notifyDataSetChanged();
        // The game is opened on the same activity that owns the grid.
        this.callback.activity.injectController.openGame(this.callback.activity, listItem);
    }
}
