/*
 * bind loads the game list once and keeps it, so the adapter and the click handler index the same
 * list. bind must run before any click.
 */
package com.teltalia.padtool.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AbsListView;

import com.teltalia.padtool.util.GameConfig;
import com.teltalia.padtool.util.GameInfoLoader;

import java.util.List;

import app.support.GameListAdapter;
import app.support.ListItem;

/**
 * Shows the saved games in the home screen's list; a tap makes that game the one the floating
 * keyboard serves and opens it.
 */
final class GameListPresenter implements AdapterView.OnItemClickListener {
    private HomeActivity activity;
    private List<ListItem> games;

    final void bind(HomeActivity homeActivity, View view) {
        this.activity = homeActivity;
        // Each bind call reloads the list and gives the view a new adapter over it.
        this.games = GameInfoLoader.loadGameInfos(homeActivity);
        ((AbsListView) view).setAdapter(new GameListAdapter(homeActivity, this.games));
        ((AbsListView) view).setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The chosen package goes into the static GameConfig.gamePackage before launch, so it
        // stays selected even when the game cannot be opened.
        GameConfig.gamePackage = this.games.get(position).getId();
        Intent intent = this.activity.getPackageManager().getLaunchIntentForPackage(GameConfig.gamePackage);
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity; then nothing opens.
        if (intent != null) {
            this.activity.startActivity(intent);
        }
    }
}
