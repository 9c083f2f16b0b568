// Stand-in for the AppLovin MAX ad handle; the stand-in SDK never fills an ad.
package com.applovin.mediation;

public interface MaxAd {
}
