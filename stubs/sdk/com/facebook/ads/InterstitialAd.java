// Stand-in for the Meta Audience Network interstitial: only a field type; it never fills an ad.
package com.facebook.ads;

public class InterstitialAd {
}
