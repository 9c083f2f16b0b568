// Stand-in for the AppLovin MAX error; the stand-in SDK never fills an ad.
package com.applovin.mediation;

public interface MaxError {
}
