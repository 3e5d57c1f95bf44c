/*
 * Stand-in for the ad library's banner size, under the name the app's code gives it. Ads are not
 * rebuilt: c is the one size the app passes.
 */
package com.google.android.gms.ads;

public final class d_2 {
    public static final d_2 c = new d_2();
}
