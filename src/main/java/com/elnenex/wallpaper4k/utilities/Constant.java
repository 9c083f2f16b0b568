package com.elnenex.wallpaper4k.utilities;

public class Constant {
    // The one server address setting; runs and tests point it at a local server.
    public static final String BASE_URL = System.getProperty("wallpaper.base_url", "https://wallpapers.example/app/");
    public static final String URL_SETTINGS = BASE_URL + "api/api.php?action=get_settings";
    // Set by ActivitySplash from SharedPref.GET_PURCHASED.
    public static boolean PURCHASED = false;
}
