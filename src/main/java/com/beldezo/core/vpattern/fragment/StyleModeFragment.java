/*
 * Lets the user choose between the Classic and Modern lock styles. The radio group starts on the
 * stored style; checking the other option stores it and pops this screen off the back stack.
 * Classic is stored as LockPrefs.TYPE_NONE and Modern as TYPE_CIRCLE, the values
 * LockScreenActivity reads to choose its layout.
 */
package com.beldezo.core.vpattern.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.beldezo.core.vpattern.controller.LockPrefs;
import com.lockscreen.recorder.photo.pattern.R;

/**
 * Chooses the lock style: Classic (0) or Modern (1). A choice is stored and the screen closes.
 */
public class StyleModeFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_style_mode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup group = view.findViewById(R.id.style_group);
        // Any stored style other than TYPE_NONE shows as Modern. The group is checked before its
        // listener is set, so this preselection neither stores anything nor closes the screen.
        group.check(LockPrefs.getStyle(context) == LockPrefs.TYPE_NONE ? R.id.style_classic : R.id.style_modern);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than style_modern is stored as Classic.
                LockPrefs.setStyle(checkedId == R.id.style_modern ? LockPrefs.TYPE_CIRCLE : LockPrefs.TYPE_NONE, context);
                // The fragment manager is null once the fragment is detached, and then there is
                // nothing to pop.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }
}
