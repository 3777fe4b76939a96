/*
 * Subclass of c_2 attached in HelpAdvertises.createInterstitialAd; all three overrides have empty
 * bodies, so these callbacks have no effect.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.view;

import com.google.android.gms.ads.c_2;

public final class HelpAdvertisesAdListener extends c_2 {
    HelpAdvertisesAdListener() {
    }

    @Override
    public void g(int code) {
    }

    @Override
    public void k() {
    }

    @Override
    public void f() {
    }
}
