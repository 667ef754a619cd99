/*
 * Acts on the choice made for a tapped game tile. Choice 0 loads the game through a StartVrTask
 * whose result goes to GameLoadCallback. Any other choice launches the game directly, but only if
 * the inject server reports that it has started.
 */
package com.teltalia.padtool.inject;

import android.widget.AdapterView;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

final class GameItemClickCallback implements InjectController.ChoiceCallback {
    final MGXHomeActivity activity;
    final AdapterView adapterView;
    final int position;

    GameItemClickCallback(MGXHomeActivity activity, AdapterView adapterView, int position) {
        this.activity = activity;
        this.adapterView = adapterView;
        this.position = position;
    }

    @Override
    public final void onChoice(int choice) {
        if (choice == 0) {
            StartVrTask startVrTask = new StartVrTask(this.activity, ((GameListAdapter) this.adapterView.getAdapter()).games, this.position);
            startVrTask.setListener(new GameLoadCallback(this));
            startVrTask.execute(new Void[0]);
        } else if (AppUtil.isInjectServerStarted()) {
            MGXHomeActivity.launchGame(this.activity, ((GameListAdapter) this.adapterView.getAdapter()).getGame(this.position));
        } else {
            AppUtil.toast(AppUtil.getString(R.string.inject_server_not_started));
        }
    }
}
