/*
 * Takes a Context in its constructor and keeps no state of its own.
 */
package com.teltalia.padtool.util;

import android.content.Context;

/**
 * The store of the saved games, which GameInfoLoader keeps in the "gameinfo" preferences table.
 */
public final class GameInfoDbHelper {

    public GameInfoDbHelper(Context context) {
    }
}
