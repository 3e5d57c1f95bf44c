package com.beldezo.core.vpattern.fragment;

import android.view.View;

import com.beldezo.core.vpattern.controller.BaseLockScreen;
import com.beldezo.core.vpattern.controller.blur.ClassicBlurBackground;
import com.lockscreen.recorder.photo.pattern.R;

/**
 * Passcode setup on the classic lock layout. The blur is a preview, so no blur cache is written.
 */
public class ClassicPasscodeSetupFragment extends BasePasscodeFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.core_passcode_layout_classic;
    }

    @Override
    protected BaseLockScreen createController(View view) {
        return new ClassicBlurBackground(view, true);
    }
}
