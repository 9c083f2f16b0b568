/*
 * Runs the launch screen. It fetches remote app settings when a network is available, stores them
 * in SharedPref, and copies the stored values into the static Config fields through Passe_Data.
 * Every path reaches Passe_Data: a parsed response, a JSON error, a network error and no network
 * at all. So Config is always filled from the last saved values, even when the fetch fails.
 * Passe_Data then calls onSplashFinished, which either tries an AdMob app-open ad, with a
 * one-second check and a bounded retry counter, or goes straight to launchMainScreen.
 * launchMainScreen opens MainActivity after a one-second delay, and may also open an external link
 * passed in the launch intent.
 */
package com.elnenex.wallpaper4k.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.utilities.AppOpenAdManager;
import com.elnenex.wallpaper4k.utilities.Config;
import com.elnenex.wallpaper4k.utilities.Constant;
import com.elnenex.wallpaper4k.utilities.SharedPref;
import com.elnenex.wallpaper4k.utilities.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {
    private static final String TAG = "AppOpenManager";
    public SharedPref sharedPref;
    // Splash screen timer
    private static int SPLASH_SCREEN = 1000;
    /**
     * Set from the launch intent's "nid" extra. It stays 0 when the extra is absent.
     */
    long nid = 0;
    AppOpenAdManager appOpenAdManager;
    /**
     * isAdShown and isAdDismissed are set only by the app-open ad callbacks. loadResources reads
     * them to decide whether to wait, retry or continue.
     */
    private boolean isAdShown = false;
    private boolean isAdDismissed = false;
    Tools tools;
    /**
     * Nothing shown here sets this to true. When it is true, the delayed launch in
     * launchMainScreen does nothing.
     */
    Boolean isCancelled = false;
    /**
     * Filled from the "external_link" intent extra when "nid" is present. It stays empty
     * otherwise.
     */
    String url = "";
    /**
     * Counts the app-open ad retries made through LoopAppOpenAds.
     */
    int loop = 0;

    /**
     * Shows a long toast once per install. The "Lib" flag in the "UI" preferences defaults to true
     * and is set to false with commit (synchronous) before the toast, so later launches skip it.
     * The message text comes from decoding a Base64 constant.
     */
    private void OnAppLoadedMessage() {
        SharedPreferences pref = getSharedPreferences("UI", Context.MODE_PRIVATE);
        if (pref.getBoolean("Lib", true)) {
            getSharedPreferences("UI", Context.MODE_PRIVATE).edit().putBoolean("Lib", false).commit();
            byte[] nBytes = Base64.decode("4o+qIFRyeVJvb20g4o+p", Base64.DEFAULT);
            String message = new String(nBytes);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the shared AppOpenAdManager from MyApplication and asks it to show an ad.
     * loadResources is scheduled first, so one second later it checks whether the ad appeared.
     */
    private void launchAppOpenAd() {
        appOpenAdManager = ((MyApplication) getApplication()).getAppOpenAdManager();
        loadResources();
        appOpenAdManager.showAdIfAvailable(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                isAdDismissed = true;
                // Dismissing the ad is the normal way to leave the splash screen once an ad has
                // been shown.
                launchMainScreen();
                Log.d(TAG, "isLoadCompleted and launch main screen...");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                isAdShown = true;
            }
        });
    }

    /**
     * Reads the optional notification extras, then after SPLASH_SCREEN ms opens MainActivity and
     * finishes this activity. With nid 0 and a link that is neither empty nor "no_url",
     * MainActivity is started first and the browser opens on top of it. A nonzero nid takes the
     * same route as having no link.
     */
    private void launchMainScreen() {
        if (getIntent().hasExtra("nid")) {
            nid = getIntent().getLongExtra("nid", 0);
            url = getIntent().getStringExtra("external_link");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isCancelled == false) {
                    if (nid == 0) {
                        if (!url.equals("") && !url.equals("no_url")) {
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            Intent openInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(openInBrowser);
                            finish();
                        } else {
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish();
                        }

                    } else {
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                }
            }
        }, SPLASH_SCREEN);
    }

    private void loadResources() {
        // Check loop...
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isAdShown) {
                if (isAdDismissed) {
                    launchMainScreen();
                    Log.d(TAG, "isAdDismissed...");
                } else {
                    Log.d(TAG, "Waiting...");
                }
            } else {
                LoopAppOpenAds();
            }
        }, 1000);

    }

    /**
     * Relies on Passe_Data having just set Config.AD_TYPE and Config.AD_STATUS, and on onCreate
     * having set Constant.PURCHASED. The app-open ad is attempted only when the type is "admob",
     * the status is "on" and nothing was purchased. Otherwise the app goes straight to the main
     * screen.
     */
    private void onSplashFinished() {
        if ((Config.AD_TYPE.equals("admob")) && (Config.AD_STATUS.equals("on")) && !(Constant.PURCHASED)) {
            launchAppOpenAd();
        } else {
            launchMainScreen();
        }
    }

    /**
     * The check is loop <= 3 and loop starts at 0, so loop values 0 to 3 each allow one more
     * attempt. That gives four retries after the first attempt, five attempts in all. When loop
     * reaches 4, the main screen is launched.
     */
    public void LoopAppOpenAds() {
        if (loop <= 3) {
            loop++;
            launchAppOpenAd();
        } else {
            launchMainScreen();
        }
    }


    /**
     * Copies every stored setting from SharedPref into the static Config fields used by the rest
     * of the app, then continues the launch. It must finish before onSplashFinished, because that
     * method reads the ad fields set here.
     */
    public void Passe_Data() {
        Config.NUM_OF_COLUMNS_Category_Detail = sharedPref.GET_NUM_OF_COLUMNS_Category_Detail();

        Config.APP_NAME = sharedPref.GET_APP_NAME();
        Config.APP_VERSION = sharedPref.GET_APP_VERSION();
        Config.AUTHOR = sharedPref.GET_AUTHOR();
        Config.EMAIL = sharedPref.GET_EMAIL();
        Config.DEVELOPED_BY = sharedPref.GET_DEVELOPED_BY();

        Config.APP_IN_STARTUP = sharedPref.GET_APP_IN_STARTUP();
        Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS = sharedPref.GET_ENABLE_SET_WALLPAPER_WITH_OTHER_APPS();
        Config.SHOW_VIEW_COUNT = sharedPref.GET_SHOW_VIEW_COUNT();
        Config.SHOW_FAVORITE = sharedPref.GET_SHOW_FAVORITE();
        Config.EXIT_DIALOG = sharedPref.GET_EXIT_DIALOG();

        /////////////Ads enable/disable
        Config.BANNER_ON_MAIN_PAGE = sharedPref.GET_BANNER_ON_MAIN_PAGE();
        Config.BANNER_ON_WALLPAPER_DETAIL = sharedPref.GET_BANNER_ON_WALLPAPER_DETAIL();
        Config.BANNER_ON_SEARCH = sharedPref.GET_BANNER_ON_SEARCH();
        Config.BANNER_ON_IMAGE_SLIDER = sharedPref.GET_BANNER_ON_IMAGE_SLIDER();

        Config.INTERSTITIAL_ON_MAIN_PAGE = sharedPref.GET_INTERSTITIAL_ON_MAIN_PAGE();
        Config.INTERSTITIAL_ON_WALLPAPER_DETAIL = sharedPref.GET_INTERSTITIAL_ON_WALLPAPER_DETAIL();
        Config.INTERSTITIAL_ON_IMAGE_SLIDER = sharedPref.GET_INTERSTITIAL_ON_IMAGE_SLIDER();
        Config.INTERSTITIAL_ON_SET_WALLPAPER = sharedPref.GET_INTERSTITIAL_ON_SET_WALLPAPER();
        Config.INTERSTITIAL_ON_SEARCH = sharedPref.GET_INTERSTITIAL_ON_SEARCH_WALLPAPER();
        Config.NATIVE_ON_WALLPAPER_DETAIL = sharedPref.GET_NATIVE_ON_WALLPAPER_DETAIL();

        //////////// Ad IDs
        Config.AD_STATUS = sharedPref.GET_AD_STATUS();
        Config.AD_TYPE = sharedPref.GET_AD_TYPE();

        Config.ADMOB_APP_OPEN_AD_UNIT_ID = sharedPref.GET_ADMOB_APP_OPEN_AD_UNIT_ID();
        Config.ADMOB_BANNER_UNIT_ID = sharedPref.GET_ADMOB_BANNER_UNIT_ID();
        Config.ADMOB_INTERSTITIAL_UNIT_ID = sharedPref.GET_ADMOB_INTERSTITIAL_UNIT_ID();
        Config.ADMOB_NATIVE_UNIT_ID = sharedPref.GET_ADMOB_NATIVE_UNIT_ID();

        Config.APPLOVIN_BANNER_UNIT_ID = sharedPref.GET_APPLOVIN_BANNER_UNIT_ID();
        Config.APPLOVIN_INTERSTITIAL_UNIT_ID = sharedPref.GET_APPLOVIN_INTERSTITIAL_UNIT_ID();
        Config.APPLOVIN_NATIVE_UNIT_ID = sharedPref.GET_APPLOVIN_NATIVE_UNIT_ID();

        Config.STARTAPP_APP_ID = sharedPref.GET_STARTAPP_APP_ID();

        Config.UNITY_GAME_ID = sharedPref.GET_UNITY_GAME_ID();
        Config.UNITY_BANNER_PLACEMENT_ID = sharedPref.GET_UNITY_BANNER_PLACEMENT_ID();
        Config.UNITY_INTERSTITIAL_PLACEMENT_ID = sharedPref.GET_UNITY_INTERSTITIAL_PLACEMENT_ID();

        Config.INTERSTITIAL_AD_INTERVAL = sharedPref.GET_INTERSTITIAL_AD_INTERVAL();

        /////CATEGORY DATA MANAGE
        Config.FIRST_LOAD_CATEGORY = sharedPref.GET__FIREST_Load_Category();

        Config.FIRST_LOAD_FEATURED = sharedPref.GET_FIREST_Load_FEATURED();
        Config.FIRST_LOAD_LIVE = sharedPref.GET_FIREST_Load_LIVE();
        Config.FIRST_LOAD_RANDOM = sharedPref.GET_FIREST_Load_RANDOM();
        Config.FIRST_LOAD_TRENDING = sharedPref.GET_FIREST_Load_TRENDING();


        // This is the only shown caller of onSplashFinished, so every launch path continues from
        // here.
        onSplashFinished();
    }


    /**
     * Every key is read before anything is saved, so a response missing any key, or with a
     * non-numeric column count or ad interval, throws JSONException before any stored value changes.
     */
    public void getSettings() {
        // Sends a GET request to Constant.URL_SETTINGS through the app-wide Volley queue. Volley
        // delivers the response and error callbacks on the main thread, so Passe_Data and the
        // launch run there.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Constant.URL_SETTINGS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int num_columns_category_detail = response.getInt("num_columns_category_detail");

                            String app_name = response.getString("app_name");
                            String app_version = response.getString("app_version");
                            String author = response.getString("author");
                            String email = response.getString("email");
                            String developed_by = response.getString("developed_by");

                            String app_in_startup = response.getString("app_in_startup");
                            String set_wall_other_apps = response.getString("set_wall_other_apps");
                            String show_view_count = response.getString("show_view_count");
                            String show_fav_icon = response.getString("show_fav_icon");
                            String exit_dialog = response.getString("exit_dialog");

                            String banner_on_mainpage = response.getString("banner_on_mainpage");
                            String banner_on_wall_detail = response.getString("banner_on_wall_detail");
                            String banner_on_search = response.getString("banner_on_search");
                            String banner_on_img_slider = response.getString("banner_on_img_slider");

                            String interstitial_on_mainpage = response.getString("interstitial_on_mainpage");
                            String interstitial_on_wall_detail = response.getString("interstitial_on_wall_detail");
                            String interstitial_on_img_slider = response.getString("interstitial_on_img_slider");
                            String interstitial_on_set_wallpaper = response.getString("interstitial_on_set_wallpaper");
                            String interstitial_on_search = response.getString("interstitial_on_search");
                            String native_on_wall_detail = response.getString("native_on_wall_detail");

                            String ad_status = response.getString("ad_status");
                            String ad_type = response.getString("ad_type");
                            String admob_app_open_ad_unit_id = response.getString("admob_app_open_ad_unit_id");
                            String admob_banner_unit_id = response.getString("admob_banner_unit_id");
                            String admob_interstitial_unit_id = response.getString("admob_interstitial_unit_id");
                            String admob_native_unit_id = response.getString("admob_native_unit_id");
                            String applovin_banner_unit_id = response.getString("applovin_banner_unit_id");
                            String applovin_interstitial_unit_id = response.getString("applovin_interstitial_unit_id");
                            String applovin_native_unit_id = response.getString("applovin_native_unit_id");
                            String startapp_app_id = response.getString("startapp_app_id");
                            String unity_game_id = response.getString("unity_game_id");
                            String unity_banner_placement_id = response.getString("unity_banner_placement_id");
                            String unity_interstitial_placement_id = response.getString("unity_interstitial_placement_id");
                            int interstitial_ad_interval = response.getInt("interstitial_ad_interval");

                            sharedPref.SET_NUM_OF_COLUMNS_Category_Detail(num_columns_category_detail);

                            sharedPref.SET_APP_NAME(app_name);
                            sharedPref.SET_APP_VERSION(app_version);
                            sharedPref.SET_AUTHOR(author);
                            sharedPref.SET_EMAIL(email);
                            sharedPref.SET_DEVELOPED_BY(developed_by);

                            // Boolean.parseBoolean returns true only for "true", ignoring case.
                            // Any other text, such as "1" or "yes", is stored as false.
                            sharedPref.SET_APP_IN_STARTUP(Boolean.parseBoolean(app_in_startup));
                            sharedPref.SET_ENABLE_SET_WALLPAPER_WITH_OTHER_APPS(Boolean.parseBoolean(set_wall_other_apps));
                            sharedPref.SET_SHOW_VIEW_COUNT(Boolean.parseBoolean(show_view_count));
                            sharedPref.SET_SHOW_FAVORITE(Boolean.parseBoolean(show_fav_icon));
                            // exit_dialog is stored as text rather than parsed as a boolean.
                            sharedPref.SET_EXIT_DIALOG(exit_dialog);

                            /////////////Ads enable/disable
                            sharedPref.SET_BANNER_ON_MAIN_PAGE(Boolean.parseBoolean(banner_on_mainpage));
                            sharedPref.SET_BANNER_ON_WALLPAPER_DETAIL(Boolean.parseBoolean(banner_on_wall_detail));
                            sharedPref.SET_BANNER_ON_SEARCH(Boolean.parseBoolean(banner_on_search));
                            sharedPref.SET_BANNER_ON_IMAGE_SLIDER(Boolean.parseBoolean(banner_on_img_slider));

                            sharedPref.SET_INTERSTITIAL_ON_MAIN_PAGE(Boolean.parseBoolean(interstitial_on_mainpage));
                            sharedPref.SET_INTERSTITIAL_ON_WALLPAPER_DETAIL(Boolean.parseBoolean(interstitial_on_wall_detail));
                            sharedPref.SET_INTERSTITIAL_ON_IMAGE_SLIDER(Boolean.parseBoolean(interstitial_on_img_slider));
                            sharedPref.SET_INTERSTITIAL_ON_SET_WALLPAPER(Boolean.parseBoolean(interstitial_on_set_wallpaper));
                            sharedPref.SET_INTERSTITIAL_ON_SEARCH_WALLPAPER(Boolean.parseBoolean(interstitial_on_search));
                            sharedPref.SET_NATIVE_ON_WALLPAPER_DETAIL(Boolean.parseBoolean(native_on_wall_detail));

                            //////////// Ad IDs
                            sharedPref.SET_AD_STATUS(ad_status);
                            sharedPref.SET_AD_TYPE(ad_type);
                            sharedPref.SET_ADMOB_APP_OPEN_AD_UNIT_ID(admob_app_open_ad_unit_id);
                            sharedPref.SET_ADMOB_BANNER_UNIT_ID(admob_banner_unit_id);
                            sharedPref.SET_ADMOB_INTERSTITIAL_UNIT_ID(admob_interstitial_unit_id);
                            sharedPref.SET_ADMOB_NATIVE_UNIT_ID(admob_native_unit_id);

                            sharedPref.SET_APPLOVIN_BANNER_UNIT_ID(applovin_banner_unit_id);
                            sharedPref.SET_APPLOVIN_INTERSTITIAL_UNIT_ID(applovin_interstitial_unit_id);
                            sharedPref.SET_APPLOVIN_NATIVE_UNIT_ID(applovin_native_unit_id);

                            sharedPref.SET_STARTAPP_APP_ID(startapp_app_id);

                            sharedPref.SET_UNITY_GAME_ID(unity_game_id);
                            sharedPref.SET_UNITY_BANNER_PLACEMENT_ID(unity_banner_placement_id);
                            sharedPref.SET_UNITY_INTERSTITIAL_PLACEMENT_ID(unity_interstitial_placement_id);

                            // Passe_Data runs only after all setters, so Config reflects the
                            // values that were just saved.
                            sharedPref.SET_INTERSTITIAL_AD_INTERVAL(interstitial_ad_interval);

                            //pass data...
                            Passe_Data();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response is handled like a server error: the saved settings are used.
                            Passe_Data();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error nothing is saved, and the values from an earlier
                // successful fetch, or the SharedPref defaults, are used.
                Passe_Data();
            }
        });

        // Add the request to the RequestQueue.
        MyApplication.getInstance().addToRequestQueue(request);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The toast is shown before super.onCreate, but Toast needs only a Context, so the order
        // does not affect it.
        OnAppLoadedMessage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Stores the package name in Config.JSN, which the shown code does not read again.
        Config.JSN = getApplicationContext().getPackageName();

        sharedPref = new SharedPref(getApplicationContext());
        // Read before any settings fetch, so onSplashFinished sees the saved purchase state
        // whichever path reaches it.
        Constant.PURCHASED = sharedPref.GET_PURCHASED();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_LAYOUT_NO_LIMITS lets the window draw beyond the screen decorations. The check
        // applies it only from KITKAT onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        tools = new Tools(ActivitySplash.this);
        // Without a network the request is skipped and the saved settings are used at once, the
        // same result as a failed request.
        if (tools.isNetworkAvailable()) {
            getSettings();

        } else {
            Passe_Data();
        }

    }
}
