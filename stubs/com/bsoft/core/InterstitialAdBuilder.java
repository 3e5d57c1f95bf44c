/*
 * Stand-in for the maker's interstitial ad builder. Ads are not rebuilt: the called members run and
 * no ad is loaded or shown.
 */
package com.bsoft.core;

import android.content.Context;

public class InterstitialAdBuilder {

    public static InterstitialAdBuilder create(Context context) {
        return new InterstitialAdBuilder();
    }

    public InterstitialAdBuilder setAutoLoad(boolean autoLoad) {
        return this;
    }

    public InterstitialAdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }

    public void show() {
    }
}
