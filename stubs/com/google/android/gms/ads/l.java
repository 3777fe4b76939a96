/*
 * Stand-in for Google Mobile Ads, which no registry here serves; named as the app calls it. No ad
 * server runs here: a load succeeds at once and tells its callback, and a show draws nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial ad. */
public final class l {
    private c_2 listener;
    private boolean loaded;

    public l(Context context) {
    }

    /** Sets the ad unit id. */
    public void f(String adUnitId) {
    }

    /** Sets the listener. */
    public void d(c_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void c(e request) {
        loaded = true;
        if (listener != null) {
            listener.k();
        }
    }

    /** Whether an ad is loaded and not shown yet. */
    public boolean b() {
        return loaded;
    }

    /** Shows the loaded ad, which is then used up. */
    public void i() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.f();
        }
    }
}
