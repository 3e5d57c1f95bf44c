package com.beldezo.core.vpattern.controller.blur;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.b.a.b.a.e;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.beldezo.core.vpattern.controller.BaseLockScreen;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.util.ControlUtils;

import java.io.File;

/**
 * Lock screen whose wallpaper is a blurred copy of the user's wallpaper. The blurred result is
 * cached to a file, and its URI is kept in LockPrefs.
 */
public class ClassicBlurBackground extends BaseLockScreen {
    public ClassicBlurBackground(View rootView, boolean ispreview) {
        super(rootView, ispreview);
    }

    public ClassicBlurBackground(View rootView) {
        super(rootView);
    }

    @Override
    protected void bindContent() {
        String blurPath = LockPrefs.getBlurWallpaper(rootView.getContext());
        // A null path means no blurred copy is cached yet. Once the save callback below stores the
        // path, later binds take the else branch and skip blurring.
        if (blurPath == null) {
            Log.d("classic", "create blur image");
            String backgroundPath = LockPrefs.getWallpaper(rootView.getContext());
            Bitmap imgBitmap;
            int[] screenSize = ControlUtils.getScreenSize(rootView.getContext());
            // Requested size is 60% of the screen in each direction, e.g. 1080x1920 gives
            // 648x1152.
            imgBitmap = d_2.a()
                    .a(backgroundPath, new e((int) (screenSize[0] * 0.6f), (int) (screenSize[1] * 0.6f)), blurImageOptions());
            if (imgBitmap != null) {
                b.a.a.a_2.a(rootView.getContext())
                        .a(16)
                        .b(1)
                        .a(imgBitmap)
                        .a(wallpaperView);

                // The cast throws unless wallpaperView holds a BitmapDrawable at this point.
                wallpaperBitmap = ((BitmapDrawable) wallpaperView.getDrawable()).getBitmap();


                // Previews never write the cache or the preference.
                if (!ispreview) {
                    // Cache the blurred wallpaper so it does not have to be blurred again
                    final File file = new File(rootView.getContext().getFilesDir() + "/blur", "blurBackup.jpg");
                    file.getParentFile().mkdirs();
                    Runnable callback = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("classic", "save save");
                            // The path is stored only after the save finishes, so a bind before
                            // then blurs again.
                            LockPrefs.setBlurWallpaper(Uri.fromFile(file).toString(), rootView.getContext());
                        }
                    };
                    ControlUtils.saveBitmap(wallpaperBitmap, 80, file.getPath(), callback);
                }
            } else {
                // When the wallpaper yields no bitmap, the default wallpaper is shown without blur
                // and nothing is cached.
                wallpaperBitmap = d_2.a()
                        .a(LockPrefs.DEFAULT_WALLPAPER, ControlUtils.getDisplayOptions());
                wallpaperView.setImageBitmap(wallpaperBitmap);
            }
        } else {
            Log.d("classic", "load blur path");
            wallpaperBitmap = d_2.a()
                    .a(blurPath, blurImageOptions());
            wallpaperView.setImageBitmap(wallpaperBitmap);
        }
    }

    public static c_2 blurImageOptions() {
        return new c_2.a_2()
                .d(false)
                .b(false)
                .e(true)
                .d();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }
}
