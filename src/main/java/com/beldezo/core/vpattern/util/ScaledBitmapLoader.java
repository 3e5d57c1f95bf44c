/*
 * Loads an image file as a bitmap of a requested height, keeping its aspect ratio and turning it
 * upright by its EXIF orientation. decodeScaled reads the rotation first, then readBounds stores
 * the target width and height in fields. decodeSampled then decodes at a power-of-two sample size
 * and applies an exact scale and the rotation in one matrix.
 */
package com.beldezo.core.vpattern.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ScaledBitmapLoader {

    public ScaledBitmapLoader(Context context) {
        this.context = context;
    }

    private int width;
    private int height;
    float rotation = 0;
    private Context context;

    public Bitmap decodeScaled(String path, int desiredHeight) {
        rotation = readExifRotation(path);
        readBounds(path, desiredHeight);
        return decodeSampled(path, width, height);
    }

    private void readBounds(String path, int desiredHeight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, o);

        // Example: a 4000 by 3000 file with desiredHeight 1000 gives aspect 1.333, width 1333 and
        // height 1000.
        float aspect = (float) o.outWidth / o.outHeight;

        width = (int) (aspect * desiredHeight);
        height = desiredHeight;
    }

    private Bitmap decodeSampled(String path, int destWidth, int destHeight) {
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;

            FileInputStream in = new FileInputStream(path);
            Bitmap bm = BitmapFactory.decodeStream(in, null, ops);
            in.close();

            int width = ops.outWidth;
            int height = ops.outHeight;

            int scale = 1;
            // Halves while half the width still exceeds the target, so the sampled image stays at
            // least destWidth wide. In the 4000 by 3000 example, 2000 exceeds 1333, giving scale 2
            // and 2000 by 1500; 1000 does not, so the loop stops.
            while (width / 2 > destWidth) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            // Takes the sampled size to the exact target: 1333/2000 and 1000/1500, both about
            // 0.667.
            float scaleWidth = ((float) destWidth) / width;
            float scaleHeight = ((float) destHeight) / height;

            ops.inJustDecodeBounds = false;
            ops.inDither = false;
            ops.inSampleSize = scale;
            ops.inScaled = false;
            ops.inPreferredConfig = Bitmap.Config.ARGB_8888;

            in = new FileInputStream(path);
            bm = BitmapFactory.decodeStream(in, null, ops);
            in.close();

            if (bm == null) {
                return null;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // Rotation comes after scaling, so for 90 or 270 degrees the result is desiredHeight
            // wide and the computed width tall.
            matrix.postRotate(rotation);

            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (FileNotFoundException FNFE) {
            Toast.makeText(context, "xxxxxxxxxxxxxx", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private float readExifRotation(String path) {
        // 1 equals ORIENTATION_NORMAL and is kept when EXIF cannot be read. Any orientation other
        // than the three rotations, mirrored ones included, gives 0.
        int exifRotation = 1;
        try {
            ExifInterface exif = new ExifInterface(path);
            exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90f;
        } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180f;
        } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270f;
        }
        return 0f;
    }

}
