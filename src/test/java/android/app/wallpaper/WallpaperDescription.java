package android.app.wallpaper;

/**
 * Placeholder for an Android 16 type that Robolectric 4.18.1's ShadowWallpaperManager names in a
 * method signature. SDK 35's android-all lacks it, and without it WallpaperManager cannot load in
 * the tests (robolectric issue 11520).
 */
public final class WallpaperDescription {
}
