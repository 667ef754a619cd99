/*
 * Checks how GameInfoLoader keeps games in preferences. A saved ListItem comes back with its id,
 * title and summary unchanged. Removing it clears both its "gameinfo" entry and the "vrapp" entry
 * under the same package. A "gameinfo" value that lacks a title is rebuilt from the installed
 * package as label_sourceDir, and one whose package is not installed is dropped from both stores.
 */
package com.teltalia.padtool.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.support.ListItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameInfoLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedGameLoadsAndIsRemoved() {
        ListItem game = new ListItem();
        game.setId("com.game.one");
        game.setTitle("One_A");
        // The summary holds '_' and '~' and still comes back unchanged.
        game.setSummary("/apps/~~x_y/one.apk");
        assertTrue(GameInfoLoader.saveGameInfo(app, game));
        // A "vrapp" entry under the same package, which removeGameInfo must delete as well.
        AppUtil.putValue(app, "vrapp", "com.game.one", "/apps/one.apk");
        List<ListItem> games = GameInfoLoader.loadGameInfos(app);
        assertEquals(1, games.size());
        assertEquals("com.game.one", games.get(0).getId());
        assertEquals("One_A", games.get(0).getTitle());
        assertEquals("/apps/~~x_y/one.apk", games.get(0).getSummary());

        GameInfoLoader.removeGameInfo(app, "com.game.one");
        assertTrue(GameInfoLoader.loadGameInfos(app).isEmpty());
        assertFalse(app.getSharedPreferences("vrapp", 0).contains("com.game.one"));
    }

    @Test
    public void valueWithoutTitleIsRebuiltFromThePackageOrDropped() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.game.two";
        info.versionName = "3.2";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.game.two";
        info.applicationInfo.sourceDir = "/apps/two.apk";
        info.applicationInfo.nonLocalizedLabel = "Two";
        // Robolectric's package manager now knows com.game.two with the label Two and the source
        // /apps/two.apk.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Bare values with no title part: com.game.two is installed and com.gone is not.
        AppUtil.putValue(app, "gameinfo", "com.game.two", "x");
        AppUtil.putValue(app, "gameinfo", "com.gone", "y");
        AppUtil.putValue(app, "vrapp", "com.gone", "y");

        List<ListItem> games = GameInfoLoader.loadGameInfos(app);
        assertEquals(1, games.size());
        assertEquals("Two", games.get(0).getTitle());
        assertEquals("/apps/two.apk", games.get(0).getSummary());
        // The stored value is rebuilt from the label, '_' and sourceDir: "Two" + "_" +
        // "/apps/two.apk".
        assertEquals("Two_/apps/two.apk", app.getSharedPreferences("gameinfo", 0).getString("com.game.two", null));
        assertFalse(app.getSharedPreferences("gameinfo", 0).contains("com.gone"));
        assertFalse(app.getSharedPreferences("vrapp", 0).contains("com.gone"));
    }
}
