// Stand-in for the Google ads initialisation listener; the stand-in SDK never calls it or fills an ad.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
