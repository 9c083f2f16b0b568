package com.elnenex.wallpaper4k.rests;

import android.os.Handler;
import android.os.Looper;

import com.elnenex.wallpaper4k.utilities.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    public static ApiInterface createAPI() {
        // Set explicitly: under Robolectric Retrofit does not detect Android and would
        // otherwise call back on OkHttp's thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(ApiInterface.class);
    }
}
