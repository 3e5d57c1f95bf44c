/*
 * Stores the lock screen's settings through static getters and setters over one private
 * SharedPreferences file named by PREFS_NAME. Every call looks the file up by that name and reads
 * or writes a single key. Getters fall back to a fixed default when the key is absent. Setters use
 * apply, so later reads see the new value at once while the disk write happens in the background.
 * The only rule that spans keys is in setWallpaper, which clears the blurred wallpaper path before
 * storing a new wallpaper.
 */
package com.beldezo.core.vpattern.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.beldezo.core.vpattern.custom.mask.MaskStyles;

public class LockPrefs {
    public static boolean initialized = true;
    /**
     * Values for the style key; getStyle returns TYPE_NONE before any style is saved.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CIRCLE = 1;
    public static String KEY_BLUR_WALLPAPER = "blur_wallpaper_key";
    /**
     * Returned by getWallpaper until setWallpaper stores another value.
     */
    public static String DEFAULT_WALLPAPER = "assets://wallpaper/s1.jpg";
    private static final String KEY_SCREEN_OFF_ADMIN = "screen_off_admin";
    private static final String KEY_NUMBER_LOCKER = "number_locker_int";

    private static final int DEFAULT_NUMBER = 30;

    /**
     * File name shared by every key below; changing it makes all stored settings read as their
     * defaults.
     */
    private static final String PREFS_NAME = "pass_code";
    private static final String KEY_PASSCODE = "passcode_key";
    private static final String KEY_ENABLE = "enable_key";
    private static final String KEY_WALLPAPER = "wallpaper_key";
    private static final String KEY_STYLE = "style_key";
    private static final String KEY_RECENT_LOCKED = "recent_locked_key";
    private static final String KEY_RECENT_PHONE_STATE = "recent_phone_state_key";
    private static final String KEY_MASK_TYPE = "mask_type_key";
    private static final String KEY_SOUND_STATE = "sound_state_key";
    private static final String KEY_SLIDE_UNLOCK = "slide_unlock_key";

    public static void setStyle(int style, Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_STYLE, style).apply();
    }

    public static int getStyle(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_STYLE,
                TYPE_NONE);
    }

    public static void setPasscode(String passcode, Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_PASSCODE, passcode).apply();
    }

    /**
     * Null until setPasscode runs; otherwise the stored string is returned exactly as it was
     * given.
     */
    public static String getPasscode(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(
                KEY_PASSCODE,
                null);
    }

    public static void enableLock(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_ENABLE, true).apply();
    }

    /**
     * Defaults to false, so the lock stays off until enableLock is called.
     * LockScreenService.startLockScreen checks this flag before launching the lock screen.
     */
    public static boolean isLockEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
                KEY_ENABLE, false);
    }

    public static void disableLock(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_ENABLE, false).apply();
    }

    public static String getWallpaper(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(KEY_WALLPAPER, DEFAULT_WALLPAPER);
    }

    /**
     * Clears the blur path first, so getBlurWallpaper returns null until a blur for the new
     * wallpaper is stored. The path is saved URI-decoded, so a value containing %20 is stored with
     * a space in its place. The two writes are separate apply calls.
     */
    public static void setWallpaper(String wallpaper, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (LockPrefs.getBlurWallpaper(context) != null) {
            LockPrefs.setBlurWallpaper(null, context);
        }
        preferences.edit().putString(KEY_WALLPAPER, Uri.decode(wallpaper)).apply();
    }

    public static void setBlurWallpaper(String path, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_BLUR_WALLPAPER, path).apply();
    }

    public static String getBlurWallpaper(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return preferences.getString(KEY_BLUR_WALLPAPER, null);
    }

    /**
     * Records whether the lock screen was showing when an incoming call started ringing, so it can
     * be shown again once the call ends. Returns false when never set.
     */
    public static boolean isRecentLocked(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_RECENT_LOCKED, false);
    }

    public static void setRecentLocked(boolean locked, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_RECENT_LOCKED, locked).apply();
    }

    /**
     * Last call state seen by the service's phone listener. Defaulting to CALL_STATE_IDLE makes
     * the first ringing callback count as a new call.
     */
    public static int getRecentPhoneState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_RECENT_PHONE_STATE, TelephonyManager.CALL_STATE_IDLE);
    }

    public static void setRecentPhoneState(int state, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(KEY_RECENT_PHONE_STATE, state).apply();
    }

    public static void setMaskType(int maskType, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(KEY_MASK_TYPE, maskType).apply();
    }

    /**
     * Falls back to MaskStyles.DEFAULT_TYPE when no mask type was saved.
     */
    public static int getMaskType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_MASK_TYPE, MaskStyles.DEFAULT_TYPE);
    }

    /**
     * The sound, slide-unlock and screen-off-admin flags below each default to false until their
     * setters run.
     */
    public static void setSoundEnabled(boolean isEnable, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_SOUND_STATE, isEnable).apply();
    }

    public static boolean isSoundEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_SOUND_STATE, false);
    }

    public static void setSlideUnlock(boolean isEnable, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_SLIDE_UNLOCK, isEnable).apply();
    }

    public static boolean isSlideUnlock(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_SLIDE_UNLOCK, false);
    }

    public static void setScreenOffAdmin(boolean isEnable, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(KEY_SCREEN_OFF_ADMIN, isEnable).apply();
    }

    public static boolean isScreenOffAdmin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_SCREEN_OFF_ADMIN, false);
    }

    public static void setNumberLocker(int num, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(KEY_NUMBER_LOCKER, num).apply();
    }

    /**
     * Returns 0 when nothing was saved.
     */
    public static int getNumberLocker(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_NUMBER_LOCKER, 0);
    }
}
