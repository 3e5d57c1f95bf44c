/*
 * Keeps the pattern lock in front of the user. A foreground service listens for screen-off
 * broadcasts and call-state changes, and launches LockScreenActivity when LockPrefs has the lock
 * enabled. onCreate registers the screen receiver, starts the call-state listener and posts the
 * ongoing notification; onDestroy undoes the first two. During a call the screen receiver is
 * unregistered. A lock screen dismissed by an incoming call is relaunched when the phone goes
 * idle, using the last call state and a recent-locked flag kept in LockPrefs between callbacks.
 */
package com.beldezo.core.vpattern.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.beldezo.core.vpattern.activities.LockScreenActivity;
import com.beldezo.core.vpattern.activities.MainActivity;
import com.lockscreen.recorder.photo.pattern.R;

public class LockScreenService extends Service {
    private ServicePhoneListener phoneListener = null;

    /**
     * Screen-off is the trigger for locking; screen-on is only logged.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "ACTION_SCREEN_OFF");
                startLockScreen(context);
            } else if (context != null && intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "ACTION_SCREEN_ON");
            }
        }
    };

    public static final int NOTIFICATION_ID = 999;
    public static final int COMMAND_DISMISS = 0;
    public static final String CHANNEL_ID = "app_lock_screen";
    public static final String ACTION_STOP_NOTIFICATION = "action_stop_notification";
    public static final String ACTION_START_NOTIFICATION = "action_start_notification";

    /**
     * Does nothing unless LockPrefs has the lock enabled. FLAG_ACTIVITY_NEW_TASK is required
     * because the context here is a service or receiver, not an activity. CLEAR_TOP removes any
     * activities above an existing LockScreenActivity in that task.
     */
    public static void startLockScreen(Context context) {
        if (!LockPrefs.isLockEnabled(context)) {
            return;
        }
        Log.d(TAG, "start lock screen activity");
        Intent i = new Intent(context, LockScreenActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Sent with sendBroadcastSync, so in-process receivers for this action have handled the
     * command before the call returns. It is used with COMMAND_DISMISS when a call starts ringing.
     */
    private static void sendCommand(Context context, int command) {
        Intent intent = new Intent("com.bsoft.lock_screen.filter");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    private static final String TAG = LockScreenService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        registerScreenReceiver();
        listenPhoneState();
        showForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // START_STICKY lets the system restart the service with a null intent, hence the null
        // check. The stop action ends the foreground state and the service; the start action
        // launches the lock screen.
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_STOP_NOTIFICATION)) {
                    stopForeground(true);
                    stopSelf();
                }
                if (intent.getAction().equals(ACTION_START_NOTIFICATION)) {
                    startLockScreen(getApplicationContext());
                }
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy service");
        stopListeningPhone();
        unregisterScreenReceiver();
        super.onDestroy();
    }

    /**
     * Each callback compares the new state with the one saved in LockPrefs to tell an answered
     * incoming call from an outgoing one.
     */
    private static class ServicePhoneListener extends PhoneStateListener {

        private LockScreenService service;

        public ServicePhoneListener(LockScreenService service) {
            this.service = service;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.d(TAG, "paramString: " + incomingNumber);
            boolean recentLocked;
            final int old_state = LockPrefs.getRecentPhoneState(service);
            final boolean isLocked = LockScreenActivity.isLocked;

            recentLocked = LockPrefs.isRecentLocked(service);
            Log.d(TAG, "recentLocked: " + recentLocked);

            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "callstate 1");
                    // Off-hook right after ringing means an incoming call was answered, so the
                    // recent-locked flag is kept for the idle case. Any other off-hook is an
                    // outgoing call, which clears the flag.
                    if (old_state == TelephonyManager.CALL_STATE_RINGING) {
                        Log.d(TAG, "user accept call");
                    } else {
                        Log.d(TAG, "user make a call");
                        LockPrefs.setRecentLocked(false, service);
                    }
                    // Screen-off events are ignored for the rest of the call, so turning the
                    // screen off does not launch the lock screen.
                    service.unregisterScreenReceiver();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d(TAG, "callstate 3");
                    // Example: ringing while locked sets the flag true, answering moves to
                    // off-hook, and hanging up reaches here. The lock screen is then relaunched
                    // and the flag reset.
                    if (recentLocked) {
                        LockScreenService.startLockScreen(service);
                        LockPrefs.setRecentLocked(false, service);
                    }
                    service.registerScreenReceiver();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "callstate 2");
                    // Acts only on the first ringing callback of a call that has a number. It
                    // saves whether the lock screen is showing, asks it to dismiss, and stops
                    // screen-off handling. Later ringing callbacks see RINGING as the old state
                    // and change nothing.
                    if (old_state != TelephonyManager.CALL_STATE_RINGING && !TextUtils.isEmpty(incomingNumber)) {
                        Log.d(TAG, "remove lock screen, isLocked = " + isLocked);
                        LockPrefs.setRecentLocked(isLocked, service);
                        sendCommand(service, COMMAND_DISMISS);
                        Log.d(TAG, "updated isLocked = " + isLocked);
                        service.unregisterScreenReceiver();
                    }
                    break;
            }
            // Saved after the switch, so every case above compares against the previous state.
            if (old_state != state) {
                LockPrefs.setRecentPhoneState(state, service);
            }
        }
    }

    private void showForegroundNotification() {

        // On Android 8.0 and later the channel must exist before a notification can use
        // CHANNEL_ID. Low importance with no vibration or badge keeps it quiet. Tapping the
        // notification opens MainActivity.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, this.getApplicationContext().getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            NotificationManager manager = (NotificationManager)
                    this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        Intent mainIntent = new Intent(getApplicationContext(),
                MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                getApplicationContext(), CHANNEL_ID).setContentTitle(
                getApplicationContext().getString(R.string.app_name)).setContentText(
                getApplicationContext().getString(R.string.app_name)).setContentIntent(
                pendingIntent).setOnlyAlertOnce(true).setShowWhen(false);

        builder.setSmallIcon(R.mipmap.ic_launcher);
        // Minimum priority matters only on versions without channels. startForeground with a
        // nonzero id keeps the service in the foreground.
        builder.setPriority(Notification.PRIORITY_MIN);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    public void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        registerReceiver(screenReceiver, filter);
    }

    public void listenPhoneState() {
        if (phoneListener == null) {
            phoneListener = new ServicePhoneListener(this);
        }
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopListeningPhone() {
        try {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Catching it lets the call-state cases and onDestroy call this in any order.
     */
    private void unregisterScreenReceiver() {
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the lock screen for any broadcast it receives, without checking the action;
     * startLockScreen still requires the lock to be enabled.
     */
    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ACTION_BOOT_COMPLETED");
            startLockScreen(context);
        }
    }
}
