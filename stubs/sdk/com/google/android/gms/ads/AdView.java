// Stand-in for the Google banner view: an empty FrameLayout that never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    // Never called back.
    public void setAdListener(AdListener adListener) {
    }

    // Loads nothing; the listener is never called.
    public void loadAd(AdRequest request) {
    }
}
