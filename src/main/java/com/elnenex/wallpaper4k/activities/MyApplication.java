/*
 * Application subclass that stores a static reference to itself in onCreate and builds the
 * app-open ad manager there. The single Volley RequestQueue is created lazily on the first
 * request, from the application context, so it holds no activity.
 */
package com.elnenex.wallpaper4k.activities;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elnenex.wallpaper4k.utilities.AppOpenAdManager;

/**
 * The application: one Volley queue for the app's requests and the app-open ad manager.
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;
    private AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        appOpenAdManager = new AppOpenAdManager(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(request);
    }

    public AppOpenAdManager getAppOpenAdManager() {
        return appOpenAdManager;
    }
}
