// Stand-in for the Start.io interstitial: holds nothing and never fills an ad.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }
}
