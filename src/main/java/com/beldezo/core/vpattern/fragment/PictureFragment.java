/*
 * Lets the user choose a photo for each pattern cell and a mask shape for all cells. A
 * PhotoPatternBackground on the fragment's view reports cell taps here; each tap remembers the
 * cell and opens an image chooser. A picked image is decoded to 360x360, written as a JPEG at
 * quality 90 on a background thread, and then the cell is reloaded on the main thread. There is
 * one radio button per MaskStyles entry, and each click stores that index and redraws the cells.
 */
package com.beldezo.core.vpattern.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.controller.photo.PhotoPatternBackground;
import com.beldezo.core.vpattern.custom.mask.MaskStyles;
import com.beldezo.core.vpattern.util.ControlUtils;
import com.lockscreen.recorder.photo.pattern.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * Modern style's cell photos and mask shape. A tap on a cell picks a photo for it, saved as
 * files/p<cell>.jpg; a mask choice redraws the cells in that shape.
 */
public class PictureFragment extends BaseFragment implements PhotoPatternBackground.OnCellSelectedListener {
    /**
     * Lets onActivityResult tell this chooser's result apart from any other request.
     */
    private static final int REQUEST_PICK_IMAGE = 0x112;
    private PhotoPatternBackground controller;
    /**
     * Set on each cell tap and read when the chooser returns.
     */
    private int selectedCell;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controller = new PhotoPatternBackground(view);
        controller.setCellListener(this);
        RadioGroup maskGroup = view.findViewById(R.id.mask_group);
        // Needs at least as many names as MaskStyles.styles has entries, or names[i] goes out of
        // range.
        String[] names = getResources().getStringArray(R.array.mask_names);
        for (int i = 0; i < MaskStyles.styles.length; i++) {
            // A final copy, so each click listener stores its own button's index and not the
            // loop's last value.
            final int maskType = i;
            RadioButton button = new RadioButton(context);
            button.setText(names[i]);
            maskGroup.addView(button);
            // The stored mask type is an index into MaskStyles.styles, so the button at the same
            // position starts out checked.
            button.setChecked(i == LockPrefs.getMaskType(context));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LockPrefs.setMaskType(maskType, context);
                    // Redraws the cells in the newly stored mask shape.
                    controller.refreshTheme();
                }
            });
        }
    }

    @Override
    public void onCellSelected(int selectedCell) {
        this.selectedCell = selectedCell;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.local_image)),
                REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early on other requests, cancelled picks, and results that carry no image URI.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        // Copied before the asynchronous load, so a later tap that changes selectedCell cannot
        // redirect this image to another cell.
        final int cell = selectedCell;
        // For example, cell 4 is written to files/p4.jpg. The same name is overwritten on every
        // pick, which is why the options used here do not cache in memory.
        final File file = new File(context.getFilesDir(), "p" + cell + ".jpg");
        // getFullOptions decodes the image to exactly 360x360 in ARGB_8888 and caches nothing.
        ImageLoader.getInstance().loadImage(data.getData().toString(), new ImageSize(360, 360),
                ControlUtils.getFullOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // saveBitmap runs the callback only after the write has finished, so
                        // reloadCell reads the new file.
                        ControlUtils.saveBitmap(loadedImage, 90, file.getPath(), new Runnable() {
                            @Override
                            public void run() {
                                controller.reloadCell(cell);
                            }
                        });
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed decode only shows a toast; no file is written and the cell
                        // keeps its old photo.
                        ControlUtils.showToast(context, R.string.error_image);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Releases the controller created in onViewCreated.
        controller.releaseResources();
        super.onDestroyView();
    }
}
