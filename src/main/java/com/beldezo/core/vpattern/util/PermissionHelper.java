/*
 * Wraps runtime permission requests for storage and phone calls around the Dexter library.
 * requestPermissions answers at once when every permission is already granted. Otherwise it starts
 * a Dexter request, and the outcome arrives later: through the callback on a full grant, or
 * through a settings dialog on any denial.
 */
package com.beldezo.core.vpattern.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.bsoft.core.PermissionDialogs;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class PermissionHelper {
    public static final int REQUEST_STORAGE = 10;
    public static final int REQUEST_CALL_PHONE = 15;
    private static final int DIALOG_SETTINGS_CODE = 1000;

    /**
     * Needs both read and write storage; if either is missing, the pair is requested.
     */
    public static boolean requestStoragePermission(Activity activity, PermissionCallback callback) {
        return requestPermissions(REQUEST_STORAGE, activity, callback, false,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestCallPermission(Activity activity, PermissionCallback callback) {
        return requestPermissions(REQUEST_CALL_PHONE, activity, callback, false,
                Manifest.permission.CALL_PHONE);
    }

    /**
     * Any single permission not granted gives false; an empty list gives true.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when nothing needs asking, and in that case the callback is not invoked,
     * so callers must act on the true result themselves. A false result means a request is in
     * flight. requestCode is handed back to onGranted so one callback can tell requests apart.
     */
    public static boolean requestPermissions(final int requestCode, final Activity activity,
                                             final PermissionCallback callback, final boolean finishOnCancel, String... permissions) {

        if (hasPermissions(activity.getApplicationContext(), permissions)) {
            return true;
        }
        Dexter.withActivity(activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (callback != null) {
                                callback.onGranted(requestCode);
                            }
                        } else {
                            // Shown when at least one permission is denied; with finishOnCancel
                            // set, the dialog's click listener finishes the activity.
                            PermissionDialogs.showSettingsDialog(activity, DIALOG_SETTINGS_CODE, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (finishOnCancel) {
                                        activity.finish();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on with the system prompt without showing an explanation
                        // first.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(error -> showError(activity, error))
                .onSameThread()
                .check();
        return false;
    }

    public interface PermissionCallback {
        void onGranted(int requestCode);
    }

    private static void showError(Activity activity, DexterError error) {
        Toast.makeText(activity.getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT)
                .show();
    }

}
