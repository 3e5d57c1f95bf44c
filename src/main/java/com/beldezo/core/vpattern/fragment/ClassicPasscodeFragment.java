/*
 * Shows the classic passcode screen as a fragment. It inflates the classic layout, makes the
 * date-time block and the indicator visible, and hands the view to a ClassicBlurBackground
 * controller, which it then enables. Each new view gets a fresh controller, and the previous one
 * is released first. The last controller is released again when the fragment is destroyed.
 */
package com.beldezo.core.vpattern.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldezo.core.vpattern.controller.blur.ClassicBlurBackground;
import com.lockscreen.recorder.photo.pattern.R;

public class ClassicPasscodeFragment extends Fragment {
    ClassicBlurBackground passcodeController;

    @ Nullable
    @ Override
    public View onCreateView(LayoutInflater inflater, @ Nullable ViewGroup container, @ Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_passcode_layout_classic, container, false);
    }

    @ Override
    public void onViewCreated(View view, @ Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Visibility is set in code after inflation, so it holds whatever the layout file declares
        // for these two views.
        getView().findViewById(R.id.datetime_layout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.idicator).setVisibility(View.VISIBLE);
        // A view recreated from the back stack gets a new controller; the old one is released.
        if (passcodeController != null) {
            passcodeController.releaseResources();
        }
        // The controller is built on getView(), which at this point returns the view that
        // onCreateView inflated.
        passcodeController = new ClassicBlurBackground(getView());
        passcodeController.setEnabled(true);
    }

    @ Override
    public void onDestroy() {
        super.onDestroy();
        passcodeController.releaseResources();
    }
}
