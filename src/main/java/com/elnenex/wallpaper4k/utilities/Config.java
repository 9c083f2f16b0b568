/*
 * Process-wide mutable settings, read directly by screens and helpers such as Ads.loadBanner,
 * AppOpenAdManager and MainActivity.showInterstitialAd. They are plain public statics, so any
 * change lasts only for the process; after a restart the defaults below apply again until the
 * splash copies the stored values.
 */
package com.elnenex.wallpaper4k.utilities;

/**
 * Settings copied from SharedPref by ActivitySplash.Passe_Data. Each starts at SharedPref's
 * default, so a screen opened before the splash works (ads off).
 */
public class Config {
    public static String JSN = "";
    public static int NUM_OF_COLUMNS_Category_Detail = 2;

    public static String APP_NAME = "";
    public static String APP_VERSION = "";
    public static String AUTHOR = "";
    public static String EMAIL = "";
    public static String DEVELOPED_BY = "";

    public static boolean APP_IN_STARTUP = true;
    public static boolean ENABLE_SET_WALLPAPER_WITH_OTHER_APPS = true;
    public static boolean SHOW_VIEW_COUNT = true;
    public static boolean SHOW_FAVORITE = true;
    public static String EXIT_DIALOG = "true";

    // ads enable/disable
    public static boolean BANNER_ON_MAIN_PAGE = false;
    public static boolean BANNER_ON_WALLPAPER_DETAIL = false;
    public static boolean BANNER_ON_SEARCH = false;
    public static boolean BANNER_ON_IMAGE_SLIDER = false;
    /**
     * Read by MainActivity.showInterstitialAd; while false, list taps show no interstitial.
     */
    public static boolean INTERSTITIAL_ON_MAIN_PAGE = false;
    public static boolean INTERSTITIAL_ON_WALLPAPER_DETAIL = false;
    public static boolean INTERSTITIAL_ON_IMAGE_SLIDER = false;
    public static boolean INTERSTITIAL_ON_SET_WALLPAPER = false;
    public static boolean INTERSTITIAL_ON_SEARCH = false;
    public static boolean NATIVE_ON_WALLPAPER_DETAIL = false;

    // ad ids
    public static String AD_STATUS = "off";
    /**
     * Ads.loadBanner compares this and AD_STATUS as exact strings: only admob together with an
     * AD_STATUS of on adds a banner.
     */
    public static String AD_TYPE = "admob";
    /**
     * AppOpenAdManager passes this unit id on each load.
     */
    public static String ADMOB_APP_OPEN_AD_UNIT_ID = "";
    /**
     * Ads.loadBanner sets this unit id on each banner AdView it creates.
     */
    public static String ADMOB_BANNER_UNIT_ID = "";
    public static String ADMOB_INTERSTITIAL_UNIT_ID = "";
    public static String ADMOB_NATIVE_UNIT_ID = "";
    public static String APPLOVIN_BANNER_UNIT_ID = "";
    public static String APPLOVIN_INTERSTITIAL_UNIT_ID = "";
    public static String APPLOVIN_NATIVE_UNIT_ID = "";
    public static String STARTAPP_APP_ID = "";
    public static String UNITY_GAME_ID = "";
    public static String UNITY_BANNER_PLACEMENT_ID = "";
    public static String UNITY_INTERSTITIAL_PLACEMENT_ID = "";
    public static int INTERSTITIAL_AD_INTERVAL = 3;

    // first tab loads in onCreateView, the others on their first show
    public static boolean FIRST_LOAD_CATEGORY = false;
    public static boolean FIRST_LOAD_FEATURED = false;
    public static boolean FIRST_LOAD_LIVE = false;
    /**
     * True because random is page 0 of MainActivity's pager.
     */
    public static boolean FIRST_LOAD_RANDOM = true;
    public static boolean FIRST_LOAD_TRENDING = false;
}
