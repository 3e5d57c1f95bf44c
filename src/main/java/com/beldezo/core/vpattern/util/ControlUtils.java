package com.beldezo.core.vpattern.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.controller.blur.ClassicBlurBackground;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ControlUtils {

    /**
     * The screen's {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Writes the bitmap as a JPEG off the main thread, then runs callback on the main thread.
     */
    public static void saveBitmap(final Bitmap bitmap, final int quality, final String path,
                                  final Runnable callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    handler.post(callback);
                }
            }
        }).start();
    }

    /**
     * Not cached in memory: the cell photos and the blurred wallpaper are rewritten under the
     * same names.
     */
    public static DisplayImageOptions getDisplayOptions() {
        return ClassicBlurBackground.blurImageOptions();
    }

    /**
     * Decodes down to the requested size exactly, without caching.
     */
    public static DisplayImageOptions getFullOptions() {
        return new DisplayImageOptions.Builder()
                .cloneFrom(getDisplayOptions())
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public static DisplayImageOptions getThumbnailOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
    }

    /**
     * Deletes the files in the directory; the directory itself stays.
     */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the store app on the package's page, or its web page when no store app is there.
     */
    public static void openStoreListing(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void clearAdminFlag(Context context) {
        LockPrefs.setScreenOffAdmin(false, context);
    }

    public static void onAdminEnabled(Context context) {
        LockPrefs.setScreenOffAdmin(true, context);
    }
}
