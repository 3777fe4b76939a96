/*
 * Stand-in for Google Mobile Ads, which no registry here serves; named as the app calls it. No ad
 * server runs here: a load succeeds at once and tells its callback, and a show draws nothing.
 */
package com.google.android.gms.ads.c0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.e;

/** A rewarded ad. */
public final class b_2 {
    private boolean loaded;

    public b_2(Context context, String adUnitId) {
    }

    /** Loads an ad for the request and tells the callback. */
    public void b(e request, d_2 callback) {
        loaded = true;
        callback.c();
    }

    /** Whether an ad is loaded and not shown yet. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad: opened, reward earned, closed; the ad is then used up. */
    public void c(Activity activity, c_2 callback) {
        if (!loaded) {
            callback.b(0);
            return;
        }
        loaded = false;
        callback.d();
        callback.e(new a());
        callback.a();
    }
}
