// Stand-in for the no-op placeholder that stands where ad load/show calls were; it never fills an ad.
package com;

public final class PinkiePie {
    private PinkiePie() {
    }

    public static void DianePie() {
    }

    public static void DianePieNull() {
    }
}
