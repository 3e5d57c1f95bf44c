package com.beldezo.core.vpattern.tracker;

import android.content.Context;
import android.media.AudioManager;

import com.beldezo.core.vpattern.controller.LockPrefs;

/**
 * Plays the key-click sound for each tracked click while sound is on.
 */
public class ClickTracker {
    public static boolean soundEnabled;
    private static ClickTracker instance;
    private final AudioManager audioManager;

    private ClickTracker(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        soundEnabled = LockPrefs.isSoundEnabled(context);
    }

    public static synchronized ClickTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ClickTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void track() {
        if (soundEnabled) {
            // With a volume given (-1: the default), the click plays even when the system's own
            // touch sounds are off; the app's sound switch decides.
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, -1f);
        }
    }
}
