/*
 * Switches the status bar to dark icons by trying, in order, a MIUI extra window flag, a Flyme
 * layout-params field and the standard light-status-bar UI flag. The first approach that succeeds
 * is remembered in darkModeType, so later calls go straight to it. Both ROM-specific paths use
 * reflection and report failure by returning false instead of throwing. EMUI devices and Android
 * versions below KitKat are left untouched.
 */
package app.support;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarUtils {

    public static float statusBarAlpha = -1f;
    public static float navBarAlpha = -1f;
    private static int cachedWindowFlag = -1;

    // 0: not detected yet, 1: MIUI, 2: Flyme, 3: system light status bar flag
    private static int darkModeType;

    /**
     * Returns true when dark icons were applied; returns false for a null activity, on EMUI, below
     * KitKat, or when no approach works.
     */
    public static boolean setLightStatusBar(Activity activity) {

        if (activity == null) {
            return false;
        }

        if (RomUtils.isEmui()) {
            return false;
        }

        // A cached choice skips detection; for example, once MIUI has succeeded (type 1), later
        // calls only invoke setMiuiDarkIcons.
        if (darkModeType != 0) {
            switch (darkModeType) {
                case 1:
                    return setMiuiDarkIcons(activity.getWindow());
                case 2:
                    return setMeizuDarkIcons(activity.getWindow());
                case 3:
                    return setMarshmallowDarkIcons(activity.getWindow());
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The MIUI flag is tried only on these ROMs, while the Flyme field is then tried
                // on any device.
                if (RomUtils.isMiui() || RomUtils.isFlyme() || RomUtils.isSmartisan() || RomUtils.isOppo()) {
                    if (setMiuiDarkIcons(activity.getWindow())) {
                        darkModeType = 1;
                        return true;
                    }
                }
                // setMeizuDarkIcons applies the standard flags first, so on Android M and later
                // the icons are already dark even when the Flyme field is missing and this test
                // fails.
                if (setMeizuDarkIcons(activity.getWindow())) {
                    darkModeType = 2;
                    return true;
                }
                // On M and later the standard flag is taken to work, so type 3 is cached without
                // checking a result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setMarshmallowDarkIcons(activity.getWindow());
                    darkModeType = 3;
                    return true;
                }
            }
        }

        return false;
    }

    private static int mergeFlag(Window window, int dest, int f) {
        // Copies bit f into dest only when the decor view currently has all of f set. For example,
        // if FULLSCREEN is already on, LIGHT_STATUS_BAR becomes LIGHT_STATUS_BAR | FULLSCREEN;
        // otherwise dest comes back unchanged.
        return ((window.getDecorView().getSystemUiVisibility() & f) == f) ? (dest | f) : dest;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean setMarshmallowDarkIcons(Window window) {

        // Light status bar, keeping the layout and fullscreen flags already set on the decor view
        int flag = mergeFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        flag = mergeFlag(window, flag, View.SYSTEM_UI_FLAG_FULLSCREEN);
        flag = mergeFlag(window, flag, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        flag = mergeFlag(window, flag, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        flag = mergeFlag(window, flag, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        flag = mergeFlag(window, flag, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // This replaces the whole visibility mask, so any flag not merged above is cleared.
        window.getDecorView().setSystemUiVisibility(flag);
        return true;
    }


    /**
     * 设置 MIUI 状态栏亮色模式.
     *
     * @param window {@link android.view.Window}.
     * @return {@code true} 可以设置, {@code false} 不支持.
     */
    private static boolean setMiuiDarkIcons(android.view.Window window) {

        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the argument passed to getInt is ignored.
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                //只需要将Flag 设置为 darkModeFlag 即可，第一个参数为 flag的值，第二个参数是 弄哪个
                setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                // Any reflection failure lands in the catch and leaves result false, meaning the
                // ROM lacks this flag.
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 设置 Flyme 亮色模式.
     *
     * @param window {@link android.view.Window}.
     * @return {@code true} 可以设置, {@code false} 不支持.
     */
    private static boolean setMeizuDarkIcons(android.view.Window window) {
        // Runs unconditionally, so the standard flags are set even when the Flyme path below
        // fails.
        setMarshmallowDarkIcons(window);
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static constant and is OR-ed into this instance's
                // meizuFlags, so the other bits stay set.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                value |= bit;
                meizuFlags.setInt(lp, value);
                // Writing the modified params back is what makes the window apply the changed
                // flag.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

}
