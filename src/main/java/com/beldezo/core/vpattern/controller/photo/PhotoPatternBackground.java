/*
 * Lock-screen background whose pattern grid shows a photo in each of its nine cells. After the
 * base init, it treats patternView as a PatternPhotoView and fills cells 0–8. Each cell uses the
 * user's saved photo for that cell or, failing that, a bundled asset. bindContent shows the stored
 * wallpaper and falls back to the default. The reload and refresh methods push new cell images or
 * a new mask theme into the view and redraw it, and a registered listener learns which cell a
 * one-cell pattern touched.
 */
package com.beldezo.core.vpattern.controller.photo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.beldezo.core.vpattern.controller.BaseLockScreen;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.custom.PatternPhotoView;
import com.beldezo.core.vpattern.util.ControlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.List;

import locker.android.vpattern.widget.LockPatternView;

public class PhotoPatternBackground extends BaseLockScreen {
    private static final String TAG = PhotoPatternBackground.class.getSimpleName();
    private PatternPhotoView photoView;
    /**
     * Null until setCellListener is called; while it is null, one-cell patterns are not reported.
     */
    private OnCellSelectedListener cellListener;

    public PhotoPatternBackground(View rootView, boolean ispreview) {
        super(rootView, ispreview);
    }

    public PhotoPatternBackground(View rootView) {
        super(rootView);
    }

    @Override
    public void init() {
        super.init();
        photoView = (PatternPhotoView) patternView;
        loadCells();
    }

    @Override
    protected void bindContent() {
        String wallpaperPath = LockPrefs.getWallpaper(rootView.getContext());
        wallpaperBitmap = ImageLoader.getInstance()
                .loadImageSync(wallpaperPath, ControlUtils.getDisplayOptions());
        if (wallpaperBitmap == null) {
            wallpaperBitmap =
                    ImageLoader.getInstance()
                            .loadImageSync(LockPrefs.DEFAULT_WALLPAPER, ControlUtils.getDisplayOptions());
        }
        wallpaperView.setImageBitmap(wallpaperBitmap);
    }

    /**
     * Registering a listener also switches the view to stealth mode.
     */
    public void setCellListener(OnCellSelectedListener listener) {
        photoView.setInStealthMode(true);
        this.cellListener = listener;
    }


    private String cellImageUri(int cellIndex) {
        File file = new File(photoView.getContext().getFilesDir(), "p" + cellIndex + ".jpg");
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        return Uri.parse("assets://pad/a" + cellIndex + ".png").toString();
    }

    private void loadCells() {
        for (int i = 0; i < 9; i++) {
            loadCell(i);
        }
    }

    private void loadCell(int index) {
        // Each cell is decoded toward 180×180 and handed over without a redraw, so callers
        // invalidate afterwards.
        photoView.setCellBitmap(ImageLoader.getInstance()
                .loadImageSync(cellImageUri(index), new ImageSize(180, 180), ControlUtils
                        .getDisplayOptions()), index);
    }

    public void refreshTheme() {
        photoView.refreshTheme();
        photoView.invalidate();
    }

    public void reloadCells() {
        loadCells();
        photoView.invalidate();
    }

    /**
     * Only this cell's last drawn bounds are redrawn, not the whole grid.
     */
    public void reloadCell(int index) {
        loadCell(index);
        photoView.invalidateCell(index);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        super.onPatternDetected(pattern);

        // A single-cell pattern reports the index of the touched cell
        if(pattern.size() == 1 && cellListener != null){
            LockPatternView.Cell cell = pattern.get(0);
            // Gives a row-major index that matches the cell order used by loadCell: row 2, column
            // 1 gives 2*3+1 = 7.
            int position = cell.row * 3 + cell.column;
            cellListener.onCellSelected(position);
        }
    }

    public interface OnCellSelectedListener {
        void onCellSelected(int selectedCell);
    }

}
