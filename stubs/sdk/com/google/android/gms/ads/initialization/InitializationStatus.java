// Stand-in for the Google ads initialisation status; the stand-in SDK never fills an ad.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
