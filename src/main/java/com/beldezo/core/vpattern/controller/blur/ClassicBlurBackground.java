/*
 * Shows a blurred copy of the chosen wallpaper behind the lock screen. When no blurred path is
 * stored, bindContent decodes the wallpaper at reduced size and blurs it into wallpaperView with
 * Blurry. Outside preview it also writes the result to app storage and records its URI in
 * LockPrefs, and once that URI is stored later binds just load the saved image. If the wallpaper
 * can't be decoded, the default wallpaper is shown unblurred and nothing is saved, so the next
 * bind tries again.
 */
package com.beldezo.core.vpattern.controller.blur;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.beldezo.core.vpattern.controller.BaseLockScreen;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.util.ControlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import jp.wasabeef.blurry.Blurry;

import java.io.File;

public class ClassicBlurBackground extends BaseLockScreen {
    /**
     * When true, the blurred bitmap is only shown and is never written to disk or recorded in
     * prefs.
     */
    private boolean ispreview;

    public ClassicBlurBackground(View rootView, boolean ispreview) {
        super(rootView, false);
        this.ispreview = ispreview;
        init();
    }

    public ClassicBlurBackground(View rootView) {
        super(rootView);
    }

    @Override
    protected void bindContent() {
        String blurPath = LockPrefs.getBlurWallpaper(rootView.getContext());
        if (blurPath == null) {
            Log.d("classic", "create blur image");
            String backgroundPath = LockPrefs.getWallpaper(rootView.getContext());
            Bitmap imgBitmap;
            int[] screenSize = ControlUtils.getScreenSize(rootView.getContext());
            // Decoding at 60% of the screen keeps the blur input small; on a 1080×1920 screen the
            // target size is 648×1152.
            imgBitmap = ImageLoader.getInstance()
                    .loadImageSync(backgroundPath, new ImageSize((int) (screenSize[0] * 0.6f), (int) (screenSize[1] * 0.6f)), blurImageOptions());
            if (imgBitmap != null) {
                Blurry.with(rootView.getContext())
                        .radius(16)
                        .sampling(1)
                        .from(imgBitmap)
                        .into(wallpaperView);

                // Reads the blurred bitmap back from the view so it can be saved below, relying on
                // Blurry having set a BitmapDrawable.
                wallpaperBitmap = ((BitmapDrawable) wallpaperView.getDrawable()).getBitmap();


                if (!ispreview) {
                    // Cache the blurred wallpaper so it does not have to be blurred again
                    final File file = new File(rootView.getContext().getFilesDir() + "/blur", "blurBackup.jpg");
                    file.getParentFile().mkdirs();
                    // Once this runs, the stored blur path is no longer null, so bindContent takes
                    // the cached branch from then on.
                    Runnable callback = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("classic", "save save");
                            LockPrefs.setBlurWallpaper(Uri.fromFile(file).toString(), rootView.getContext());
                        }
                    };
                    ControlUtils.saveBitmap(wallpaperBitmap, 80, file.getPath(), callback);
                }
            } else {
                wallpaperBitmap = ImageLoader.getInstance()
                        .loadImageSync(LockPrefs.DEFAULT_WALLPAPER, ControlUtils.getDisplayOptions());
                wallpaperView.setImageBitmap(wallpaperBitmap);
            }
        } else {
            Log.d("classic", "load blur path");
            wallpaperBitmap = ImageLoader.getInstance()
                    .loadImageSync(blurPath, blurImageOptions());
            wallpaperView.setImageBitmap(wallpaperBitmap);
        }
    }

    /**
     * Options for one-off loads: neither memory nor disk caching is used, and EXIF orientation is
     * applied so rotated photos come out upright.
     */
    public static DisplayImageOptions blurImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }
}
