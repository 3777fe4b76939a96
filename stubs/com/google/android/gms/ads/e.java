/*
 * Stand-in for Google Mobile Ads, which no registry here serves; named as the app calls it. No ad
 * server runs here: a load succeeds at once and tells its callback, and a show draws nothing.
 */
package com.google.android.gms.ads;

/** An ad request; the stand-in serves every request alike, so it keeps nothing. */
public final class e {
    private e() {
    }

    /** Builds a request. */
    public static final class a {
        /** Adds a keyword. */
        public a i(String keyword) {
            return this;
        }

        /** Builds the request. */
        public e d() {
            return new e();
        }
    }
}
