/*
 * Stand-in for the maker's native ad builder. Ads are not rebuilt: the called members run and the
 * container stays empty.
 */
package com.bsoft.core.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdBuilder {

    public NativeAdBuilder(Context context) {
    }

    public NativeAdBuilder setContainer(FrameLayout container) {
        return this;
    }

    public NativeAdBuilder setLayout(int layoutId) {
        return this;
    }

    public NativeAdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public NativeAdBuilder build() {
        return this;
    }

    public void load() {
    }
}
