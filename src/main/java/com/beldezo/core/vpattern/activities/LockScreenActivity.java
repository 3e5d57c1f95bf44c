/*
 * Shows the lock screen above the system keyguard and closes it once the stored pattern is drawn.
 * onCreate reads the stored style to pick the classic blurred layout or the photo-cell layout, and
 * builds the matching controller. The controller reports the drawn pattern back through onCorrect
 * and onWrong. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * also closes the screen on the service's dismiss command. The static isLocked flag is true from
 * onCreate until onDestroy, and the status bar clock only runs between onResume and onPause.
 */
package com.beldezo.core.vpattern.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.beldezo.core.vpattern.controller.BaseLockScreen;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.controller.LockScreenService;
import com.beldezo.core.vpattern.controller.StatusBarUpdater;
import com.beldezo.core.vpattern.controller.blur.ClassicBlurBackground;
import com.beldezo.core.vpattern.controller.photo.PhotoPatternBackground;
import com.beldezo.core.vpattern.custom.QuickControlLayout;
import com.lockscreen.recorder.photo.pattern.R;

import locker.android.vpattern.widget.LockPatternView;

/**
 * The lock screen of the stored style. The stored pattern closes it; back does not. It also
 * closes on the service's dismiss command.
 */
public class LockScreenActivity extends AppCompatActivity implements BaseLockScreen.LockListener {
    /**
     * Static, so other code in the process can see whether a lock screen is up without holding a
     * reference to it.
     */
    public static boolean isLocked = false;
    private BaseLockScreen controller;
    private StatusBarUpdater statusBarUpdater;

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "command" extra reads as -1, and that or any command other than
            // COMMAND_DISMISS is ignored.
            if (intent.getIntExtra("command", -1) == LockScreenService.COMMAND_DISMISS) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLocked = true;
        // Without this flag the window would sit behind the keyguard instead of over it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen);
        ViewGroup content = findViewById(R.id.lock_content);
        // TYPE_NONE is the value StyleModeFragment stores for Classic, so Classic gets the blurred
        // layout with its date and time shown; every other stored style gets the photo cells.
        if (LockPrefs.getStyle(this) == LockPrefs.TYPE_NONE) {
            getLayoutInflater().inflate(R.layout.core_passcode_layout_classic, content, true);
            content.findViewById(R.id.datetime_layout).setVisibility(View.VISIBLE);
            controller = new ClassicBlurBackground(content);
        } else {
            getLayoutInflater().inflate(R.layout.core_passcode_layout, content, true);
            controller = new PhotoPatternBackground(content);
        }
        // Password and listener are set before the controller is enabled, so the first pattern
        // drawn is checked against the stored passcode and reported here.
        controller.setPassword(LockPrefs.getPasscode(this));
        controller.setLockListener(this);
        controller.setEnabled(true);
        if (LockPrefs.isSlideUnlock(this)) {
            ((ViewGroup) findViewById(R.id.lock_root)).addView(new QuickControlLayout(this));
        }
        statusBarUpdater = new StatusBarUpdater(findViewById(R.id.status_bar));
        // Because the receiver is registered here rather than in onResume, a dismiss command is
        // handled even while the activity is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver,
                new IntentFilter("com.bsoft.lock_screen.filter"));
        // Started here too, so screen-off locking resumes after the boot receiver opened this.
        startService(new Intent(this, LockScreenService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status bar updates run only while the screen is in the foreground; onPause stops them
        // again.
        statusBarUpdater.start();
    }

    @Override
    protected void onPause() {
        statusBarUpdater.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        // The controller was built in onCreate, so it is released here at the end of the same
        // lifetime.
        controller.releaseResources();
        isLocked = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the lock screen.
    }

    @Override
    public void onCorrect(LockPatternView patternView) {
        // Finishing leads to onDestroy, which unregisters the receiver and clears isLocked.
        finish();
    }

    /**
     * A wrong pattern leaves the screen open and needs no action here.
     */
    @Override
    public void onWrong(LockPatternView patternView) {
    }
}
