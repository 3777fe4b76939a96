/*
 * Keeps one static j shared by every caller; getAd returns null until setAd stores one.
 */
package com.selvofen.raonimotores.ossonhosdeaaz.view;

import com.google.android.gms.ads.formats.j;

public final class InterstitialHolder {

    private static j ad;

    public static final j getAd() {
        return ad;
    }

    public static final void setAd(j ad) {
        InterstitialHolder.ad = ad;
    }
}
