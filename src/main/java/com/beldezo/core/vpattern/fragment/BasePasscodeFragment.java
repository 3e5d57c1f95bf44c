package com.beldezo.core.vpattern.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldezo.core.vpattern.controller.BaseLockScreen;
import com.beldezo.core.vpattern.controller.LockPrefs;
import com.beldezo.core.vpattern.util.ControlUtils;
import com.lockscreen.recorder.photo.pattern.R;

import locker.android.vpattern.widget.LockPatternUtils;
import locker.android.vpattern.widget.LockPatternView;

/**
 * Sets a new passcode in two steps: a pattern of two or more cells, then the same pattern again.
 * A match is stored and reported to the listener; a mismatch starts over.
 */
public abstract class BasePasscodeFragment extends BaseFragment implements BaseLockScreen.LockListener {
    private OnPasscodeSetListener onPasscodeSetListener;
    private BaseLockScreen controller;
    /**
     * The first pattern, waiting for its confirmation; null during the first step.
     */
    private String passcode;

    public interface OnPasscodeSetListener {
        void onPasscodeSet(String passcode);
    }

    public void setOnPasscodeSetListener(OnPasscodeSetListener listener) {
        this.onPasscodeSetListener = listener;
    }

    protected abstract int getLayoutId();

    protected abstract BaseLockScreen createController(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controller = createController(view);
        controller.setLockListener(this);
        controller.setEnabled(true);
        ControlUtils.showToast(context, R.string.draw_pattern);
    }

    @Override
    public void onCorrect(LockPatternView patternView) {
        // With no password set, the controller takes any pattern of two or more cells as correct.
        if (passcode == null) {
            passcode = LockPatternUtils.patternToString(patternView.getPattern());
            controller.setPassword(passcode);
            ControlUtils.showToast(context, R.string.confirm_pattern);
            return;
        }
        LockPrefs.setPasscode(passcode, context);
        if (onPasscodeSetListener != null) {
            onPasscodeSetListener.onPasscodeSet(passcode);
        }
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onWrong(LockPatternView patternView) {
        passcode = null;
        controller.setPassword(null);
        ControlUtils.showToast(context, R.string.wrong_pattern);
    }

    @Override
    public void onDestroyView() {
        controller.releaseResources();
        super.onDestroyView();
    }
}
