/*
 * Stand-in for Google Mobile Ads, which no registry here serves; named as the app calls it. No ad
 * server runs here: a load succeeds at once and tells its callback, and a show draws nothing.
 */
package com.google.android.gms.ads.c0;

/** Show callback of a rewarded ad. */
public abstract class c_2 {
    /** The ad was closed. */
    public void a() {
    }

    /** The ad failed to show. */
    public void b(int code) {
    }

    /** The ad opened. */
    public void d() {
    }

    /** The user earned the reward. */
    public void e(a reward) {
    }
}
