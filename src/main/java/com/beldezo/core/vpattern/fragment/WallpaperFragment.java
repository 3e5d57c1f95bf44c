/*
 * Lets the user choose the lock-screen wallpaper, either from a two-column grid of bundled asset
 * images or from any image picked through the system content picker. A grid tap stores the asset
 * URI in LockPrefs. A picked image is decoded at screen size with ImageLoader, saved as a JPEG in
 * the app's backup directory, and that file's URI is stored. Either way, showSavedToast confirms
 * and then replaces the root container with the passcode screen for the stored style. The resumed
 * and pendingFragmentSwitch flags hold that replacement until onResume when a save finishes while
 * the fragment is stopped.
 */
package com.beldezo.core.vpattern.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bsoft.core.BannerAdBuilder;
import com.beldezo.core.vpattern.controller.BaseLockScreen;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.custom.CustomProgressDialog;
import com.beldezo.core.vpattern.util.ControlUtils;
import com.lockscreen.recorder.photo.pattern.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class WallpaperFragment extends Fragment {
   private static final String TAG = WallpaperFragment.class.getSimpleName();
   RecyclerView recyclerView;
   /**
    * Request code for the picker opened from the fab; onActivityResult acts only on this code
    * together with RESULT_OK.
    */
   private static final int REQUEST_PICK_IMAGE = 0x111;
   private BaseLockScreen controller;
   /**
    * Read from the stored style in setupRecycler.
    */
   private int passcodeMode;
   private ProgressDialog progressDialog;
   /**
    * Number of grid tiles, one per asset; at 12 the tiles show s1.jpg through s12.jpg. Being
    * static, it is shared by all instances and set again in setupRecycler.
    */
   private static int itemCount = 12;
   /**
    * Grid columns; each tile's width is the list width divided by this.
    */
   private static final int SPAN_COUNT = 2;
   /**
    * resumed is true from onResume until onStop. pendingFragmentSwitch records a switch asked for
    * while not resumed, so that onResume can perform it.
    */
   private boolean resumed, pendingFragmentSwitch;

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.change_wallpaper_layout, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      setupRecycler();

      setupFab();

      setupToolbar();

      loadBannerAd();
   }

   private void loadBannerAd() {
      FrameLayout adView = (FrameLayout) (getView().findViewById(R.id.ad_view));
      new BannerAdBuilder(getContext(), adView)
              .setAdSize(com.google.android.gms.ads.AdSize.BANNER)
              .setAdUnitId(getString(R.string.banner_ad_unit_id))
              .build();
   }

   private void setupToolbar() {
      Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
      toolbar.setTitle(R.string.wallpaper);
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
      ((AppCompatActivity) (getActivity())).setSupportActionBar(toolbar);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            getActivity().onBackPressed();
         }
      });
   }

   private void setupFab() {
      FloatingActionButton fab = (FloatingActionButton) getView().findViewById(R.id.fab);
      fab.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
                     Intent intent = new Intent();
                     intent.setType("image/*");
                     intent.setAction(Intent.ACTION_GET_CONTENT);
                     startActivityForResult(Intent.createChooser(intent,
                             getString(R.string.local_image)), REQUEST_PICK_IMAGE);
         }
      });
   }

   @Override
   public void onResume() {
      super.onResume();
      resumed = true;
      // A save that finished while stopped left this flag set. It is cleared before the switch, so
      // a later resume does not repeat it.
      if (pendingFragmentSwitch) {
         pendingFragmentSwitch = false;
         Fragment fragment;
         if (LockPrefs.getStyle(getActivity()) == LockPrefs.TYPE_NONE) {
            fragment = new ClassicPasscodeFragment();
         } else {
            fragment = new ModernPasscodeFragment();
            // The modern screen gets an empty argument bundle; the classic one gets none.
            Bundle arg = new Bundle();
            fragment.setArguments(arg);
         }
         // addToBackStack(null) keeps this wallpaper screen under the passcode screen, so back
         // returns here.
         getActivity().getSupportFragmentManager().beginTransaction()
                 .replace(R.id.root, fragment, null)
                 .addToBackStack(null)
                 .commit();
      }
   }

   @Override
   public void onStop() {
      // From here on, a finished save defers its screen switch to the next onResume.
      resumed = false;
      super.onStop();
   }

   private void showSavedToast() {
      Toast toast = Toast.makeText(getActivity(), R.string.text_11,
              Toast.LENGTH_SHORT);
      // The toast's own view is recoloured and given the small dimension as left and right
      // padding, keeping its top and bottom padding.
      toast.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
      toast.getView().setPadding(getResources().getDimensionPixelOffset(R.dimen.small), toast.getView().getPaddingTop()
              , getResources().getDimensionPixelOffset(R.dimen.small), toast.getView().getPaddingBottom());
      toast.show();
      // Example: a picked image that finishes saving after the user has left the app sets
      // pendingFragmentSwitch, and the passcode screen appears on the next onResume instead.
      if (resumed) {
         Fragment fragment;
         if (LockPrefs.getStyle(getActivity()) == LockPrefs.TYPE_NONE) {
            fragment = new ClassicPasscodeFragment();
         } else {
            fragment = new ModernPasscodeFragment();
            Bundle arg = new Bundle();
            fragment.setArguments(arg);
         }
         getActivity().getSupportFragmentManager().beginTransaction()
                 .replace(R.id.root, fragment, null)
                 .addToBackStack(null)
                 .commit();
      } else
         pendingFragmentSwitch = true;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
         // A RESULT_OK with no data or no URI returns without touching the stored wallpaper.
         if (data == null || data.getData() == null) {
            return;
         }
         // Each pick gets a unique name from the current time in milliseconds under
         // filesDir/backup, and mkdirs creates that directory if it is absent.
         final File wallpaperFile = new File(getActivity().getFilesDir().getAbsolutePath()
                 + "/backup", "wallpaper" + System.currentTimeMillis() + ".jpg");
         wallpaperFile.getParentFile().mkdirs();
         //region decode image file
         int size[] = ControlUtils.getScreenSize(getActivity());
         ImageLoader.getInstance().loadImage(data.getData().toString(), new ImageSize(size[0], size[1]), com.beldezo.core.vpattern.util.ControlUtils.getFullOptions(),
                 new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                       super.onLoadingStarted(imageUri, view);
                       // The progress dialog is created on first use and reused for later picks.
                       if (progressDialog == null) {
                          progressDialog = new CustomProgressDialog(getActivity(), getString(R.string.processing));
                       }
                       progressDialog.show();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                       super.onLoadingComplete(imageUri, view, loadedImage);
                       // Cleared only once the pick has decoded, so a failed pick keeps the stored
                       // wallpaper's file; the new file is written after this.
                       ControlUtils.clearDirectory(wallpaperFile.getParentFile());
                       // JPEG quality 90 is passed on. The Runnable runs after the write, stores
                       // the new file's URI, confirms with the toast and then dismisses the
                       // dialog.
                       ControlUtils.saveBitmap(loadedImage,
                               90, wallpaperFile.getPath(), new Runnable() {
                                          @Override
                                          public void run() {
                                             Log.d(TAG, "putting wallpaper path = "
                                                     + Uri.fromFile(wallpaperFile).toString());
                                             LockPrefs.setWallpaper(Uri.fromFile(wallpaperFile).
                                                     toString(), getContext());
                                             showSavedToast();
                                             if (progressDialog != null && progressDialog.isShowing())
                                                progressDialog.dismiss();
                                          }
                                       }
                       );
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                       super.onLoadingFailed(imageUri, view, failReason);
                       // A failed decode leaves the backup directory and the stored wallpaper
                       // untouched and only reports the error.
                       ControlUtils.showToast(getActivity(), R.string.error_image);
                       if (progressDialog != null && progressDialog.isShowing())
                          progressDialog.dismiss();
                    }
                 }
         );
         //endregion
      }
   }

   private void setupRecycler() {
      passcodeMode = LockPrefs.getStyle(getActivity());
      // Reset on every view creation because the field is static and shared.
      itemCount = 12;
      recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
      // Posted so it runs after layout, when getWidth() reports the real width that the tile size
      // depends on.
      recyclerView.post(new Runnable() {
         @Override
         public void run() {
            // Example: a 1080-pixel-wide list gives 540-pixel-wide tiles, each (int)(540 ×
            // 1.61803) = 873 pixels tall.
            final int size = recyclerView.getWidth() / SPAN_COUNT;
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(new RecyclerView.Adapter() {
               @Override
               public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                  FrameLayout container = new FrameLayout(parent.getContext());

                  // tile height follows the golden ratio
                  container.setLayoutParams(new ViewGroup.LayoutParams(size, (int) (size * 1.61803f)));

                  final ImageView imageView = new ImageView(parent.getContext());
                  imageView.setLayoutParams(new ViewGroup.LayoutParams(size, (int) (size * 1.61803f)));
                  imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                  container.addView(imageView);

                  TypedValue outValue = new TypedValue();
                  getActivity().getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);
                  // The theme's borderless selectable background is laid over the tile as its
                  // foreground for touch feedback, and setClickable lets the frame take taps.
                  container.setForeground(ContextCompat.getDrawable(parent.getContext(), outValue.resourceId));
                  container.setClickable(true);

                  return new RecyclerView.ViewHolder(container) {
                     @Override
                     public String toString() {
                        return super.toString();
                     }
                  };
               }

               @Override
               public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                  final ImageView imageView = (ImageView) ((ViewGroup) holder.itemView).getChildAt(0);

                  final Uri uri = Uri.parse("assets://wallpaper/s" + (position + 1) + ".jpg");
                  ImageLoader.getInstance().displayImage(uri.toString(), imageView
                          , com.beldezo.core.vpattern.util.ControlUtils.getThumbnailOptions());

                  // The grid tap stores the asset URI itself, not a copied file, so the backup
                  // directory is left as it is.
                  holder.itemView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        LockPrefs
                                .setWallpaper(uri.toString(), getContext());
                        showSavedToast();
                     }
                  });
               }

               @Override
               public int getItemCount() {
                  return itemCount;
               }
            });
            recyclerView.setLayoutManager(new GridLayoutManager(null, SPAN_COUNT));
         }
      });
   }
}
