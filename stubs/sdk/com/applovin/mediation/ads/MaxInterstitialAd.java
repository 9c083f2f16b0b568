// Stand-in for the AppLovin MAX interstitial: never loads and never fills an ad.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    // Never called back.
    public void setListener(MaxAdListener listener) {
    }

    public boolean isReady() {
        return false;
    }
}
