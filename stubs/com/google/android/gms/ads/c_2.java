/*
 * Stand-in for Google Mobile Ads, which no registry here serves; named as the app calls it. No ad
 * server runs here: a load succeeds at once and tells its callback, and a show draws nothing.
 */
package com.google.android.gms.ads;

/** Listener of an interstitial ad. */
public abstract class c_2 {
    /** The ad failed to load. */
    public void g(int code) {
    }

    /** The ad loaded. */
    public void k() {
    }

    /** The ad was closed. */
    public void f() {
    }
}
