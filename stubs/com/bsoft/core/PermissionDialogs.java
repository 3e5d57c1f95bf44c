/*
 * Replacement for the maker's permission dialogs: tells the user that a permission is needed and
 * offers the app's details settings screen, where it can be granted.
 */
package com.bsoft.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionDialogs {

    /**
     * Both buttons call the listener; the positive one first opens the settings screen with
     * startActivityForResult(requestCode).
     */
    public static void showSettingsDialog(final Activity activity, final int requestCode,
                                          final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("This permission is needed for the app to work. You can grant it in Settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, requestCode);
                        listener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
