/*
 * Gives BasePasscodeFragment the photo-cell layout and a PhotoPatternBackground over it, so the
 * two-step passcode setup runs on the modern lock style.
 */
package com.beldezo.core.vpattern.fragment;

import android.view.View;

import com.beldezo.core.vpattern.controller.BaseLockScreen;
import com.beldezo.core.vpattern.controller.photo.PhotoPatternBackground;
import com.lockscreen.recorder.photo.pattern.R;

/**
 * Passcode setup on the modern lock layout, with the photo cells.
 */
public class ModernPasscodeSetupFragment extends BasePasscodeFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.core_passcode_layout;
    }

    @Override
    protected BaseLockScreen createController(View view) {
        // Built on the whole inflated fragment view, which carries the views from
        // core_passcode_layout.
        return new PhotoPatternBackground(view);
    }
}
