/*
 * Holds a single instance per process, created on the first getInstance call; the method is
 * synchronized so that concurrent first calls still create only one.
 */
package com.beldezo.core.vpattern.settings;

import android.content.Context;

/**
 * One instance per process, bound to the application context.
 */
public class LockSettings {
    private static LockSettings instance;
    private final Context context;

    private LockSettings(Context context) {
        this.context = context;
    }

    public static synchronized LockSettings getInstance(Context context) {
        if (instance == null) {
            // The static field keeps the application context, not the caller's, so no activity is
            // held for the life of the process.
            instance = new LockSettings(context.getApplicationContext());
        }
        return instance;
    }
}
