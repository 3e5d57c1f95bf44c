/*
 * Robolectric tests of passcode setup from the Passcode row and of the Enable row. Every test
 * starts from MainActivity with CALL_PHONE granted and overlay drawing allowed, so the Enable row
 * goes straight through unless a test withdraws one of them. Patterns are drawn with Gestures on
 * the view that tap returns. Service starts and stops are read from the application shadow's
 * queues, and permission requests are answered through answerDexter.
 */
package com.beldezo.core.vpattern;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.beldezo.core.vpattern.activities.MainActivity;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.controller.LockScreenService;
import com.beldezo.core.vpattern.custom.PatternPhotoView;
import com.karumi.dexter.DexterActivity;
import com.lockscreen.recorder.photo.pattern.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Passcode setup from the Passcode row, and the Enable row switching the lock and its service.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private Activity activity;

    @Before
    public void setUp() {
        shadowApp.grantPermissions(Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Returns the pattern view after the tap, or null when no pattern screen is open.
     */
    private View tap(int rowId) {
        activity.findViewById(rowId).performClick();
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.pattern_view);
    }

    private void assertToast(int resId) {
        assertEquals(app.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    /** Answers Dexter's request as the user would, giving each permission the one result. */
    static void answerDexter(Intent asked, int result, String... permissions) {
        assertEquals(DexterActivity.class.getName(), asked.getComponent().getClassName());
        // The built Dexter activity must itself ask the system for permissions before its result
        // is delivered.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, asked).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dexter).getNextStartedActivity().getAction());
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        // A grant is also recorded in the shadow, so later permission checks agree with the
        // answered result.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        dexter.onRequestPermissionsResult(42, permissions, results);
        shadowOf(getMainLooper()).idle();
    }

    private void assertService(boolean started) {
        // Takes the next queued start or stop and expects it to target LockScreenService.
        Intent intent = started ? shadowApp.getNextStartedService() : shadowApp.getNextStoppedService();
        assertEquals(LockScreenService.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void passcodeRowStoresPatternDrawnTwice() {
        View pattern = tap(R.id.passcode_btn);
        assertToast(R.string.draw_pattern);
        // The first drawing asks for confirmation, and a different second drawing shows
        // wrong_pattern and starts over.
        Gestures.draw(pattern, 0, 1, 2);
        assertToast(R.string.confirm_pattern);
        Gestures.draw(pattern, 0, 4, 8); // differs: starts over
        assertToast(R.string.wrong_pattern);
        assertNull(LockPrefs.getPasscode(app));

        Gestures.draw(pattern, 0, 4, 8);
        // A one-cell drawing is ignored, so the next drawing still confirms "048".
        Gestures.draw(pattern, 4); // one cell: ignored
        Gestures.draw(pattern, 0, 4, 8);
        assertEquals("048", LockPrefs.getPasscode(app));
        // Once stored, the pattern screen closes, and its preview has written no blur folder.
        assertNull(activity.findViewById(R.id.pattern_view));
        assertFalse("preview: no blur cache", new File(app.getFilesDir(), "blur").exists());
    }

    @Test
    public void enableRowWithPasscodeSwitchesAtOnce() {
        // With a passcode stored, the Enable row turns the lock on and starts the service without
        // a pattern screen.
        LockPrefs.setPasscode("012", app);
        tap(R.id.enable_btn);
        assertTrue(LockPrefs.isLockEnabled(app));
        assertService(true);
    }

    @Test
    public void enableRowWithoutPasscodeEnablesOnceSetThenOff() {
        // Modern makes the pattern screen a PatternPhotoView.
        LockPrefs.setStyle(1, app);
        View pattern = tap(R.id.enable_btn);
        assertTrue(pattern instanceof PatternPhotoView);
        // The two-cell pattern 3, 4 is accepted; the lock is enabled and the service started only
        // after it is confirmed.
        Gestures.draw(pattern, 3, 4);
        assertFalse(LockPrefs.isLockEnabled(app));
        assertNull(shadowApp.getNextStartedService());
        Gestures.draw(pattern, 3, 4);
        assertTrue(LockPrefs.isLockEnabled(app));
        assertService(true);

        // Tapping Enable again turns the lock off and stops the service.
        tap(R.id.enable_btn);
        assertFalse(LockPrefs.isLockEnabled(app));
        assertService(false);
    }

    @Test
    public void enableRowNeedsCallAndOverlayPermissions() {
        LockPrefs.setPasscode("01", app);
        shadowApp.denyPermissions(Manifest.permission.CALL_PHONE);
        tap(R.id.enable_btn);
        // A denied CALL_PHONE leaves the lock off.
        answerDexter(shadowApp.getNextStartedActivity(), PackageManager.PERMISSION_DENIED, Manifest.permission.CALL_PHONE);
        assertFalse(LockPrefs.isLockEnabled(app));
        tap(R.id.enable_btn);
        // a grant switches the lock on with no second tap
        answerDexter(shadowApp.getNextStartedActivity(), PackageManager.PERMISSION_GRANTED, Manifest.permission.CALL_PHONE);
        assertTrue(LockPrefs.isLockEnabled(app));
        assertService(true);

        // Without overlay permission, the Enable row opens the overlay settings screen.
        ShadowSettings.setCanDrawOverlays(false);
        tap(R.id.enable_btn);
        Intent overlay = shadowApp.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // coming back without the grant does not reopen the settings screen
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertNull(shadowApp.getNextStartedActivity());
        // The lock stays on and the service is not stopped.
        assertTrue(LockPrefs.isLockEnabled(app));
        assertNull(shadowApp.getNextStoppedService());
    }
}
