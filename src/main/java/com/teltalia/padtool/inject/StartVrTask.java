/*
 * An AsyncTask that saves the picked game off the main thread and returns it. onPreExecute sets
 * the loading flag on the UI thread before the work starts. onPostExecute hands the game to the
 * listener on the UI thread, so setListener has to be called before execute.
 */
package com.teltalia.padtool.inject;

import android.os.AsyncTask;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.GameInfoLoader;

import java.util.List;

import app.support.ListItem;

/**
 * Loads a game: saves it and records it in the "vrapp" table, then hands it to the listener on the
 * UI thread. AppUtil.loadingGame is set while it works; the listener clears it.
 */
final class StartVrTask extends AsyncTask<Void, Void, ListItem> {
    private final MGXHomeActivity activity;
    private final List<ListItem> games;
    private final int position;
    private ResultListener listener;

    StartVrTask(MGXHomeActivity activity, List<ListItem> games, int position) {
        this.activity = activity;
        this.games = games;
        this.position = position;
    }

    void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        AppUtil.loadingGame = true;
    }

    @Override
    protected ListItem doInBackground(Void... voids) {
        ListItem game = games.get(position);
        GameInfoLoader.saveGameInfo(activity, game);
        // putValue commits synchronously, so this entry is stored before onPostExecute hands the
        // game on.
        AppUtil.putValue(activity, "vrapp", game.getId(), game.getSummary());
        return game;
    }

    @Override
    protected void onPostExecute(ListItem game) {
        listener.onResult(game);
    }

    interface ResultListener {
        void onResult(ListItem listItem);
    }
}
