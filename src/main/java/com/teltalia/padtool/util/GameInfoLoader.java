package com.teltalia.padtool.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.support.ListItem;

public final class GameInfoLoader {
	
	private GameInfoDbHelper store;
	
	/**
	 * Creates the helper for the given context.
	 * @param context current context
	 */
	public GameInfoLoader(Context context) {
		store = new GameInfoDbHelper(context);
	}
	
	/**
	 * save game info
	 * @param context current context
	 * @param info game info
	 * @return bool call result
	 */
	public static boolean saveGameInfo(Context context, ListItem info) {
		// The stored value is title and summary joined by '_'; loadGameInfos splits it back on
		// '_'.
		return AppUtil.putValue(context, "gameinfo", info.getId(), info.getTitle() + "_" + info.getSummary());
	}

	/**
	 * remove game info
	 * @param context current context
	 * @param pkg game package name
	 */
	public static void removeGameInfo(Context context, String pkg) {
		AppUtil.removeValue(context, "gameinfo", pkg);
		// Also clears the package's entry in the "vrapp" store.
		AppUtil.removeValue(context, "vrapp", pkg);
	}
	
	/**
	 * load game info list from shared preferences
	 * @param context current context
	 * @return List<ListItem> game info list
	 */
	public static List<ListItem> loadGameInfos(Context context) {
		List<ListItem> ret = new ArrayList<>();
		Map<String, ?> maps = context.getSharedPreferences("gameinfo", Context.MODE_PRIVATE).getAll();
		Iterator<String> it = maps.keySet().iterator();
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> pkgs = null;
		while(it.hasNext()) {
			ListItem gi = new ListItem();
			String pkg = it.next();
			gi.setId(pkg);
			// stored as "title_summary"
			String value = (String)maps.get(pkg);
			
			// A value without '_' has no saved title, so it is rebuilt from the installed package
			// and saved back in the joined form.
			if (!value.contains("_")) {
				// The installed-app list is fetched at most once per call, and only if some entry
				// needs rebuilding.
				if (pkgs == null) {
					pkgs = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				}
				ListItem app = findInstalledApp(pkgs, pkg, pm);
				AppUtil.logDebug("apppp", "app=" + app);
				// The package is not installed, so its entries are removed and it is left out of
				// the result.
				if (app == null) {
					AppUtil.logDebug("apppp", "will install app is null!!");
					removeGameInfo(context, pkg);
					continue;
				}
				saveGameInfo(context, app);
				// Summary is the APK source path. A title "Game" with source dir "/data/app/x.apk"
				// gives "Game_/data/app/x.apk".
				value = app.getTitle() + "_" + app.getSummary();
				AppUtil.logDebug("apppp", "value="+value);
			}
			// The summary is a path, so the title ends at the first "_/" (a title or a path may
			// hold '_'); an empty summary leaves the value ending in '_'.
			int sep = value.contains("_/") ? value.indexOf("_/") : value.indexOf('_');
			gi.setSummary(value.substring(sep + 1));
			gi.setTitle(value.substring(0, sep));
			
			// A missing icon is only logged; the item is still added without one.
			try {
				gi.setIcon(pm.getApplicationIcon(pkg));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			ret.add(gi);
		}
		
		return ret;
	}
	
	/**
	 * Returns null when no entry in pkgs has the package name pkg.
	 */
	private static ListItem findInstalledApp(List<ApplicationInfo> pkgs, String pkg, PackageManager pm) {
		ListItem ret = new ListItem();
		boolean find = false;
		for (ApplicationInfo app : pkgs) {
			if (pkg.equals(app.packageName)) {
				try {
					PackageInfo packageInfo = pm.getPackageInfo(app.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
					ret.setIcon(app.loadIcon(pm));
					ret.setSummary(app.sourceDir);
					ret.setId(app.packageName);
					ret.setTitle(app.loadLabel(pm).toString());
					ret.setHint(packageInfo.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				find = true;
				break;
			}
		}
		
		if (find) {
			return ret;
		}
		
		return null;
	}
}
