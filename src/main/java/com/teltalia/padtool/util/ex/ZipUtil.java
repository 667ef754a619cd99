/*
 * configFiles gathers the preference files of the current game's configs. zip writes them into one
 * archive and reports each file, and then the end, through the listener on the calling thread.
 */
package com.teltalia.padtool.util.ex;

import android.content.Context;

import com.teltalia.padtool.util.InjectUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the config tables for backup.
 */
public final class ZipUtil {

    public interface ProgressListener {
        /** progress is the number of files zipped so far; -1 means failure, -100 completion. */
        void onProgress(int progress);
    }

    /** The preference files of the config table and of every config it lists. */
    public static List<File> configFiles(Context context) {
        // The LinkedHashSet drops repeated tables, such as the one the default record repeats, and
        // keeps the main table first.
        Set<String> tables = new LinkedHashSet<String>();
        tables.add(InjectUtil.getTableName());
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(InjectUtil.getTableName(), 0).getAll().entrySet()) {
            tables.add(((String) entry.getValue()).split("#Z%W#", -1)[2]);
        }
        List<File> files = new ArrayList<File>();
        for (String table : tables) {
            // SharedPreferences keep each table in shared_prefs/<name>.xml under the app's data
            // directory. Tables that were never written have no file and are skipped.
            File file = new File(context.getApplicationInfo().dataDir, "shared_prefs/" + table + ".xml");
            if (file.exists()) {
                files.add(file);
            }
        }
        return files;
    }

    public static void zip(List<File> files, String zipPath, ProgressListener listener) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[4096];
            for (int i = 0; i < files.size(); i++) {
                // Entries are named by file name only, with no directory part.
                out.putNextEntry(new ZipEntry(files.get(i).getName()));
                try (InputStream in = new FileInputStream(files.get(i))) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                out.closeEntry();
                // Example with three files: the listener gets 1, 2 and 3, then -100 after the
                // stream is closed.
                listener.onProgress(i + 1);
            }
        } catch (IOException e) {
            // On failure only -1 is sent, never -100, and the partly written zip is left in place.
            listener.onProgress(-1);
            return;
        }
        listener.onProgress(-100);
    }
}
