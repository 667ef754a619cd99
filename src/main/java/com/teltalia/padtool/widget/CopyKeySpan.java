/*
 * A clickable text span tied to a TabBar's context: a tap reads the "idkey" value from the "ini"
 * store, falling back to an empty string, puts it on the clipboard as plain text and shows a
 * confirmation message.
 */
package com.teltalia.padtool.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.teltalia.padtool.util.AppUtil;

final class CopyKeySpan extends ClickableSpan {
    final TabBar tabBar;

    /**
     * 构造器
     */
    CopyKeySpan(TabBar tabBar) {
        this.tabBar = tabBar;
    }

    /**
     * 点击事件监听器
     */
    @Override
    public void onClick(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) tabBar.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", (String) AppUtil.getValue(tabBar.context, "ini", "idkey", String.class, ""));
        clipboardManager.setPrimaryClip(clipData);
        AppUtil.showMessage(tabBar.context, "设备号已经复制到剪贴板", false);
    }
}
