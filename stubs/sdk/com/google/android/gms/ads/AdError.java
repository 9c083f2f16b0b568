// Stand-in for the Google ad error: carries a message; the stand-in SDK never fills an ad.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
