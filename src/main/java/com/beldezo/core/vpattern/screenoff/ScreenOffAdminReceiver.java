package com.beldezo.core.vpattern.screenoff;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin that lets the app turn the screen off (force-lock policy).
 */
public class ScreenOffAdminReceiver extends DeviceAdminReceiver {
}
