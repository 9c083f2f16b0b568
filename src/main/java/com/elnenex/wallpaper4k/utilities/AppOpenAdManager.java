/*
 * Holds at most one loaded app-open ad. Each showAdIfAvailable call either starts a load, when
 * none is held, or gives the held ad its callback, calls PinkiePie.DianePie and drops the
 * reference, so each ad object is used once.
 */
package com.elnenex.wallpaper4k.utilities;

import android.content.Context;

import com.PinkiePie;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads the AdMob app-open ad and shows it when one is loaded; until then each call asks for one.
 */
public class AppOpenAdManager {
    private final Context context;
    private AppOpenAd appOpenAd = null;

    public AppOpenAdManager(Context context) {
        this.context = context;
    }

    private void loadAd() {
        AppOpenAd.load(context, Config.ADMOB_APP_OPEN_AD_UNIT_ID, Tools.getAdRequest(context), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }
        });
    }

    public void showAdIfAvailable(FullScreenContentCallback callback) {
        // With no ad held, the method returns without touching the callback.
        if (appOpenAd == null) {
            loadAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(callback);
        PinkiePie.DianePie();
        // Cleared after use, so a later call starts a fresh load.
        appOpenAd = null;
    }
}
