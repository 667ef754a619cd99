/*
 * A lazily created singleton holding the MGX home's actions. It checks the inject server before
 * launching a game, routes setup through the overlay permission, and posts toasts, the update
 * check and choice lists onto the given activity. Its only instance state is the last USB port
 * states.
 */
package com.teltalia.padtool.inject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.GameInfoLoader;

import app.support.ListItem;

/**
 * Game opening, setup, toasts, dialogs and the update check of the MGX home.
 */
final class InjectController {
    static Toast toast;
    private static InjectController instance;
    /**
     * Connected state of the two USB ports, as last reported.
     */
    final boolean[] usbStates = new boolean[2];

    /**
     * The instance is built on the first call; every later call returns that same object.
     */
    static InjectController getInstance() {
        if (instance == null) {
            instance = new InjectController();
        }
        return instance;
    }

    static void removeGame(Context context, ListItem game) {
        // Drops the saved info stored under the game's id, the same id launchGame uses as the
        // package name.
        GameInfoLoader.removeGameInfo(context, game.getId());
    }

    void setUsbState(int port, boolean connected) {
        // port must be 0 or 1, the two slots of usbStates; any other index throws
        // ArrayIndexOutOfBoundsException.
        usbStates[port] = connected;
    }

    /**
     * Opens a loaded game: launched when the inject server runs, otherwise a toast.
     */
    void openGame(MGXHomeActivity activity, ListItem game) {
        if (AppUtil.isInjectServerStarted()) {
            MGXHomeActivity.launchGame(activity, game);
        } else {
            AppUtil.toast(AppUtil.getString(R.string.inject_server_not_started));
        }
    }

    /**
     * Asks for the overlay permission first (request 789); with it, opens the developer options the
     * inject server is activated from.
     */
    void startSetup(MGXHomeActivity activity) {
        // The overlay permission exists only from API 23 (M). Below that the check is skipped and
        // setup goes straight to the developer settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            activity.runOnUiThread(new OverlayPermissionTask(this, activity));
            return;
        }
        // This is reached again from MGXHomeActivity.onActivityResult once the permission request
        // returns with the permission granted.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    void showToast(Activity activity, String text) {
        // Posting a task lets callers off the UI thread show a toast too.
        activity.runOnUiThread(new ToastShowTask(this, activity, text));
    }

    void showUpdateDialog(Activity activity) {
        // The check itself is built and started in UpdateCheckTask, on the UI thread.
        activity.runOnUiThread(new UpdateCheckTask(this, activity));
    }

    /**
     * A list of choices; the callback gets the index of the one picked.
     */
    void showChoiceDialog(Activity activity, String title, String[] choices, final ChoiceCallback callback) {
        // which is the picked index into choices. The list closes on a pick; closing it with back
        // calls nothing.
        new AlertDialog.Builder(activity).setTitle(title).setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onChoice(which);
            }
        }).show();
    }

    interface ChoiceCallback {
        void onChoice(int choice);
    }

    /**
     * Status types of AppUtil's status messages.
     */
    static final class StateType {
        static final int CONNECT = 1;
        static final int USB = 2;
        static final int INJECT = 5;

        /**
         * Returns a fresh array on each call, in the order CONNECT, USB, INJECT.
         */
        static int[] values() {
            return new int[]{CONNECT, USB, INJECT};
        }
    }

    /**
     * The download progress dialog shared by the update listeners.
     */
    final class QueryDialog {
        final ProgressDialog dialog;

        QueryDialog(Activity activity) {
            dialog = new ProgressDialog(activity);
            dialog.setTitle(R.string.mgx_downloading);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
        }

        void setProgress(int percent) {
            // The dialog is shown only on the first progress report, so a download that fails
            // before any progress just dismisses a hidden dialog.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            dialog.setProgress(percent);
        }

        void dismiss() {
            dialog.dismiss();
        }
    }
}
