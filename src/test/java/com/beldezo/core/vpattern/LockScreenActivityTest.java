/*
 * Robolectric tests of the lock screen activity, each built through open, which stores the style
 * first. They check that only the stored pattern finishes the screen. They check that Classic
 * blurs the wallpaper once and then reuses a cached file. They check that the status bar follows
 * Wi-Fi, operator, signal and battery while resumed, and that the quick controls toggle Wi-Fi,
 * Bluetooth and rotation and write the brightness settings. System state is set through
 * Robolectric shadows and sticky broadcasts, then the looper is idled or advanced so the
 * activity's handlers see it.
 */
package com.beldezo.core.vpattern;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldezo.core.vpattern.activities.LockScreenActivity;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.controller.LockScreenService;
import com.beldezo.core.vpattern.controller.StatusBarUpdater;
import com.beldezo.core.vpattern.custom.PatternPhotoView;
import com.lockscreen.recorder.photo.pattern.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen, its Classic blur, status bar and quick controls.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The style must be stored before building, because setup runs create, start and resume at
     * once; 0 is Classic and 1 is Modern.
     */
    private ActivityController<LockScreenActivity> open(int style) {
        LockPrefs.setStyle(style, app);
        return Robolectric.buildActivity(LockScreenActivity.class).setup();
    }

    /**
     * Assumes the wallpaper ImageView holds a BitmapDrawable.
     */
    private static Bitmap wallpaper(LockScreenActivity activity) {
        ImageView view = activity.findViewById(R.id.wallpaper);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void storedPatternUnlocksWrongOneAndBackDoNot() throws Exception {
        // "048" is cells 0, 4 and 8, the diagonal from top left to bottom right.
        LockPrefs.setPasscode("048", app);
        ActivityController<LockScreenActivity> lock = open(1);
        LockScreenActivity a = lock.get();
        View pattern = a.findViewById(R.id.pattern_view);

        assertTrue(pattern instanceof PatternPhotoView);
        // Slide unlock is not set here, and the quick-control buttons are absent from the layout.
        assertNull(a.findViewById(R.id.btn_toggle_wifi));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(a).getNextStartedService().getComponent().getClassName());
        // A wrong pattern and the back key both leave the screen open and the static isLocked flag
        // set.
        Gestures.draw(pattern, 0, 1, 2);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertTrue(LockScreenActivity.isLocked);
        Gestures.draw(pattern, 0, 4, 8);
        assertTrue(a.isFinishing());
        // Destroying the activity clears the static flag.
        lock.pause().stop().destroy();
        assertFalse(LockScreenActivity.isLocked);
    }

    @Test
    public void classicBlursWallpaperOnceThenLoadsItsCache() throws Exception {
        // An unreadable wallpaper uri falls back to DEFAULT_WALLPAPER.
        LockPrefs.setWallpaper("file:///nowhere.jpg", app);
        LockScreenActivity a = open(0).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.datetime_layout).getVisibility());
        assertTrue(wallpaper(a).sameAs(ImageLoader.getInstance().loadImageSync(LockPrefs.DEFAULT_WALLPAPER)));

        // A 20x20 image whose first 200 pixels, rows 0..9, are white and whose rows 10..19 are
        // black.
        int[] pixels = new int[400];
        Arrays.fill(pixels, Color.BLACK);
        Arrays.fill(pixels, 0, 200, Color.WHITE);
        File file = new File(app.getFilesDir(), "w.png");
        Bitmap.createBitmap(pixels, 20, 20, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        LockPrefs.setWallpaper(Uri.fromFile(file).toString(), app);
        // (10, 9) is in the last white row beside the black one, so a blurred wallpaper is darker
        // there.
        assertNotEquals(Color.WHITE, wallpaper(open(0).get()).getPixel(10, 9));
        file = new File(app.getFilesDir(), "blur/blurBackup.jpg");
        // The blur is saved on a background thread; this waits up to about 5 seconds for its uri
        // to be stored.
        for (int i = 0; i < 100 && LockPrefs.getBlurWallpaper(app) == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(Uri.fromFile(file).toString(), LockPrefs.getBlurWallpaper(app));
        assertTrue(file.length() > 0);

        // Overwrites the cached blur with a 7x5 image, so the next Classic open showing width 7
        // proves that the cache is loaded rather than blurred again.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
        assertEquals(7, wallpaper(open(0).get()).getWidth());
        LockPrefs.setWallpaper(LockPrefs.DEFAULT_WALLPAPER, app);
        // Storing a new wallpaper clears the blur cache preference.
        assertNull(LockPrefs.getBlurWallpaper(app));
    }

    private void battery(int level) {
        // Scale is 50, so level 21 reads as 21 / 50 = 42%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 50));
    }

    @Test
    public void statusBarFollowsWifiSignalOperatorAndBatteryWhileResumed() {
        ActivityController<LockScreenActivity> lock = open(1);
        ViewGroup bar = lock.get().findViewById(R.id.status_bar);
        // Child indexes in the status bar: 0 Wi-Fi icon, 1 operator, 2 signal, 4 percent, 5
        // battery icon.
        TextView percent = (TextView) bar.getChildAt(4);
        assertEquals(View.GONE, bar.getChildAt(0).getVisibility());
        int wifi = ConnectivityManager.TYPE_WIFI;
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(wifi,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, wifi, 0, true, true));
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Op");
        battery(21);
        // Advancing 300 ms lets the updater's posted or delayed work run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(View.VISIBLE, bar.getChildAt(0).getVisibility());
        assertEquals("Op", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals("42%", percent.getText().toString());
        // The battery icon's drawable level equals the percentage.
        assertEquals(42, ((ImageView) bar.getChildAt(5)).getDrawable().getLevel());
        // A GSM strength of 10 maps to level 3, matching the table below.
        shadowOf(lock.get().getSystemService(TelephonyManager.class)).setSignalStrength(new SignalStrength() {
            @Override
            public int getGsmSignalStrength() {
                return 10;
            }
        });
        assertEquals(3, ((ImageView) bar.getChildAt(2)).getDrawable().getLevel());
        // While paused, the 80% broadcast is not shown and the text stays 42%.
        lock.pause();
        battery(40);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("42%", percent.getText().toString());
        // Pairs of value and expected level: 2 maps to 0, 3..4 to 1, 5..7 to 2, 8..11 to 3, 12 to
        // 4, and 99 maps to 0.
        int[] valueAndLevel = {99, 0, 2, 0, 3, 1, 4, 1, 5, 2, 7, 2, 8, 3, 11, 3, 12, 4};
        for (int i = 0; i < valueAndLevel.length; i += 2) {
            assertEquals(valueAndLevel[i + 1], new StatusBarUpdater(bar).getSignalLevel(valueAndLevel[i]));
        }
    }

    /**
     * Control 0 is Wi-Fi, 1 is Bluetooth and 2 is the accelerometer rotation setting.
     */
    private boolean on(int control) {
        return control == 0 ? app.getSystemService(WifiManager.class).isWifiEnabled()
                : control == 1 ? BluetoothAdapter.getDefaultAdapter().isEnabled()
                : Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    @Test
    public void quickControlsToggleWithTintAndSliderWritesBrightness() {
        ContentResolver cr = app.getContentResolver();
        // Starts in automatic mode, so the switch to manual below is visible.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Slide unlock makes the quick controls part of the layout.
        LockPrefs.setSlideUnlock(true, app);
        LockScreenActivity a = open(1).get();
        int[] ids = {R.id.btn_toggle_wifi, R.id.btn_toggle_bluetooth, R.id.btn_toggle_rotation};
        // i / 2 runs 0, 0, 1, 1, 2, 2, so each control is tapped twice, on then off or the
        // reverse.
        for (int i = 0; i < 6; i++) {
            ImageView button = a.findViewById(ids[i / 2]);
            boolean was = on(i / 2);
            button.performClick();
            assertEquals(!was, on(i / 2));
            // The tint shows the new state: mantis after switching on, colorControlDisable after
            // switching off.
            int color = a.getColor(was ? R.color.colorControlDisable : R.color.mantis);
            assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
        }
        SeekBar slider = a.findViewById(R.id.brightness_seek_bar);
        // Gestures maps cells 0 and 2 to x = width / 6 and 5 * width / 6, a drag across the
        // slider.
        Gestures.draw(slider, 0, 2);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // The written brightness equals the slider's progress.
        assertEquals(slider.getProgress(), Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));

        // without Bluetooth the controls still build; the button stays inactive and a tap does nothing
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ImageView bluetooth = open(1).get().findViewById(R.id.btn_toggle_bluetooth);
        bluetooth.performClick();
        // The color is read from the first activity; the resource is the same.
        int inactive = a.getColor(R.color.colorControlDisable);
        assertEquals(new PorterDuffColorFilter(inactive, PorterDuff.Mode.SRC_ATOP), bluetooth.getColorFilter());
    }
}
