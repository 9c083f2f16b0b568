/*
 * Retrofit description of the list endpoint: each call fetches one page, sending page, count,
 * filter and order as query parameters after the fixed action.
 */
package com.elnenex.wallpaper4k.rests;

import com.elnenex.wallpaper4k.callbacks.CallbackWallpaper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("api/api.php?action=get_wallpapers")
    Call<CallbackWallpaper> getWallpapers(@Query("page") int page, @Query("count") int count,
                                          @Query("filter") String filter, @Query("order") String order);
}
