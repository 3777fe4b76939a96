/*
 * Stand-in for Google Mobile Ads, which no registry here serves; named as the app calls it. No ad
 * server runs here: a load succeeds at once and tells its callback, and a show draws nothing.
 */
package com.google.android.gms.ads.c0;

/** Load callback of a rewarded ad. */
public abstract class d_2 {
    /** The ad failed to load. */
    public void a(int code) {
    }

    /** The ad loaded. */
    public void c() {
    }
}
