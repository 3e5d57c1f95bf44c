/*
 * Drives a pattern lock screen bound to a root view. It finds the pattern view, the wallpaper
 * image and an optional date/time block, and leaves the rest of the screen to a subclass through
 * bindContent. Each finished pattern of two or more cells is turned into a string and compared
 * with the stored password. The view then shows a correct or wrong state, and after half a second
 * the LockListener is told, the pattern is cleared and input comes back. A minute-tick receiver
 * keeps the date and time text current until releaseResources unregisters it.
 */
package com.beldezo.core.vpattern.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.core.vpattern.settings.LockSettings;
import com.lockscreen.recorder.photo.pattern.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import locker.android.vpattern.widget.LockPatternUtils;
import locker.android.vpattern.widget.LockPatternView;

/**
 * base class to support lock pattern
 */

public abstract class BaseLockScreen implements LockPatternView.OnPatternListener {
    /**
     * How long, in milliseconds, the correct or wrong state stays on screen with input disabled
     * before the listener runs.
     */
    private static final long DELAY_MS = 500;
    protected View rootView;
    protected LockPatternView patternView;
    protected ImageView wallpaperView;
    protected View dateTimeLayout;
    protected Bitmap wallpaperBitmap = null;
    protected String password = null;
    protected LockSettings settings = null;
    protected LockState state = new LockState();
    protected boolean enabled = false;

    public BaseLockScreen(View rootView) {
        this(rootView, true);
    }

    /**
     * With initNow true, init runs inside this constructor, so a subclass's bindContent runs
     * before that subclass's own field initializers and constructor body. Pass false and call init
     * later when bindContent needs those fields, or when setDateTimeLayout must take effect first.
     */
    public BaseLockScreen(View rootView, boolean initNow) {
        dateTimeLayout = null;
        this.rootView = rootView;
        settings = LockSettings.getInstance(rootView.getContext());
        wallpaperView = (ImageView) rootView.findViewById(R.id.wallpaper);
        if (initNow) {
            init();
        }
    }

    public void init() {
        bindPatternView();
        bindDateTime();
        bindContent();
    }

    protected void bindDateTime() {
        ViewGroup date_time_layout = (ViewGroup) rootView.findViewById(R.id.datetime_layout);
        if (date_time_layout == null) {
            return;
        }
        // A layout given earlier through setDateTimeLayout that differs from the one in rootView
        // turns the rootView block into a prompt. Its first child is hidden, and its second child,
        // which must be a TextView, shows the enter-pin text. Clock text then goes into the layout
        // that was set, not this one.
        if (dateTimeLayout != null && dateTimeLayout != date_time_layout) {
            this.unregisterTimeReceiver();
            date_time_layout.getChildAt(0).setVisibility(View.INVISIBLE);
            TextView tvEnterPin = (TextView) date_time_layout.getChildAt(1);
            tvEnterPin.setVisibility(View.VISIBLE);
            tvEnterPin.setText(R.string.enter_pin);
        }
        // The rootView layout is adopted only when none was set, so a value from setDateTimeLayout
        // wins.
        if (dateTimeLayout == null) {
            dateTimeLayout = date_time_layout;
        }
        dateView = (TextView) dateTimeLayout.findViewById(R.id.tv_date);
        timeView = (TextView) dateTimeLayout.findViewById(R.id.tv_time);
        if (dateView != null) {
            dateView.setText(dateFormat.format(new Date()));
        }
        if (timeView != null) {
            timeView.setText(timeFormat.format(new Date()));
        }
        // The receiver is registered only when both text views exist. ACTION_TIME_TICK arrives
        // once a minute and reaches only receivers registered at run time, so the HH:mm text
        // changes at each minute boundary.
        if (timeView != null && dateView != null) {
            timeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        try {
                            dateView.setText(dateFormat.format(new Date()));
                            timeView.setText(timeFormat.format(new Date()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            rootView.getContext().registerReceiver(timeReceiver,
                    new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    public void setWallpaperView(ImageView wallpaperView) {
        this.wallpaperView = wallpaperView;
    }

    public void setDateTimeLayout(View dateTimeLayout) {
        this.dateTimeLayout = dateTimeLayout;
    }

    public LockPatternView getPatternView() {
        return patternView;
    }

    /**
     * Compared as-is with LockPatternUtils.patternToString of the drawn pattern. Leaving it null
     * makes every pattern of two or more cells count as correct.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    private void bindPatternView() {
        patternView = (LockPatternView) rootView.findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static interface LockListener {
        public void onCorrect(LockPatternView patternView);

        public void onWrong(LockPatternView patternView);
    }

    protected LockListener listener;

    public void setLockListener(LockListener listener) {
        this.listener = listener;
    }

    protected abstract void bindContent();

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    private void unregisterTimeReceiver() {
        if (timeReceiver != null) {
            rootView.getContext().unregisterReceiver(timeReceiver);
        }
    }

    public void releaseResources() {
        unregisterTimeReceiver();
        if (wallpaperView != null) {
            wallpaperView.setImageBitmap(null);
        }
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // A single touched cell is ignored and leaves input enabled. From two cells on, input
        // stays disabled until the delayed reset in showCorrectPattern or showWrongPattern
        // re-enables it.
        if (pattern.size() > 1) {
            patternView.disableInput();
            String input = LockPatternUtils.patternToString(pattern);
            if (password == null) {
                showCorrectPattern();
            } else if (input.equals(password)) {
                showCorrectPattern();
            } else {
                showWrongPattern();
            }
        }
    }

    private void showCorrectPattern() {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        // The listener runs before clearPattern, so it still sees the pattern drawn in Correct
        // mode. Clearing and re-enabling happen even when no listener is set; showWrongPattern
        // follows the same sequence.
        patternView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onCorrect(patternView);
                }
                patternView.clearPattern();
                patternView.enableInput();
            }
        }, DELAY_MS);
    }

    private void showWrongPattern() {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        patternView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onWrong(patternView);
                }
                patternView.clearPattern();
                patternView.enableInput();
            }
        }, DELAY_MS);
    }

    @Override
    public void onPatternStart() {

    }

    BroadcastReceiver timeReceiver;
    private TextView timeView, dateView;
    /**
     * Both formats use the default locale. dateFormat gives an abbreviated day name, day of month
     * and abbreviated month; timeFormat gives a 24-hour clock.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
}
