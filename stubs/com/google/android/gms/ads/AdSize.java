/*
 * Stand-in for the ad library's banner size. Ads are not rebuilt: BANNER is the one size the app
 * passes.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
