/*
 * Runs the editor's 备份 button over a game with one saved config, whose key table t1 holds A_x=123.
 * The backup is read from external storage as Base64 text and decoded to a zip, and its t1.xml
 * entry must carry that key. No backupconfigs1.zip may be left in the app data folder. The host
 * has no such folder, so the test creates it, remembers the topmost directory it made, and deletes
 * what it made in finally.
 */
package com.teltalia.padtool.widget;

import android.os.Environment;
import android.util.Base64;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static com.teltalia.padtool.widget.Over.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Test
    public void backupWritesTheEncodedZipOfTheConfigsAndDropsTheInternalOne() throws Exception {
        game();
        InjectUtil.saveConfig(app, "c1" + SEP + "one" + SEP + "t1");
        app.getSharedPreferences("t1", 0).edit().putInt("A_x", 123).commit();
        // The app data folder the device has; the host lacks it.
        File dir = new File("/data/data/" + app.getPackageName());
        // made climbs to the highest ancestor that does not exist yet, which is the first
        // directory mkdirs will create.
        File made = dir;
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        boolean had = dir.exists();
        dir.mkdirs();
        try {
            click(open(), "备份");
            assertEquals("备份完成！", ShadowToast.getTextOfLatestToast());
            assertFalse(new File(dir, "backupconfigs1.zip").exists());

            byte[] zip = Base64.decode(AppUtil.readFile(Environment.getExternalStorageDirectory() + "/backupconfigs0.zip"), 0);
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            String t1 = null;
            // Reads entries until null; the t1.xml text is read whole, since the \A delimiter
            // matches only at the start.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().equals("t1.xml")) {
                    t1 = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                }
            }
            assertTrue(t1, t1.contains("name=\"A_x\" value=\"123\""));
        } finally {
            PopupManager.Holder.INSTANCE.hideAll();
            // Walks from dir up to made, deleting any leftover zip and then each directory;
            // nothing is deleted if dir already existed.
            for (File f = dir; !had && f != null; f = f.equals(made) ? null : f.getParentFile()) {
                new File(f, "backupconfigs1.zip").delete();
                f.delete();
            }
        }
    }
}
