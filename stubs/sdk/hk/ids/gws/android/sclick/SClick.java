// Stand-in for the SClick double-click guard: rejects a repeat click with the same tag within ms of the last accepted one.
package hk.ids.gws.android.sclick;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class SClick {
    private static final Map<String, Long> lastAccepted = new HashMap<>();

    private SClick() {
    }

    public static synchronized boolean check(String tag, long ms) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastAccepted.get(tag);
        if (last != null && now - last < ms) {
            return false;
        }
        lastAccepted.put(tag, now);
        return true;
    }
}
