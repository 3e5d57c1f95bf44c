/*
 * Stand-in for the maker's banner ad builder. Ads are not rebuilt: the called members run and the
 * container stays empty.
 */
package com.bsoft.core;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerAdBuilder {

    public BannerAdBuilder(Context context, FrameLayout container) {
    }

    public BannerAdBuilder setAdSize(com.google.android.gms.ads.AdSize adSize) {
        return this;
    }

    public BannerAdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public void build() {
    }
}
