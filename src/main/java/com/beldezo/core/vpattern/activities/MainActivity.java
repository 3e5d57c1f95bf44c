/*
 * Launcher activity that puts HomeFragment into R.id.root the first time it is created.
 */
package com.beldezo.core.vpattern.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.beldezo.core.vpattern.fragment.HomeFragment;
import com.lockscreen.recorder.photo.pattern.R;

/**
 * Launcher screen: hosts the home screen and the screens it opens in R.id.root.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragments itself, so adding here
        // again would stack a second HomeFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root, new HomeFragment())
                    .commit();
        }
    }
}
