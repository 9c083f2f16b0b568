// Stand-in for the OneSignal push SDK: no push service here; it only records the subscription choice.
package com.onesignal;

public final class OneSignal {
    // Last choice passed to setSubscription; read by tests.
    public static boolean subscribed = true;

    private OneSignal() {
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }
}
