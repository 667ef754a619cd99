package com.teltalia.padtool.widget;

import android.os.Environment;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.PackageUtil;
import com.teltalia.padtool.util.ex.BackupEncoder;
import com.teltalia.padtool.util.ex.ZipUtil;

import java.io.File;

final class BackupProgressListener implements ZipUtil.ProgressListener {
    final KeyboardView keyboard;
    final int total;

    BackupProgressListener(KeyboardView keyboardView, int total) {
        this.keyboard = keyboardView;
        this.total = total;
    }

    /**
     * progress is a step out of total; -1 means failure, -100 completion, and other values are only
     * logged.
     */
    @Override
    public final void onProgress(int progress) {
        AppUtil.log("zipProgress:" + progress + "/" + this.total);
        if (progress == -1) {
            AppUtil.showToast(this.keyboard.getContext(), "备份失败...", true);
        } else if (progress == -100) {
            AppUtil.showToast(this.keyboard.getContext(), "备份完成！", false);
            // On completion, reads backupconfigs1.zip from app data and writes its BackupEncoder
            // output as backupconfigs0.zip on external storage.
            byte[] data = AppUtil.readFile("/data/data/" + PackageUtil.getPackageName(this.keyboard.getContext()) + "/backupconfigs1.zip");
            AppUtil.writeFile(Environment.getExternalStorageDirectory().getPath() + "/backupconfigs0.zip", new BackupEncoder().encode(data));
            // The internal zip is deleted only after the encoded copy has been written.
            new File("/data/data/" + PackageUtil.getPackageName(this.keyboard.getContext()) + "/backupconfigs1.zip").delete();
        }
    }
}
