/*
 * Boots the app under Robolectric for viewing, without asserting anything. It finds the launcher
 * activity and registers KeyboardService's binder so that the activities' bindService calls
 * succeed. It then builds each activity through setup and visible, giving the main looper three
 * seconds each so posted work runs. An activity that finishes after starting another is followed,
 * and whichever activity comes last is drawn into a PNG.
 */
package com.teltalia.padtool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.jalnelio.keyboardsdk.KeyboardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app as Android does on its Robolectric host. The manifest's launcher
 * is created, set up and made visible; an activity it hands on to (startActivity + finish) is followed.
 * An activity named by -Dstart.activity is then opened on top of the home. A PNG of the last window is
 * written under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        String brand = System.getProperty("start.brand", "");
        // The value is stored with commit(), which writes synchronously, so it is in place before
        // the first activity reads it.
        if (!brand.isEmpty()) {
            // the brand setting the home reads (FANGGE, ZHIYOU or MOGUXIA)
            context.getSharedPreferences("ini", 0).edit().putString("brand", brand).commit();
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // found.get(0) throws if the manifest has no launcher activity; otherwise the first match
        // is used.
        Intent intent = main.setClassName(context, found.get(0).activityInfo.name);
        // Android hands a bound service's binder to its client; Robolectric needs the service named for that.
        Intent bind = new Intent(context, KeyboardService.class);
        // create() runs before onBind, so the service is set up as it would be when bound.
        IBinder binder = Robolectric.buildService(KeyboardService.class, bind).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        Activity activity = null;
        // At most four activities. The loop ends as soon as an activity does not finish or starts
        // nothing with a component.
        for (int i = 0; i < 4 && intent != null; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            // Three seconds of looper time let delayed handoffs fire before isFinishing is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("started " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only a finishing activity's explicit next start is followed; an implicit intent has
            // no component and ends the chain.
            intent = activity.isFinishing() && next != null && next.getComponent() != null ? next : null;
        }
        if (!name.isEmpty()) {
            // another screen is opened on top of the home, as the home's menu or a user would open it
            intent = new Intent().setClassName(context, name.contains(".") ? name : "com.teltalia.padtool.app." + name);
            // A bare class name is taken from the app package, so "DevInfoActivity" becomes
            // com.teltalia.padtool.app.DevInfoActivity.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("started " + name);
        }
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a window that was never laid out still
        // gets a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; writing fails if no target folder exists
        // there.
        File png = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to " + png.getAbsolutePath());
    }
}
