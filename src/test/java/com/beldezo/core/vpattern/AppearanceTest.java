/*
 * Robolectric tests that drive the home activity through its style, wallpaper, cell photo and mask
 * screens, then check stored preferences, toasts, the fragment shown in R.id.root and the pixels
 * of decoded bitmaps. Helpers tap a view and then drain the main looper. They answer the app's
 * image chooser with a file uri or a cancel. They also write a test image that is black on the
 * left and white on the right, so a result can be checked by sampling one pixel. Work done on
 * background threads is awaited with settle, which polls a condition while idling the looper.
 */
package com.beldezo.core.vpattern;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldezo.core.vpattern.activities.MainActivity;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.fragment.ClassicPasscodeFragment;
import com.beldezo.core.vpattern.fragment.ModernPasscodeFragment;
import com.beldezo.core.vpattern.fragment.WallpaperFragment;
import com.lockscreen.recorder.photo.pattern.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The style, wallpaper, cell photo and mask screens, and the lock previews.
 */
@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {
    /**
     * The Robolectric application, used to store preferences before an activity is built so the
     * values are in place when it starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants storage permissions first, so screens that need them open directly;
     * wallpaperTileAndGalleryPicks skips this to exercise the Dexter request instead.
     */
    private FragmentActivity home() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs work posted by the click, such as fragment transactions, before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the image loader's and saveBitmap's threads, running what they post. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 seconds; on timeout it returns quietly, and the
        // caller's next assertion reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Answers the app's image pick; a null uri cancels it. */
    private static void pick(Activity a, Uri uri) {
        // The app starts a chooser whose EXTRA_INTENT holds the real GET_CONTENT request, so the
        // inner intent is the one checked.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Action and type are joined so that a mismatch in either shows in one message.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", get.getAction() + " " + get.getType());
        // The result is delivered against the chooser intent, since that is what was started for
        // result; a null uri sends RESULT_CANCELED with an intent carrying no data.
        shadowOf(a).receiveResult(chooser, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().setData(uri));
    }

    /** A 90x160 image, black on the left half and white on the right. */
    private static File image(File file, Bitmap.CompressFormat format) throws Exception {
        Bitmap b = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        // 45 * 160 = 7200 steps paint columns 45..89 of every row: i % 45 is the column offset and
        // i / 45 the row, e.g. i = 46 paints (46, 1).
        for (int i = 0; i < 45 * 160; i++) b.setPixel(45 + i % 45, i / 45, Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(format, 100, out);
        }
        return file;
    }

    private static Bitmap wallpaper(Activity a) {
        // Assumes the wallpaper ImageView holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.wallpaper)).getDrawable()).getBitmap();
    }

    private static int right(Bitmap b) {
        // Samples the last column at mid-height, e.g. (89, 80) on the 90x160 image, which lies in
        // the white half even after the image is scaled.
        return b.getPixel(b.getWidth() - 1, b.getHeight() / 2);
    }

    private static String subtitle(Activity a) {
        return ((TextView) a.findViewById(R.id.sub_title)).getText().toString();
    }

    @Test
    public void styleChoiceStoredAndShownOnHome() {
        Activity a = home();
        // Opens the style screen; tapping a style option then stores the choice and returns to
        // home.
        tap(a, R.id.style_btn);
        tap(a, R.id.style_modern);
        // Modern is stored as 1 and Classic as 0, and the picture row is clickable only while
        // Modern is stored.
        assertEquals(1, LockPrefs.getStyle(a));
        assertEquals("Modern", subtitle(a));
        assertTrue(a.findViewById(R.id.picture_btn).isClickable());

        tap(a, R.id.style_btn);
        // Reopening the style screen shows the stored choice checked.
        assertTrue(((RadioButton) a.findViewById(R.id.style_modern)).isChecked());
        tap(a, R.id.style_classic);
        assertEquals(0, LockPrefs.getStyle(a));
        assertEquals("Classic", subtitle(a));
        assertFalse(a.findViewById(R.id.picture_btn).isClickable());
    }

    @Test
    public void wallpaperTileAndGalleryPicks() throws Exception {
        // No storage permission is granted here, so the wallpaper tap goes through a Dexter
        // request.
        FragmentActivity a = Robolectric.setupActivity(MainActivity.class);
        tap(a, R.id.wallpaper_btn);
        // a grant opens the wallpaper screen with no second tap
        PasscodeLockTest.answerDexter(shadowOf(a).getNextStartedActivity(), PackageManager.PERMISSION_GRANTED,
                READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Answering the grant is enough to open the wallpaper screen.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root) instanceof WallpaperFragment);
        ((ViewGroup) a.findViewById(R.id.recycler_view)).getChildAt(2).performClick();
        // Tile index 2 is the third tile and maps to s3.jpg in the assets wallpaper folder.
        shadowOf(getMainLooper()).idle();
        assertEquals("assets://wallpaper/s3.jpg", LockPrefs.getWallpaper(a));
        assertEquals(a.getString(R.string.text_11), ShadowToast.getTextOfLatestToast());
        // Choosing a tile moves on to the Classic preview, which shows the chosen asset.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root) instanceof ClassicPasscodeFragment);
        assertEquals(0xff6a1b9a, wallpaper(a).getPixel(0, 0));

        // Back returns to the wallpaper screen, whose fab starts the gallery pick.
        a.onBackPressed();
        tap(a, R.id.fab);
        pick(a, Uri.fromFile(image(new File(a.getCacheDir(), "pick.jpg"), Bitmap.CompressFormat.JPEG)));
        // The picked file is copied on a background thread, so this waits until the stored uri
        // points into the backup folder.
        settle(() -> LockPrefs.getWallpaper(a).contains("backup"));
        String stored = LockPrefs.getWallpaper(a);
        // The copy lives in the app's files/backup folder as wallpaper plus digits plus .jpg.
        assertTrue(stored, stored.matches("file://.*/files/backup/wallpaper\\d+\\.jpg"));
        assertTrue(new File(Uri.parse(stored).getPath()).exists());

        a.onBackPressed();
        // Makes Robolectric's BitmapFactory fail on bytes that are not an image, so the three-byte
        // file below cannot decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File bad = new File(a.getCacheDir(), "bad.jpg");
        java.nio.file.Files.write(bad.toPath(), new byte[]{1, 2, 3});
        tap(a, R.id.fab);
        pick(a, Uri.fromFile(bad));
        settle(() -> a.getString(R.string.error_image).equals(ShadowToast.getTextOfLatestToast()));
        // A failed decode shows error_image, keeps the previous wallpaper and its backup file, and
        // leaves no progress dialog showing.
        assertEquals(a.getString(R.string.error_image), ShadowToast.getTextOfLatestToast());
        assertEquals(stored, LockPrefs.getWallpaper(a));
        assertTrue(new File(Uri.parse(stored).getPath()).exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(a, R.id.fab);
        // Cancelling the pick leaves the stored wallpaper unchanged and stays on the wallpaper
        // screen.
        pick(a, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(stored, LockPrefs.getWallpaper(a));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root) instanceof WallpaperFragment);
    }

    @Test
    public void cellPhotoAndMaskChoice() throws Exception {
        // Modern is stored before launch because the picture row is clickable only then.
        LockPrefs.setStyle(1, app);
        Activity a = home();
        tap(a, R.id.picture_btn);
        View cells = a.findViewById(R.id.pattern_view);
        // A device draws the cells before they can be tapped; Robolectric draws nothing.
        cells.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // Holds the view's cell bitmap array by reference, so a photo decoded later shows up in
        // it; indexes follow row * 3 + column.
        Bitmap[] bitmaps = getField(cells, "cellBitmaps");
        // Tapping the centre cell, index 4, starts the image pick for that cell.
        Gestures.draw(cells, 4);
        pick(a, Uri.fromFile(image(new File(a.getCacheDir(), "pick.png"), Bitmap.CompressFormat.PNG)));
        settle(() -> right(bitmaps[4]) == Color.WHITE);
        // The cell's photo is saved in the files folder under the cell's index.
        assertTrue(new File(a.getFilesDir(), "p4.jpg").exists());
        assertEquals(Color.WHITE, right(bitmaps[4]));

        // Kept to check that changing the mask replaces the view's skin object.
        Object skin = getField(cells, "skin");
        ((ViewGroup) a.findViewById(R.id.mask_group)).getChildAt(3).performClick();
        // Mask child index 3 is stored as mask type 3.
        assertEquals(3, LockPrefs.getMaskType(a));
        assertNotSame(skin, getField(cells, "skin"));
    }

    @Test
    public void previewsShowWallpaperInTheirStyle() throws Exception {
        // Wallpaper and the centre cell's photo are written before launch so the previews load
        // them.
        File wallpaper = image(new File(app.getFilesDir(), "w.png"), Bitmap.CompressFormat.PNG);
        LockPrefs.setWallpaper(Uri.fromFile(wallpaper).toString(), app);
        image(new File(app.getFilesDir(), "p4.jpg"), Bitmap.CompressFormat.JPEG);
        FragmentActivity a = Robolectric.setupActivity(MainActivity.class);

        // Fragments are swapped in directly with commitNow, so no permission request is involved.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.root, new ClassicPasscodeFragment()).commitNow();
        assertEquals(View.VISIBLE, a.findViewById(R.id.datetime_layout).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertNotEquals("", ((TextView) a.findViewById(R.id.tv_date)).getText().toString());
        // (43, 80) sits two columns left of the black/white seam at x = 45; Classic blurs, so
        // white bleeds in and the red channel lands between 30 and 225 instead of 0.
        int edge = Color.red(wallpaper(a).getPixel(43, 80));
        assertTrue("blurred " + edge, edge > 30 && edge < 225);

        a.getSupportFragmentManager().beginTransaction().replace(R.id.root, new ModernPasscodeFragment()).commitNow();
        // Modern shows the wallpaper unblurred, so the same pixel stays black.
        assertEquals(Color.BLACK, wallpaper(a).getPixel(43, 80));
        Bitmap[] bitmaps = getField(a.findViewById(R.id.pattern_view), "cellBitmaps");
        // Cell 0 has no photo and is expected to show this color at its corner.
        assertEquals(0xffe53935, bitmaps[0].getPixel(0, 0));
        // Cell 4 shows the p4.jpg written before launch.
        assertEquals(Color.WHITE, right(bitmaps[4]));
        for (Bitmap b : bitmaps) assertNotNull(b);
    }
}
