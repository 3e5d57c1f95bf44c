/*
 * Shows the modern passcode screen as a fragment. It inflates the passcode layout and drives it
 * through a PhotoPatternBackground controller, held through its BaseLockScreen type and enabled
 * once the view exists. A view rebuilt from the back stack releases the old controller before a
 * new one is created, and onDestroy releases the last one.
 */
package com.beldezo.core.vpattern.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldezo.core.vpattern.controller.BaseLockScreen;
import com.beldezo.core.vpattern.controller.photo.PhotoPatternBackground;
import com.lockscreen.recorder.photo.pattern.R;

public class ModernPasscodeFragment extends Fragment {
    BaseLockScreen passcodeController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_passcode_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view recreated from the back stack gets a new controller; the old one is released.
        if (passcodeController != null) {
            passcodeController.releaseResources();
        }
        // The controller is built on getView(), which at this point returns the view that
        // onCreateView inflated, then enabled straight away.
        passcodeController = new PhotoPatternBackground(getView());
        passcodeController.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        passcodeController.releaseResources();
    }
}
