/*
 * Robolectric tests of LockScreenService, its phone listener and the boot receiver, judged by
 * which activity the application records as started. The started helper reads one recorded intent
 * and clears the rest, so each call reports only what was started since the previous one.
 * startedBy clears, sends a broadcast and idles the looper so the receivers run before it looks.
 */
package com.beldezo.core.vpattern;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.beldezo.core.vpattern.activities.LockScreenActivity;
import com.beldezo.core.vpattern.activities.MainActivity;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.controller.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowTelephonyManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock service, its phone listener and the boot receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    private static final String LOCK = LockScreenActivity.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The last activity started since the previous call, if any. */
    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        // Returns null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String startedBy(String broadcast) {
        started();
        app.sendBroadcast(new Intent(broadcast));
        // Idling lets registered receivers handle the broadcast before the check.
        shadowOf(getMainLooper()).idle();
        return started();
    }

    @Test
    public void foregroundServiceLocksOnScreenOffWhileEnabledAndStops() {
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class);
        ShadowService s = shadowOf(service.create().get());

        // Creating the service puts it in the foreground with NOTIFICATION_ID, and the
        // notification opens MainActivity.
        assertEquals(LockScreenService.NOTIFICATION_ID, s.getLastForegroundNotificationId());
        assertEquals(MainActivity.class.getName(), shadowOf(s.getLastForegroundNotification()
                .contentIntent).getSavedIntent().getComponent().getClassName());
        // With the lock not enabled, screen-off starts nothing; once enabled, it starts the lock
        // screen.
        assertNull(startedBy(Intent.ACTION_SCREEN_OFF));
        LockPrefs.enableLock(app);
        assertEquals(LOCK, startedBy(Intent.ACTION_SCREEN_OFF));
        // The start-notification command starts the lock screen, and the stop command stops the
        // service and its foreground state.
        service.withIntent(new Intent(LockScreenService.ACTION_START_NOTIFICATION)).startCommand(0, 1);
        assertEquals(LOCK, started());
        service.withIntent(new Intent(LockScreenService.ACTION_STOP_NOTIFICATION)).startCommand(0, 2);
        assertTrue(s.isStoppedBySelf());
        assertTrue(s.isForegroundStopped());
    }

    @Test
    public void ringingCallDismissesLockScreenItsEndBringsItBackOutgoingCallForgets() {
        LockPrefs.enableLock(app);
        LockPrefs.setStyle(1, app);
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class).setup();
        ShadowTelephonyManager phone = shadowOf(service.getSystemService(TelephonyManager.class));

        // A ringing call with an empty number, then idle, leaves the lock screen open.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(lock.get().isFinishing());
        started();
        // A ringing call with a number finishes the lock screen and sets the recent-locked flag;
        // the call's end reopens it and clears the flag.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        assertTrue(lock.get().isFinishing());
        assertTrue(LockPrefs.isRecentLocked(app));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(LOCK, started());
        assertFalse(LockPrefs.isRecentLocked(app));

        LockPrefs.setRecentLocked(true, app);
        // Going off-hook clears the flag, and a screen-off during the call starts nothing.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertFalse(LockPrefs.isRecentLocked(app));
        assertNull(startedBy(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void bootOpensLockScreenOnlyWhileEnabled() {
        // Boot starts the lock screen once the lock is enabled.
        assertNull(startedBy(Intent.ACTION_BOOT_COMPLETED));
        LockPrefs.enableLock(app);
        assertEquals(LOCK, startedBy(Intent.ACTION_BOOT_COMPLETED));
    }
}
