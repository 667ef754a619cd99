package com.teltalia.padtool.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The store of the saved games: the "gameinfo" preferences table GameInfoLoader reads and writes.
 */
public final class GameInfoDbHelper {
    final SharedPreferences prefs;

    public GameInfoDbHelper(Context context) {
        this.prefs = context.getSharedPreferences("gameinfo", Context.MODE_PRIVATE);
    }
}
