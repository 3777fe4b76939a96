/*
 * Stand-in for Google Mobile Ads, which no registry here serves; named as the app calls it. No ad
 * server runs here: a load succeeds at once and tells its callback, and a show draws nothing.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** An ad request. */
public final class e {
    private final List<String> keywords;

    private e(List<String> keywords) {
        this.keywords = keywords;
    }

    /** Builds a request. */
    public static final class a {
        private final List<String> keywords = new ArrayList<>();

        /** Adds a keyword. */
        public a i(String keyword) {
            keywords.add(keyword);
            return this;
        }

        /** Builds the request. */
        public e d() {
            return new e(new ArrayList<>(keywords));
        }
    }
}
