/*
 * Panel of quick toggles for Wi‑Fi, Bluetooth, torch and auto-rotation, plus a screen brightness
 * slider, all acting on system services or system settings. On construction it inflates its
 * layout, sets itself as listener on every control, and tints each button active or inactive from
 * the current system state. A click flips the matching setting and sets the tint to the requested
 * state. From Android M the torch goes through CameraManager with the first camera id. Before that
 * it opens the legacy Camera and uses torch flash mode with a running preview. flashOn is shared
 * by both paths and is reset when the view is detached.
 */
package com.beldezo.core.vpattern.custom;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lockscreen.recorder.photo.pattern.R;

public class QuickControlLayout extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Legacy camera handle and its parameters, used only below Android M; null whenever the camera
     * isn't open.
     */
    private Camera camera;
    private Camera.Parameters cameraParams;
    private boolean flashOn = false;
    /**
     * Used only from Android M and set on the first torch press, so both are null until then.
     */
    private CameraManager cameraManager;
    private String cameraId;
    private AppCompatImageView wifiButton;
    private AppCompatImageView bluetoothButton;
    private AppCompatImageView flashlightButton;
    private AppCompatImageView rotationButton;

    public QuickControlLayout(Context context) {
        super(context);
        init(context);
    }

    public QuickControlLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuickControlLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Taken from the application context rather than the view's context, so the manager holds
        // no reference to the view's context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.quick_control_layout, this, true);

        wifiButton = v.findViewById(R.id.btn_toggle_wifi);
        bluetoothButton = v.findViewById(R.id.btn_toggle_bluetooth);
        flashlightButton = v.findViewById(R.id.btn_toggle_flashlight);
        rotationButton = v.findViewById(R.id.btn_toggle_rotation);

        SeekBar brightnessSeekbar = v.findViewById(R.id.brightness_seek_bar);

        wifiButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
        rotationButton.setOnClickListener(this);
        brightnessSeekbar.setOnSeekBarChangeListener(this);

        // Settings stores brightness as 0–255, so the slider maps one to one; an unreadable value
        // starts it at 0.
        brightnessSeekbar.setMax(255);
        brightnessSeekbar.setProgress(android.provider.Settings.System.getInt(context.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 0));

        if (wifiManager.isWifiEnabled()) {
            wifiButton.setColorFilter(activeColor(context));
        } else {
            wifiButton.setColorFilter(inactiveColor(context));
        }
        // A device without Bluetooth has no default adapter; its button stays inactive.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothButton.setColorFilter(activeColor(context));
        } else {
            bluetoothButton.setColorFilter(inactiveColor(context));
        }
        // camera is still null at this point, so isFlashOn returns false and the torch button
        // always starts inactive.
        if (isFlashOn()) {
            flashlightButton.setColorFilter(activeColor(context));
        } else {
            flashlightButton.setColorFilter(inactiveColor(context));
        }
        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on.
        if (android.provider.Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            rotationButton.setColorFilter(activeColor(context));
        } else {
            rotationButton.setColorFilter(inactiveColor(context));
        }

    }

    private int activeColor(Context context) {
        return ContextCompat.getColor(context, R.color.mantis);
    }

    private int inactiveColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorControlDisable);
    }

    /**
     * Opens the default camera only if none is held; a failure to open is printed and leaves
     * camera null.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParams = camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if the torch is already on or no camera is open. The parameters are re-read
     * before the change, and flashOn and the tint are set only after every call succeeds.
     */
    private void turnOnFlash() {
        if (!flashOn) {
            if (camera == null || cameraParams == null) {
                return;
            }

            try {
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                camera.startPreview();
                flashOn = true;
                flashlightButton.setColorFilter(activeColor(getContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors turnOnFlash, stopping the preview after the flash mode is switched off.
     */
    private void turnOffFlash() {
        if (flashOn) {
            if (camera == null || cameraParams == null) {
                return;
            }

            try {
                flashlightButton.setColorFilter(inactiveColor(getContext()));
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();
                flashOn = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the cached parameters rather than asking the camera again, and returns false when no
     * camera is open.
     */
    private boolean isFlashOn() {
        if (camera == null || cameraParams == null) {
            return false;
        }
        boolean isFlashOn = false;
        try {
            isFlashOn = Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParams.getFlashMode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFlashOn;
    }

    @Override
    protected void onDetachedFromWindow() {
        // On M and up only the torch is switched off. On older releases the opened camera is
        // released, and the next press reopens it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both are null until the first torch press, so nothing is switched off before that.
            if (cameraManager != null && cameraId != null) {
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        // The torch is off now, so the next press turns it on.
        flashOn = false;
        flashlightButton.setColorFilter(inactiveColor(getContext()));
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (v.getId()) {
            case R.id.btn_toggle_wifi:
                // The tint follows the requested state, not a re-read of the Wi‑Fi state.
                if(wifiManager.isWifiEnabled()){
                    wifiManager.setWifiEnabled(false);
                    wifiButton.setColorFilter(inactiveColor(context));
                }else{
                    wifiManager.setWifiEnabled(true);
                    wifiButton.setColorFilter(activeColor(context));
                }
                break;
            case R.id.btn_toggle_bluetooth:
                if (bluetoothAdapter == null) {
                    break;
                }
                // The tint shows the requested state at once rather than waiting for the adapter
                // to report the change.
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    bluetoothButton.setColorFilter(inactiveColor(context));
                }else{
                    bluetoothAdapter.enable();
                    bluetoothButton.setColorFilter(activeColor(context));
                }
                break;
            case R.id.btn_toggle_flashlight:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        flashOn = !flashOn;
                        cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
                        cameraId = null;
                        // An empty camera list throws here and lands in the catch, which undoes
                        // the toggle.
                        cameraId = cameraManager.getCameraIdList()[0];
                        if (flashOn) {
                            cameraManager.setTorchMode(cameraId, true);
                            flashlightButton.setColorFilter(activeColor(getContext()));
                        } else {
                            cameraManager.setTorchMode(cameraId, false);
                            flashlightButton.setColorFilter(inactiveColor(getContext()));
                        }
                    } catch (Exception e) {
                        // The torch did not change, so flashOn goes back to its state.
                        flashOn = !flashOn;
                        e.printStackTrace();
                    }
                } else {
                    // The camera is opened only on devices reporting a flash; otherwise camera
                    // stays null and turnOnFlash returns without effect.
                    if (camera == null && context.getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_CAMERA_FLASH)) {
                        getCamera();
                    }
                    // Turning off also releases the camera, so it is reopened on the next press;
                    // turning on leaves the camera open while the torch is lit.
                    if (isFlashOn()) {
                        turnOffFlash();
                        if (camera != null) {
                            camera.release();
                            camera = null;
                        }
                    } else {
                        turnOnFlash();
                    }
                }
                break;
            case R.id.btn_toggle_rotation:
                ContentResolver contentResolver = context.getContentResolver();
                // Reads the current setting and writes the opposite value.
                if (android.provider.Settings.System.getInt(contentResolver,
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    android.provider.Settings.System.putInt(contentResolver,
                            Settings.System.ACCELEROMETER_ROTATION, 0);
                    rotationButton.setColorFilter(inactiveColor(context));
                }else {
                    android.provider.Settings.System.putInt(contentResolver,
                            Settings.System.ACCELEROMETER_ROTATION, 1);
                    rotationButton.setColorFilter(activeColor(context));
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user write the setting; the setProgress call during init reports
        // fromUser false and so writes nothing back.
        if (fromUser) {
            android.provider.Settings.System.putInt(getContext().getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Switching to manual mode before the drag makes the written brightness level the one the
        // screen uses, rather than the automatic level.
        android.provider.Settings.System.putInt(getContext().getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * Nothing runs at drag end, so the brightness mode stays manual afterwards.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
