/*
 * Adds an AdMob banner to the current activity's banner_ad_view slot when the screen's own flag
 * and the global settings allow it: ads on, not purchased, and admob as the ad type. The AdView is
 * built in code, replaces any view already in the slot, and makes the slot visible from its
 * onAdLoaded callback.
 */
package com.elnenex.wallpaper4k.utilities;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.elnenex.wallpaper4k.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * The banner of a screen, in its banner_ad_view slot, which shows only once an ad has loaded.
 */
public class Ads {
    private final Activity activity;

    public Ads(Activity activity) {
        this.activity = activity;
    }

    public void loadBanner(boolean enabled) {
        // Otherwise nothing runs and the slot keeps the visibility its layout gives it.
        if (enabled && Config.AD_STATUS.equals("on") && !Constant.PURCHASED && Config.AD_TYPE.equals("admob")) {
            FrameLayout slot = activity.findViewById(R.id.banner_ad_view);
            AdView adView = new AdView(activity);
            adView.setAdUnitId(Config.ADMOB_BANNER_UNIT_ID);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    slot.setVisibility(View.VISIBLE);
                }
            });
            slot.removeAllViews();
            slot.addView(adView);
            adView.loadAd(Tools.getAdRequest(activity));
        }
    }
}
