/*
 * Drives the home settings screen. A tap on any option row goes through one onClick switch, which
 * checks or requests the permissions that row needs, flips a stored LockPrefs value, or replaces
 * the root container with a sub-screen on the back stack. Permission answers come back two ways:
 * runtime grants through onGranted, which replays the row's action, and settings screens through
 * onActivityResult, where only the device-admin result is acted on. onResume re-reads LockPrefs
 * into the style subtitle, the picture row's enabled state and three switches, so changes made on
 * sub-screens show on return. Most actions also show the interstitial loaded during view setup.
 */
package com.beldezo.core.vpattern.fragment;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bsoft.core.CrsDialog;
import com.bsoft.core.InterstitialAdBuilder;
import com.bsoft.core.nativead.NativeAdBuilder;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.controller.LockScreenService;
import com.beldezo.core.vpattern.screenoff.ScreenOffAdminReceiver;
import com.beldezo.core.vpattern.tracker.ClickTracker;
import com.beldezo.core.vpattern.util.ControlUtils;
import com.lockscreen.recorder.photo.pattern.R;

public class HomeFragment extends BaseFragment implements View.OnClickListener, com.beldezo.core.vpattern.util.PermissionHelper.PermissionCallback {
   private static final String TAG = HomeFragment.class.getSimpleName();
   /**
    * Request code sent with the overlay settings intent; onActivityResult has no branch for it.
    */
   private static final int REQUEST_OVERLAY_PERMISSION = 10001;
   /**
    * Request code for the device-admin prompt; onActivityResult matches it to route an OK result
    * to onAdminResult.
    */
   private static final int REQUEST_DEVICE_ADMIN = 0x1999;
   TextView subTitle;
   private CheckBox enableCheckBox, soundCheckBox, slideUnlockCheckBox, screenOffCheckBox;
   /**
    * Set in initViews; every onClick tap calls track() on it before dispatching on the view id.
    */
   private ClickTracker clickTracker = null;
   /**
    * Request code for the write-settings screen, which the slide unlock row opens on M and above
    * until the app may write system settings.
    */
   private int REQUEST_WRITE_SETTINGS = 1002;
   /**
    * Built and loaded in initViews; showInterstitial skips it while it is still null.
    */
   private InterstitialAdBuilder interstitialAd = null;
   // The storage row whose tap asked for the permission; both share REQUEST_STORAGE.
   private int storageRow;

   /**
    * Inflate the xml
    *
    * @param inflater  the inflater
    * @param container the container
    * @return the view
    */
   @ Nullable
   @ Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.home_layout, container, false);
   }

   /**
    * Apply the views here
    *
    * @param view               the view
    * @param savedInstanceState the saved instance state
    */
   @ Override
   public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      initViews();
   }

   /**
    * Init and apply views
    */
   private void initViews() {
      setHasOptionsMenu(true);
      // Found here because onResume, which runs after onViewCreated, writes the style name into
      // it.
      subTitle = (TextView) findView(R.id.sub_title);
      setupRateAndCart();

      setListeners();

      // Fetched after the listeners are attached, but still inside onViewCreated on the main
      // thread, so no tap reaches onClick before it is set.
      clickTracker = com.beldezo.core.vpattern.tracker.ClickTracker.getInstance(getActivity());

      loadInterstitial();

      loadNativeAd();
   }

   private void loadNativeAd() {
      // The native ad is drawn into the ad_view frame of this fragment's own layout.
      FrameLayout view = (FrameLayout) findView(R.id.ad_view);
      new NativeAdBuilder(context)
              .setContainer(view)
              .setLayout(R.layout.layout_ad_native)
              .setAdUnitId(getString(R.string.ad_native_advanced_id))
              .build()
              .load();
   }

   /**
    * Ask for the overlay permission on Android M and above when it is missing
    */
   public void requestOverlayPermission() {
      // Below M nothing is requested. On M and above the settings screen opens only while the app
      // cannot draw overlays, so a call made after the grant does nothing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         if (!Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
         }
      }
   }

   /**
    * Enable or disable an option view
    */
   private void setOptionEnabled(int layoutId, boolean enable) {
      // The row must be a ViewGroup whose second child is its TextView title. setClickable toggles
      // whether touches fire the row's listener, and only the title is recoloured: black when
      // enabled, grey when not.
      ViewGroup passcodeLayout = (ViewGroup) findView(layoutId);
      passcodeLayout.setClickable(enable);
      TextView title = (TextView) passcodeLayout.getChildAt(1);
      if (enable) {
         title.setTextColor(getResources().getColor(R.color.black));
      } else {
         title.setTextColor(getResources().getColor(R.color.grey));
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Style TYPE_NONE greys out the picture row and labels the subtitle Classic; every other
      // style value enables the row and shows Modern.
      if (LockPrefs.getStyle(getActivity()) == LockPrefs.TYPE_NONE) {
         setOptionEnabled(R.id.picture_btn, false);
         subTitle.setText("Classic");
      } else {
         setOptionEnabled(R.id.picture_btn, true);
         subTitle.setText("Modern");
      }
      Log.d(TAG, "onResume lock:" + LockPrefs.isLockEnabled(context));
      // Each switch is found inside its row under the shared id switch_btn, so the row id picks
      // which preference it mirrors: enable_btn the lock flag, slide_unlock_btn slide unlock,
      // screen_off__btn the admin flag. The sound switch is not refreshed here.
      CheckBox checkBox = (CheckBox) findView(R.id.enable_btn)
              .findViewById(R.id.switch_btn);
      checkBox.setChecked(LockPrefs.isLockEnabled(context));
      checkBox = (CheckBox) findView(R.id.slide_unlock_btn)
              .findViewById(R.id.switch_btn);
      checkBox.setChecked(LockPrefs.isSlideUnlock(context));
      checkBox = (CheckBox) findView(R.id.screen_off__btn)
              .findViewById(R.id.switch_btn);
      checkBox.setChecked(LockPrefs.isScreenOffAdmin(context));
   }

   private void loadInterstitial() {
      interstitialAd = InterstitialAdBuilder.create(context)
              .setAutoLoad(false)
              .setAdUnitId(getString(R.string.full_ad_id));
      interstitialAd.load();
   }

   /**
    * Find view by id
    *
    * @param id the id
    * @return the view
    */
   private View findView(@IdRes int id) {
      // Searches within the fragment's root view, so it only works between view creation and view
      // destruction; outside that span getView() returns null.
      return getView().findViewById(id);
   }

   /**
    * Set click listeners
    */
   private void setListeners() {
      // All eight rows share this fragment as listener, and onClick tells them apart by id.
      findView(R.id.enable_btn).setOnClickListener(this);
      findView(R.id.slide_unlock_btn).setOnClickListener(this);
      findView(R.id.passcode_btn).setOnClickListener(this);
      findView(R.id.picture_btn).setOnClickListener(this);
      findView(R.id.wallpaper_btn).setOnClickListener(this);
      findView(R.id.style_btn).setOnClickListener(this);
      findView(R.id.screen_off__btn).setOnClickListener(this);
      findView(R.id.sound_btn).setOnClickListener(this);
      // The three row switches all carry the id switch_btn, so each is found through its own row;
      // the sound switch has its own id and is found directly.
      enableCheckBox = (CheckBox) findView(R.id.enable_btn)
              .findViewById(R.id.switch_btn);
      slideUnlockCheckBox = (CheckBox) findView(R.id.slide_unlock_btn)
              .findViewById(R.id.switch_btn);
      screenOffCheckBox = (CheckBox) findView(R.id.screen_off__btn)
              .findViewById(R.id.switch_btn);
      soundCheckBox = (CheckBox) findView(R.id.switch_btn_sound);

      // The sound switch starts from the stored value; after that, the sound_btn case keeps it in
      // step.
      boolean soundEnabled = LockPrefs.isSoundEnabled(context);
      soundCheckBox.setChecked(soundEnabled);

      // This listener sits on the checkbox itself; tapping its row goes through onClick, which
      // clicks the switch. The checkbox already holds its new state here. A
      // checked state is stored only after the admin result; an unchecked state removes the admin
      // and stores false at once.
      screenOffCheckBox.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (screenOffCheckBox.isChecked()) {
               requestDeviceAdmin();
            } else {
               disableDeviceAdmin();
               LockPrefs.setScreenOffAdmin(screenOffCheckBox.isChecked(), context);
            }
         }
      });
   }

   /**
    * Opens the system screen where the user lets this package write system settings; below M, or
    * once it is granted, nothing happens.
    */
   private void requestWriteSettings() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         if (!Settings.System.canWrite(getContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
         }
      }
   }

   /**
    * Takes a View so it can serve as a method-reference click listener in setupRateAndCart.
    */
   private void rateApp(View view) {
      com.beldezo.core.vpattern.util.ControlUtils.openStoreListing(context, context.getPackageName());
   }

   private void setupRateAndCart() {
      View btnRate = findView(R.id.btn_rate);
      btnRate.setOnClickListener(this::rateApp);
      View btnCart = findView(R.id.btn_cart);
      btnCart.setOnClickListener(this::showCartDialog);
   }

   private void showCartDialog(View view) {
      CrsDialog cartProducts = new CrsDialog();
      // getFragmentManager() is null once the fragment is detached, and in that case the dialog is
      // not shown.
      if (getFragmentManager() != null) {
         cartProducts.show(getFragmentManager(), "CrsDialogFragment");
      }
   }

   @ Override
   public void onDestroy() {
      super.onDestroy();
   }

   private void showInterstitial() {
      if (interstitialAd != null)
         interstitialAd.show();
   }

   @ Override
   public void onClick(View v) {
      // Each tap is counted before dispatch, including taps whose action then stops to wait for a
      // permission.
      clickTracker.track();
      switch (v.getId()) {
         case R.id.enable_btn:
            // requestCallPermission runs first and returns whether the permission is already held.
            // On M and above, missing overlay permission then opens its settings screen and ends
            // the tap, with no toggle and no ad. Example: both permissions held toggles the lock
            // and shows an ad; call permission pending shows only the ad.
            boolean granted = com.beldezo.core.vpattern.util.PermissionHelper.requestCallPermission(getActivity(), this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               if (!(Settings.canDrawOverlays(getContext()))) {
                  requestOverlayPermission();
                  break;
               }
            }
            // Without the permission held, toggleLock runs from onGranted once the user grants it.
            if (granted) {
               toggleLock();
            }
            showInterstitial();
            break;
         case R.id.passcode_btn:
            BasePasscodeFragment fragment;
            // The setup screen matches the stored style, and no OnPasscodeSetListener is attached
            // here, so unlike in toggleLock no callback here enables the lock.
            if (LockPrefs.getStyle(context) == LockPrefs.TYPE_NONE) {
               fragment = new ClassicPasscodeSetupFragment();
            } else {
               fragment = new ModernPasscodeSetupFragment();
            }
            // commitAllowingStateLoss lets the transaction go ahead even after the activity has
            // saved its state, at the cost of dropping it if the activity is then recreated.
            if (getFragmentManager() != null)
               getFragmentManager().beginTransaction()
                       .setCustomAnimations(R.anim.anim_slide_in_left,
                               R.anim.anim_slide_out_left,
                               R.anim.anim_slide_in_right,
                               R.anim.anim_slide_out_right)
                       .replace(R.id.root, fragment, null)
                       .addToBackStack(fragment.getClass().getSimpleName())
                       .commitAllowingStateLoss();

            showInterstitial();
            break;
         case R.id.screen_off__btn:
            // The row's tap drives its own switch, as the slide unlock row does.
            screenOffCheckBox.performClick();
            break;
         case R.id.picture_btn:
            storageRow = v.getId();
            // Returns true when storage access is already held, and the picture screen opens now;
            // otherwise onGranted opens it after the grant.
            if (com.beldezo.core.vpattern.util.PermissionHelper.requestStoragePermission(getActivity(), this)) {
               openPictureFragment();
            }
            break;
         case R.id.wallpaper_btn:
            storageRow = v.getId();
            // Same flow as the picture row: held permission opens the wallpaper screen now, a
            // later grant opens it through onGranted.
            if (com.beldezo.core.vpattern.util.PermissionHelper.requestStoragePermission(getActivity(), this)) {
               openWallpaperFragment();
            }
            break;
         case R.id.style_btn:
            if (getFragmentManager() != null) {
               getFragmentManager().beginTransaction()
                       .setCustomAnimations(R.anim.anim_slide_in_left,
                               R.anim.anim_slide_out_left,
                               R.anim.anim_slide_in_right,
                               R.anim.anim_slide_out_right)
                       .replace(R.id.root, new StyleModeFragment(), null)
                       .addToBackStack(StyleModeFragment.class.getSimpleName())
                       .commitAllowingStateLoss();

               // Unlike the other navigation cases, the ad here shows only when a fragment manager
               // was there to make the transaction.
               showInterstitial();
            }
            break;
         case R.id.sound_btn:
            // Flips the stored flag and copies the new value into ClickTracker's static
            // soundEnabled and into the switch, so all three agree; a stored false becomes true in
            // each.
            boolean enabled = LockPrefs.isSoundEnabled(context);
            LockPrefs.setSoundEnabled(!enabled, context);
            com.beldezo.core.vpattern.tracker.ClickTracker.soundEnabled = !enabled;
            soundCheckBox.setChecked(!enabled);
            showInterstitial();
            break;
         case R.id.slide_unlock_btn:
            // On M and above the toggle waits until the app may write system settings: a tap
            // without that right only opens the settings screen, and a later tap flips the switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               if (!(Settings.System.canWrite(getContext()))) {
                  requestWriteSettings();
                  break;
               }
            }
            // The switch is flipped in code, and its new state is the value that gets stored.
            slideUnlockCheckBox.setChecked(!slideUnlockCheckBox.isChecked());
            LockPrefs.setSlideUnlock(slideUnlockCheckBox.isChecked(), context);
            showInterstitial();
            break;
      }
   }

   private void openWallpaperFragment() {
      if (getFragmentManager() != null) {
         getFragmentManager().beginTransaction()
                 .setCustomAnimations(R.anim.anim_slide_in_left,
                         R.anim.anim_slide_out_left,
                         R.anim.anim_slide_in_right,
                         R.anim.anim_slide_out_right)
                 .replace(R.id.root, new WallpaperFragment(), null)
                 .addToBackStack(WallpaperFragment.class.getSimpleName())
                 .commitAllowingStateLoss();
      }

      showInterstitial();
   }

   private void openPictureFragment() {
      if (getFragmentManager() != null) {
         getFragmentManager().beginTransaction()
                 .setCustomAnimations(R.anim.anim_slide_in_left,
                         R.anim.anim_slide_out_left,
                         R.anim.anim_slide_in_right,
                         R.anim.anim_slide_out_right)
                 .replace(R.id.root, new PictureFragment(), null)
                 .addToBackStack(PictureFragment.class.getSimpleName())
                 .commitAllowingStateLoss();
      }
      showInterstitial();
   }

   /**
    * Turn lock screen on or off
    */
   private void toggleLock() {
      // The switch flips first, and its new state decides the branch that follows.
      enableCheckBox.setChecked(!enableCheckBox.isChecked());
      if (enableCheckBox.isChecked()) {
         // With no stored passcode, the setup screen opens instead. The lock is enabled and the
         // service started only when setup reports a non-null passcode to the listener. Until then
         // the switch shows on while the stored flag stays off, and onResume resets the switch
         // from that flag on return.
         if (LockPrefs.getPasscode(context) == null) {
            BasePasscodeFragment fragment;
            if (LockPrefs.getStyle(context) == LockPrefs.TYPE_NONE) {
               fragment = new ClassicPasscodeSetupFragment();
            } else {
               fragment = new ModernPasscodeSetupFragment();
            }
            fragment.setOnPasscodeSetListener(new BasePasscodeFragment.OnPasscodeSetListener() {
               @Override
               public void onPasscodeSet(String passcodePreference) {
                  if (passcodePreference != null) {
                     System.out.println("new PasscodePreference != null");
                     LockPrefs.enableLock(context);
                     context.startService(new Intent(context, LockScreenService.class));
                  }
               }
            });
            if (getFragmentManager() != null)
               getFragmentManager().beginTransaction()
                       .setCustomAnimations(R.anim.anim_slide_in_left,
                               R.anim.anim_slide_out_left,
                               R.anim.anim_slide_in_right,
                               R.anim.anim_slide_out_right)
                       .replace(R.id.root, fragment, null)
                       .addToBackStack(fragment.getClass().getSimpleName())
                       .commitAllowingStateLoss();
         } else {
            // A stored passcode enables the lock and starts the service at once.
            LockPrefs.enableLock(context);
            context.startService(new Intent(context, LockScreenService.class));
         }
      } else {
         // Turning off clears the stored flag and stops the service at once, whatever passcode is
         // stored.
         LockPrefs.disableLock(context);
         context.stopService(new Intent(context, LockScreenService.class));
      }
   }

   /**
    * Disable admin screen off
    */
   private void disableDeviceAdmin() {
      // Removes ScreenOffAdminReceiver as an active device admin and clears the admin flag through
      // ControlUtils. The LockPrefs screen-off flag is stored by the caller.
      ComponentName cn = new ComponentName(context, ScreenOffAdminReceiver.class);
      DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
      mDPM.removeActiveAdmin(cn);
      com.beldezo.core.vpattern.util.ControlUtils.clearAdminFlag(context.getApplicationContext());
   }

   /**
    * Request screen off admin
    */
   private void requestDeviceAdmin() {

      // Opens the system prompt to activate ScreenOffAdminReceiver as a device admin, with the
      // explanation text shown to the user; the answer comes back to onActivityResult under
      // REQUEST_DEVICE_ADMIN.
      Intent i = new Intent(
              DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
      i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
              new ComponentName(context, ScreenOffAdminReceiver.class));
      i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
              "You must enable device administration for certain features of the app to function.");
      startActivityForResult(i, REQUEST_DEVICE_ADMIN);
   }

   @ Override
   public void onActivityResult(int requestCode, final int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // For the device-admin request only RESULT_OK is handled. onAdminResult then confirms the
      // outcome with isAdminActive. The overlay settings screen is not reopened on return: a user
      // who declined gets back to the home screen, and the next tap on the Enable row asks again.
      if (requestCode == REQUEST_DEVICE_ADMIN) {
         // A cancelled prompt skips onAdminResult; onResume, which runs after this, then resets
         // the switch from the stored flag.
         if (resultCode == Activity.RESULT_OK) {
            onAdminResult(data);
         }
      }
   }

   /**
    * Handle the device admin request result
    */
   private void onAdminResult(Intent data) {
      DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
              context.getSystemService(Context.DEVICE_POLICY_SERVICE);
      ComponentName name = new ComponentName(context, ScreenOffAdminReceiver.class);
      // Active: the flag is stored, the switch is checked and onAdminEnabled runs. Not active:
      // only the switch is unchecked, and the stored flag stays as it was.
      boolean active = devicePolicyManager.isAdminActive(name);

      CheckBox checkBox = (CheckBox) findView(R.id.screen_off__btn)
              .findViewById(R.id.switch_btn);
      if (active) {
         LockPrefs.setScreenOffAdmin(true, context);
         checkBox.setChecked(true);
         ControlUtils.onAdminEnabled(context);
      } else {
         checkBox.setChecked(false);
      }
   }

   @ Override
   public void onGranted(int type) {
      // The row that asked carries on as if tapped again with the permission held.
      if (type == com.beldezo.core.vpattern.util.PermissionHelper.REQUEST_CALL_PHONE) {
         // A call grant repeats the Enable row's overlay check before toggling. If overlays are
         // still missing, the settings screen opens and the toggle waits for the next tap.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            requestOverlayPermission();
         } else {
            toggleLock();
         }
      } else if (storageRow == R.id.picture_btn) {
         openPictureFragment();
      } else {
         openWallpaperFragment();
      }
   }
}
