/*
 * Robolectric tests that click rows of MainActivity and check the row's switch, the value
 * LockPrefs keeps and any started intent, together with direct checks of several helpers. Each
 * test builds what it needs. The only state shared across tests is the static click counter and
 * ClickTracker's static instance, and the sound test resets both before it starts. Several tests
 * must drain the main looper before they assert, because fragment commits, layout passes and
 * delayed hides run only when its queue is idled.
 */
package com.beldezo.core.vpattern;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beldezo.core.vpattern.activities.MainActivity;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.custom.CustomProgressDialog;
import com.beldezo.core.vpattern.custom.GridLayout;
import com.beldezo.core.vpattern.custom.KeyPadView;
import com.beldezo.core.vpattern.screenoff.ScreenOffAdminReceiver;
import com.beldezo.core.vpattern.tracker.ClickTracker;
import com.beldezo.core.vpattern.util.PermissionHelper;
import com.beldezo.core.vpattern.util.ScaledBitmapLoader;
import com.bsoft.core.CrsDialog;
import com.lockscreen.recorder.photo.pattern.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The slide unlock, screen off, sound, rate and cart rows of the home screen, and the controls
 * and utilities offered to callers.
 */
@RunWith(RobolectricTestRunner.class)
public class RowsAndControlsTest {
    /**
     * Application context used for preferences, package name and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A bare activity, used as the context and host for the helper and widget tests that do not
     * need MainActivity.
     */
    private final Activity host = Robolectric.setupActivity(Activity.class);

    /** Counts the clicks played. */
    @Implements(AudioManager.class)
    public static class ClickShadow extends ShadowAudioManager {
        /**
         * Static so the activity's AudioManager shadow and the test share one count.
         * soundRowTogglesTheClickSound resets it to 0 before use.
         */
        static int clicks;

        /**
         * Only this overload of playSoundEffect, the one with a volume argument, is counted.
         */
        @Implementation
        protected void playSoundEffect(int effect, float volume) {
            clicks++;
        }
    }

    /**
     * Sets the WRITE_SETTINGS app op for this app's uid and package. MODE_ERRORED and MODE_ALLOWED
     * decide which branch the slide unlock row takes.
     */
    private void setWriteSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void slideUnlockRowNeedsWriteSettings() {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        View row = activity.findViewById(R.id.slide_unlock_btn);
        CheckBox box = MainActivityTest.rowSwitch(activity, R.id.slide_unlock_btn);

        // With the op refused, the tap opens the write-settings screen and leaves both the switch
        // and the preference off.
        row.performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(box.isChecked() || LockPrefs.isSlideUnlock(app));

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed, one tap turns the switch and the preference on and the next tap
        // turns them off.
        row.performClick();
        assertTrue(box.isChecked() && LockPrefs.isSlideUnlock(app));
        row.performClick();
        assertFalse(box.isChecked() || LockPrefs.isSlideUnlock(app));
    }

    @Test
    public void screenOffRowAndSwitchAskForDeviceAdmin() {
        // CALL_PHONE and the overlay grant are given up front, so the next started activity
        // checked below is the device admin request.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        CheckBox box = MainActivityTest.rowSwitch(activity, R.id.screen_off__btn);
        DevicePolicyManager dpm = activity.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, ScreenOffAdminReceiver.class);

        activity.findViewById(R.id.screen_off__btn).performClick(); // the row, outside its switch
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(MainActivityTest.rowSwitch(activity, R.id.enable_btn).isChecked() || LockPrefs.isLockEnabled(app));
        // A RESULT_OK alone, with no active admin, leaves the switch off, so the row goes by the
        // policy manager's state and not by the result code.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        assertFalse(box.isChecked() || LockPrefs.isScreenOffAdmin(app));

        box.performClick();
        // The admin is made active before the result is delivered; only then does the switch turn
        // on.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(box.isChecked() && LockPrefs.isScreenOffAdmin(app));

        // Switching off also removes the admin, so isAdminActive turns false.
        box.performClick();
        assertFalse(box.isChecked() || LockPrefs.isScreenOffAdmin(app) || dpm.isAdminActive(admin));
    }

    @Test
    @Config(shadows = ClickShadow.class)
    public void soundRowTogglesTheClickSound() throws Exception {
        // ClickTracker's static instance is cleared so that it is built again in this test and not
        // left over from an earlier one.
        Field instance = ClickTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ClickShadow.clicks = 0;
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        View row = activity.findViewById(R.id.sound_btn);
        CheckBox box = activity.findViewById(R.id.switch_btn_sound);

        // The tap that turns sound on plays no click and the tap that turns it off plays one, so
        // each tap follows the setting in force when it lands.
        row.performClick();
        assertTrue(box.isChecked() && ClickTracker.soundEnabled && LockPrefs.isSoundEnabled(app));
        assertEquals(0, ClickShadow.clicks);
        row.performClick();
        assertFalse(box.isChecked() || ClickTracker.soundEnabled || LockPrefs.isSoundEnabled(app));
        assertEquals(1, ClickShadow.clicks);
    }

    @Test
    public void rateOpensStoreListingAndCartShowsCrossSell() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.btn_rate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        activity.findViewById(R.id.btn_cart).performClick();
        // The dialog fragment is committed through the main looper, so findFragmentByTag returns
        // null until the queue is idled.
        shadowOf(getMainLooper()).idle();
        CrsDialog cart = (CrsDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("CrsDialogFragment");
        assertTrue(cart.getDialog().isShowing());
    }

    @Test
    public void progressDialogShowsItsMessageOrHidesTheText() {
        // With a message the text view shows it. The overload without one hides the view with
        // GONE, not INVISIBLE.
        ProgressDialog dialog = CustomProgressDialog.create(host, "Saving");
        dialog.show();
        TextView text = dialog.findViewById(R.id.text_message);
        assertEquals("Saving", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());

        dialog = CustomProgressDialog.create(host);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.text_message).getVisibility());
    }

    /**
     * Draws the view on a Canvas with no bitmap and keeps the last string passed to drawText. It
     * returns null when no text was drawn. The one-element array lets the anonymous subclass write
     * the result back.
     */
    private static String drawnNumber(View key) {
        String[] drawn = {null};
        key.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = text;
            }
        });
        return drawn[0];
    }

    @Test
    public void keyPadDimsWhilePressedAndHidesTheNumberAfterFiveSeconds() {
        KeyPadView key = new KeyPadView(host);
        host.setContentView(key);
        // Pressing dims the key to alpha 0.6 and lifting restores 1.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0.6f, key.getAlpha(), 0);
        key.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1f, key.getAlpha(), 0);

        // The tag 7 is what the key draws as its number.
        key.setTag(7);
        key.setShowNumber(true);
        assertEquals("7", drawnNumber(key));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(drawnNumber(key));
        // The timer restarts on each setShowNumber(true): 4900 ms plus 4900 ms after the second
        // call still shows "7", and 100 ms more reaches 5 s from the restart and hides it.
        key.setShowNumber(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        key.setShowNumber(true); // restarts the 5 s
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals("7", drawnNumber(key));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(drawnNumber(key));
    }

    /**
     * Formats the size as width x height, so a mismatch in the assertions shows both sides.
     */
    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void decodeScaledKeepsAspectAndFollowsExif() throws Exception {
        File file = new File(host.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ScaledBitmapLoader loader = new ScaledBitmapLoader(host);
        // A 1600x1200 photo with a target of 300 comes back at a quarter size, 400x300, keeping
        // its 4:3 shape.
        assertEquals("400x300", size(loader.decodeScaled(file.getPath(), 300)));

        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // With the EXIF tag set to rotate 90, the same photo comes back turned, 300x400.
        assertEquals("300x400", size(loader.decodeScaled(file.getPath(), 300)));

        // A path with no file gives null and does not throw.
        assertNull(loader.decodeScaled(new File(host.getFilesDir(), "none.jpg").getPath(), 300));
    }

    @Test
    public void permissionHelperAsksDexterOnlyForMissingOnes() {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both storage permissions held, the helper returns true at once and starts no
        // request activity.
        assertTrue(PermissionHelper.requestStoragePermission(host, null));
        assertNull(shadowOf(host).getNextStartedActivity());

        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With one permission missing it returns false and starts Dexter's request activity, which
        // answerDexter then answers with a refusal.
        assertFalse(PermissionHelper.requestStoragePermission(host, null));
        // a refusal shows the settings dialog and ends Dexter's request
        PasscodeLockTest.answerDexter(shadowOf(host).getNextStartedActivity(), PackageManager.PERMISSION_DENIED,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void gridLayoutPlacesChildAtItsXAndY() {
        GridLayout grid = new GridLayout(host);
        View child = new View(host);
        // The parameters are width 20, height 30, x 40 and y 50, so the child's left and top must
        // come from x and y.
        grid.addView(child, new AbsoluteLayout.LayoutParams(20, 30, 40, 50));
        host.setContentView(grid);
        // Layout runs only once the main looper is idled. Before that, left and top are still 0.
        shadowOf(getMainLooper()).idle();
        assertEquals(40, child.getLeft());
        assertEquals(50, child.getTop());
    }
}
