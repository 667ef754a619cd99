/*
 * Click handler for a game row's delete button. It removes the row's game from the stored games
 * through InjectController, then removes it from the adapter's list, and redraws the grid.
 */
package com.teltalia.padtool.inject;

import android.view.View;

import com.teltalia.padtool.util.AppUtil;

final class GameDeleteListener implements View.OnClickListener {
    final GameListAdapter adapter;
    final int position;

    GameDeleteListener(GameListAdapter gameListAdapter, int i) {
        this.adapter = gameListAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        AppUtil.log("删除游戏:" + this.adapter.games.get(this.position).getTitle());
        InjectController.removeGame(this.adapter.context, this.adapter.games.get(this.position));
        // position is the index captured when the row was built. Removing an item shifts later
        // items down, and notifyDataSetChanged rebuilds the rows so each gets a fresh index.
        this.adapter.games.remove(this.position);
        this.adapter.notifyDataSetChanged();
    }
}
