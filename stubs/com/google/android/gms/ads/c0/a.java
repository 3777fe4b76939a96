/*
 * Stand-in for Google Mobile Ads, which no registry here serves; named as the app calls it. No ad
 * server runs here: a load succeeds at once and tells its callback, and a show draws nothing.
 */
package com.google.android.gms.ads.c0;

/** The reward a rewarded ad gives. */
public final class a {
}
