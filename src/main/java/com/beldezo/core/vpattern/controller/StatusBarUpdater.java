/*
 * Refreshes a small lock-screen status row showing a Wi-Fi icon, the operator name, a signal icon,
 * and battery text and icon. The object is its own Runnable. start posts it on the root view, and
 * run updates the views and reposts itself every REFRESH_INTERVAL_MS. A signal-strength listener
 * sets the signal icon between refreshes. stop removes the pending run and unregisters that
 * listener, ending both.
 */
package com.beldezo.core.vpattern.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StatusBarUpdater implements Runnable {
    private static final String TAG = StatusBarUpdater.class.getSimpleName();
    private AppCompatImageView wifiIcon;
    private AppCompatImageView signalIcon;
    private AppCompatImageView batteryIcon;
    private TextView operatorText;
    private TextView batteryText;
    private View root;
    private static int REFRESH_INTERVAL_MS = 300;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo = null;
    private Context context;

    public StatusBarUpdater(View root) {
        this.root = root;
        context = root.getContext();
        bindViews();
    }

    /**
     * Children are read by position: 0 Wi-Fi icon, 1 operator text, 2 signal icon, 4 battery text, 5
     * battery icon. Child 3 is not used. Reordering the layout or changing these view types makes
     * the casts throw.
     */
    private void bindViews() {
        if (!isAvailable()) {
            return;
        }
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        ViewGroup layout = (ViewGroup) this.root;
        signalIcon = (AppCompatImageView) layout.getChildAt(2);
        wifiIcon = (AppCompatImageView) layout.getChildAt(0);

        batteryIcon = (AppCompatImageView) layout.getChildAt(5);
        operatorText = (TextView) layout.getChildAt(1);
        batteryText = (TextView) layout.getChildAt(4);
    }

    private PhoneStateListener signalListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            signalIcon.setImageLevel(getSignalLevel(signalStrength.getGsmSignalStrength()));
        }
    };

    private void removeSignalListener() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    public void start() {
        if (!isAvailable()) {
            return;
        }
        // Removing pending runs first keeps repeated start calls from running two refresh loops.
        root.removeCallbacks(this);
        root.post(this);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public void stop() {
        if (!isAvailable()) {
            return;
        }
        root.removeCallbacks(this);
        stopListening();
        removeSignalListener();
    }

    /**
     * Maps a GSM strength in ASU (0 to 31, with 99 for unknown) to an icon level from 0 to 4.
     * Values of 2 or less and 99 give 0, 3 to 4 give 1, 5 to 7 keep the default 2, 8 to 11 give 3,
     * and 12 and up give 4. For example, 6 matches no branch and returns 2.
     */
    public int getSignalLevel(int value) {
        int level = 2;
        if (value <= 2 || value == 99) {
            level = 0;
        } else if (value >= 12) {
            level = 4;
        } else if (value >= 8) {
            level = 3;
        } else if (value < 5) {
            level = 1;
        }
        return level;
    }

    @Override
    public void run() {
        this.updateStatus();
        // Reposts after each update, so the loop continues until stop removes the callback.
        root.postDelayed(this, REFRESH_INTERVAL_MS);
    }

    private void updateStatus() {
        // GONE frees the icon's space in the layout when Wi-Fi is not connected.
        wifiIcon.setVisibility(isNetworkConnected() ? View.VISIBLE : View.GONE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        operatorText.setText(telephony.getNetworkOperatorName());
        // The sticky battery intent comes back without registering a receiver.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            // EXTRA_LEVEL is scaled to a percent with integer division, so level 45 of scale 50
            // gives 90. The same percent becomes the battery icon's drawable level, so that
            // drawable receives levels from 0 to 100.
            int percent = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            batteryText.setText(percent + "%");
            batteryIcon.setImageLevel(percent);
        }
    }

    // Whether the Wi-Fi network is connected
    private boolean isNetworkConnected() {
        // Read on each refresh, so Wi-Fi connecting or dropping shows while the lock screen is up.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks only about the Wi-Fi network type; mobile data alone does not show the icon.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected();
    }

    public void stopListening() {
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    private boolean isAvailable() {
        return true;
    }
}
