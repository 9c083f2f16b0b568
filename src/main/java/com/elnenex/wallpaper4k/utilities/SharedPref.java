/*
 * Typed getters and setters over a single private preferences file, each public method tied to one
 * fixed key. The three private readers and three private writers do all the work, so the only
 * state is the preferences handle from the constructor. Writes go through apply(), so a later read
 * in the same process sees the new value at once while the disk write finishes in the background.
 * A key must always be read with the same type it was written with: the platform throws
 * ClassCastException if, say, a string key is read as a boolean.
 */
package com.elnenex.wallpaper4k.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings in one preferences file. Each getter gives its default when nothing is stored;
 * Config starts at the same defaults.
 */
public class SharedPref {
    /**
     * Opened once per instance. Separate SharedPref instances on the same context share the stored
     * values because they open the same named file.
     */
    private final SharedPreferences prefs;

    /**
     * MODE_PRIVATE keeps the "wallpaper_settings" file readable only by this app. Nothing else is
     * needed before calling any getter or setter.
     */
    public SharedPref(Context context) {
        prefs = context.getSharedPreferences("wallpaper_settings", Context.MODE_PRIVATE);
    }

    /**
     * The default is returned only when the key is absent. A key that holds a stored value, even
     * "", returns that value.
     */
    private String str(String key, String def) { return prefs.getString(key, def); }
    /**
     * Returns def when the key is missing. If the key holds a non-boolean, the platform throws
     * instead.
     */
    private boolean bool(String key, boolean def) { return prefs.getBoolean(key, def); }
    /**
     * Same rule for ints. A key stored as a string or boolean cannot be read here.
     */
    private int num(String key, int def) { return prefs.getInt(key, def); }

    /**
     * Each write opens its own editor and applies it at once, so two setter calls make two
     * separate writes rather than one batch.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }
    /**
     * Overload resolution picks the writer from the static type of value. A boolean argument is
     * stored as a boolean and must be read with bool().
     */
    private void put(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
    /**
     * Stores the int as given. The stored value may be zero or negative.
     */
    private void put(String key, int value) { prefs.edit().putInt(key, value).apply(); }

    // app settings
    public int GET_NUM_OF_COLUMNS_Category_Detail() { return num("NUM_OF_COLUMNS_Category_Detail", 2); }
    /**
     * Stores any column count the caller passes. Until something is stored, the getter above
     * yields 2.
     */
    public void SET_NUM_OF_COLUMNS_Category_Detail(int v) { put("NUM_OF_COLUMNS_Category_Detail", v); }
    /**
     * Empty string until set, so callers must handle "" as "not configured".
     */
    public String GET_APP_NAME() { return str("APP_NAME", ""); }
    public void SET_APP_NAME(String v) { put("APP_NAME", v); }
    public String GET_APP_VERSION() { return str("APP_VERSION", ""); }
    public void SET_APP_VERSION(String v) { put("APP_VERSION", v); }
    public String GET_AUTHOR() { return str("AUTHOR", ""); }
    public void SET_AUTHOR(String v) { put("AUTHOR", v); }
    public String GET_EMAIL() { return str("EMAIL", ""); }
    public void SET_EMAIL(String v) { put("EMAIL", v); }
    public String GET_DEVELOPED_BY() { return str("DEVELOPED_BY", ""); }
    public void SET_DEVELOPED_BY(String v) { put("DEVELOPED_BY", v); }

    // display flags
    public boolean GET_APP_IN_STARTUP() { return bool("APP_IN_STARTUP", true); }
    public void SET_APP_IN_STARTUP(boolean v) { put("APP_IN_STARTUP", v); }
    /**
     * The key is "SET_WALLPAPER_WITH_OTHER_APPS", without the ENABLE_ prefix in the method name.
     * Any other code touching this key must use that spelling.
     */
    public boolean GET_ENABLE_SET_WALLPAPER_WITH_OTHER_APPS() { return bool("SET_WALLPAPER_WITH_OTHER_APPS", true); }
    public void SET_ENABLE_SET_WALLPAPER_WITH_OTHER_APPS(boolean v) { put("SET_WALLPAPER_WITH_OTHER_APPS", v); }
    public boolean GET_SHOW_VIEW_COUNT() { return bool("SHOW_VIEW_COUNT", true); }
    public void SET_SHOW_VIEW_COUNT(boolean v) { put("SHOW_VIEW_COUNT", v); }
    public boolean GET_SHOW_FAVORITE() { return bool("SHOW_FAVORITE", true); }
    public void SET_SHOW_FAVORITE(boolean v) { put("SHOW_FAVORITE", v); }
    /**
     * Kept as text, not a boolean. The unset value is the string "true", so a caller compares with
     * equals rather than reading a flag.
     */
    public String GET_EXIT_DIALOG() { return str("EXIT_DIALOG", "true"); }
    /**
     * Writes a string, so this key must keep going through str(). Reading it with bool() would
     * throw.
     */
    public void SET_EXIT_DIALOG(String v) { put("EXIT_DIALOG", v); }

    // ads enable/disable
    public boolean GET_BANNER_ON_MAIN_PAGE() { return bool("BANNER_ON_MAIN_PAGE", false); }
    /**
     * Every ad placement flag below defaults to false, so no placement is on until a setter stores
     * true.
     */
    public void SET_BANNER_ON_MAIN_PAGE(boolean v) { put("BANNER_ON_MAIN_PAGE", v); }
    public boolean GET_BANNER_ON_WALLPAPER_DETAIL() { return bool("BANNER_ON_WALLPAPER_DETAIL", false); }
    public void SET_BANNER_ON_WALLPAPER_DETAIL(boolean v) { put("BANNER_ON_WALLPAPER_DETAIL", v); }
    public boolean GET_BANNER_ON_SEARCH() { return bool("BANNER_ON_SEARCH", false); }
    public void SET_BANNER_ON_SEARCH(boolean v) { put("BANNER_ON_SEARCH", v); }
    public boolean GET_BANNER_ON_IMAGE_SLIDER() { return bool("BANNER_ON_IMAGE_SLIDER", false); }
    public void SET_BANNER_ON_IMAGE_SLIDER(boolean v) { put("BANNER_ON_IMAGE_SLIDER", v); }
    public boolean GET_INTERSTITIAL_ON_MAIN_PAGE() { return bool("INTERSTITIAL_ON_MAIN_PAGE", false); }
    public void SET_INTERSTITIAL_ON_MAIN_PAGE(boolean v) { put("INTERSTITIAL_ON_MAIN_PAGE", v); }
    public boolean GET_INTERSTITIAL_ON_WALLPAPER_DETAIL() { return bool("INTERSTITIAL_ON_WALLPAPER_DETAIL", false); }
    public void SET_INTERSTITIAL_ON_WALLPAPER_DETAIL(boolean v) { put("INTERSTITIAL_ON_WALLPAPER_DETAIL", v); }
    public boolean GET_INTERSTITIAL_ON_IMAGE_SLIDER() { return bool("INTERSTITIAL_ON_IMAGE_SLIDER", false); }
    public void SET_INTERSTITIAL_ON_IMAGE_SLIDER(boolean v) { put("INTERSTITIAL_ON_IMAGE_SLIDER", v); }
    public boolean GET_INTERSTITIAL_ON_SET_WALLPAPER() { return bool("INTERSTITIAL_ON_SET_WALLPAPER", false); }
    public void SET_INTERSTITIAL_ON_SET_WALLPAPER(boolean v) { put("INTERSTITIAL_ON_SET_WALLPAPER", v); }
    public boolean GET_INTERSTITIAL_ON_SEARCH_WALLPAPER() { return bool("INTERSTITIAL_ON_SEARCH_WALLPAPER", false); }
    public void SET_INTERSTITIAL_ON_SEARCH_WALLPAPER(boolean v) { put("INTERSTITIAL_ON_SEARCH_WALLPAPER", v); }
    public boolean GET_NATIVE_ON_WALLPAPER_DETAIL() { return bool("NATIVE_ON_WALLPAPER_DETAIL", false); }
    public void SET_NATIVE_ON_WALLPAPER_DETAIL(boolean v) { put("NATIVE_ON_WALLPAPER_DETAIL", v); }

    // ad ids
    public String GET_AD_STATUS() { return str("AD_STATUS", "off"); }
    /**
     * Text value whose unset value is "off". Callers compare strings, so its case and spelling
     * matter.
     */
    public void SET_AD_STATUS(String v) { put("AD_STATUS", v); }
    /**
     * Unset value "admob". It is a plain string, and nothing here restricts it to known values.
     */
    public String GET_AD_TYPE() { return str("AD_TYPE", "admob"); }
    public void SET_AD_TYPE(String v) { put("AD_TYPE", v); }
    /**
     * Every ad id below is "" until set, so an empty string means no id has been stored.
     */
    public String GET_ADMOB_APP_OPEN_AD_UNIT_ID() { return str("ADMOB_APP_OPEN_AD_UNIT_ID", ""); }
    public void SET_ADMOB_APP_OPEN_AD_UNIT_ID(String v) { put("ADMOB_APP_OPEN_AD_UNIT_ID", v); }
    public String GET_ADMOB_BANNER_UNIT_ID() { return str("ADMOB_BANNER_UNIT_ID", ""); }
    public void SET_ADMOB_BANNER_UNIT_ID(String v) { put("ADMOB_BANNER_UNIT_ID", v); }
    public String GET_ADMOB_INTERSTITIAL_UNIT_ID() { return str("ADMOB_INTERSTITIAL_UNIT_ID", ""); }
    public void SET_ADMOB_INTERSTITIAL_UNIT_ID(String v) { put("ADMOB_INTERSTITIAL_UNIT_ID", v); }
    public String GET_ADMOB_NATIVE_UNIT_ID() { return str("ADMOB_NATIVE_UNIT_ID", ""); }
    public void SET_ADMOB_NATIVE_UNIT_ID(String v) { put("ADMOB_NATIVE_UNIT_ID", v); }
    public String GET_APPLOVIN_BANNER_UNIT_ID() { return str("APPLOVIN_BANNER_UNIT_ID", ""); }
    public void SET_APPLOVIN_BANNER_UNIT_ID(String v) { put("APPLOVIN_BANNER_UNIT_ID", v); }
    public String GET_APPLOVIN_INTERSTITIAL_UNIT_ID() { return str("APPLOVIN_INTERSTITIAL_UNIT_ID", ""); }
    public void SET_APPLOVIN_INTERSTITIAL_UNIT_ID(String v) { put("APPLOVIN_INTERSTITIAL_UNIT_ID", v); }
    public String GET_APPLOVIN_NATIVE_UNIT_ID() { return str("APPLOVIN_NATIVE_UNIT_ID", ""); }
    public void SET_APPLOVIN_NATIVE_UNIT_ID(String v) { put("APPLOVIN_NATIVE_UNIT_ID", v); }
    public String GET_STARTAPP_APP_ID() { return str("STARTAPP_APP_ID", ""); }
    public void SET_STARTAPP_APP_ID(String v) { put("STARTAPP_APP_ID", v); }
    public String GET_UNITY_GAME_ID() { return str("UNITY_GAME_ID", ""); }
    public void SET_UNITY_GAME_ID(String v) { put("UNITY_GAME_ID", v); }
    public String GET_UNITY_BANNER_PLACEMENT_ID() { return str("UNITY_BANNER_PLACEMENT_ID", ""); }
    public void SET_UNITY_BANNER_PLACEMENT_ID(String v) { put("UNITY_BANNER_PLACEMENT_ID", v); }
    public String GET_UNITY_INTERSTITIAL_PLACEMENT_ID() { return str("UNITY_INTERSTITIAL_PLACEMENT_ID", ""); }
    public void SET_UNITY_INTERSTITIAL_PLACEMENT_ID(String v) { put("UNITY_INTERSTITIAL_PLACEMENT_ID", v); }
    /**
     * Defaults to 3 when unset. The value is stored exactly as passed, with no lower bound.
     */
    public int GET_INTERSTITIAL_AD_INTERVAL() { return num("INTERSTITIAL_AD_INTERVAL", 3); }
    public void SET_INTERSTITIAL_AD_INTERVAL(int v) { put("INTERSTITIAL_AD_INTERVAL", v); }

    // no code sets a purchase
    public boolean GET_PURCHASED() { return bool("PURCHASED", false); }

    // first load of each tab: RANDOM is the first tab, the others load on their first show
    public boolean GET__FIREST_Load_Category() { return bool("FIRST_LOAD_CATEGORY", false); }
    /**
     * The keys are spelled "FIRST_LOAD_*", unlike the "FIREST" method names. The Category,
     * Featured and Live flags have only getters here.
     */
    public boolean GET_FIREST_Load_FEATURED() { return bool("FIRST_LOAD_FEATURED", false); }
    public boolean GET_FIREST_Load_LIVE() { return bool("FIRST_LOAD_LIVE", false); }
    /**
     * This one defaults to true, unlike its siblings, so the random tab counts as loaded from the
     * start.
     */
    public boolean GET_FIREST_Load_RANDOM() { return bool("FIRST_LOAD_RANDOM", true); }
    /**
     * Writes the same key GET_FIREST_Load_RANDOM reads. Storing false replaces the true default
     * for every later read.
     */
    public void SET_FIREST_Load_RANDOM(boolean v) { put("FIRST_LOAD_RANDOM", v); }
    public boolean GET_FIREST_Load_TRENDING() { return bool("FIRST_LOAD_TRENDING", false); }
    public void SET_FIREST_Load_TRENDING(boolean v) { put("FIRST_LOAD_TRENDING", v); }

    // settings screen
    public boolean getIsNotification() { return bool("NOTIFICATION", true); }
    /**
     * Notifications count as on until false is stored.
     */
    public void setIsNotification(boolean v) { put("NOTIFICATION", v); }
    public boolean getIsFullScreen() { return bool("FULL_SCREEN", false); }
    /**
     * Despite the doubled "Is", it writes FULL_SCREEN, the same key getIsFullScreen reads.
     */
    public void setIsIsFullScreen(boolean v) { put("FULL_SCREEN", v); }
    /**
     * Tools.getTheme reads this before setting an activity's theme, so a change shows only in
     * activities themed after the write.
     */
    public boolean getIsDarkTheme() { return bool("DARK_THEME", false); }
    public void setIsDarkTheme(boolean v) { put("DARK_THEME", v); }

    /**
     * Stores the text "0", not an int, so whatever reads "sort_default" must use a string getter.
     */
    public void setDefaultSortWallpaper() { put("sort_default", "0"); }
}
