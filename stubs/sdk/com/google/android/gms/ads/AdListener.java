// Stand-in for the Google banner listener; the banner stand-in never fills an ad, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
