// Stand-in for the Unity Ads entry point: no placement is ever ready, it never fills an ad.
package com.unity3d.ads;

public final class UnityAds {
    private UnityAds() {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public enum UnityAdsShowError {
        NOT_READY, INTERNAL_ERROR
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED, COMPLETED
    }
}
