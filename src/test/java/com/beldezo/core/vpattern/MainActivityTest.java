/*
 * Robolectric tests that launch MainActivity after storing preferences and check that the home
 * screen reflects them: the style name, whether the picture row is clickable, and the state of
 * each row's switch.
 */
package com.beldezo.core.vpattern;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beldezo.core.vpattern.activities.MainActivity;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.lockscreen.recorder.photo.pattern.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: the launcher shows the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each row holds its own switch_btn, so the lookup is scoped to the row's view.
     */
    static CheckBox rowSwitch(Activity activity, int rowId) {
        return activity.findViewById(rowId).findViewById(R.id.switch_btn);
    }

    @Test
    public void homeShowsClassicStyleAndStoredSwitches() {
        // Preferences are stored before launch so the home screen reads them when it starts.
        LockPrefs.setSlideUnlock(true, app);
        LockPrefs.setSoundEnabled(true, app);
        Activity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Classic", ((TextView) activity.findViewById(R.id.sub_title)).getText().toString());
        // Under Classic, the picture row is not clickable, and unset switches show unchecked.
        assertFalse(activity.findViewById(R.id.picture_btn).isClickable());
        assertFalse(rowSwitch(activity, R.id.enable_btn).isChecked());
        assertTrue(rowSwitch(activity, R.id.slide_unlock_btn).isChecked());
        assertFalse(rowSwitch(activity, R.id.screen_off__btn).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.switch_btn_sound)).isChecked());
    }

    @Test
    public void modernStyleMakesPictureRowClickable() {
        // Modern, with the lock enabled, gives a clickable picture row and a checked Enable
        // switch.
        LockPrefs.setStyle(1, app);
        LockPrefs.enableLock(app);
        Activity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Modern", ((TextView) activity.findViewById(R.id.sub_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.picture_btn).isClickable());
        assertTrue(rowSwitch(activity, R.id.enable_btn).isChecked());
    }
}
